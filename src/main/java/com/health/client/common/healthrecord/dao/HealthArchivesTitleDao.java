/*
 * Persists health archive menus in TbHealthArchivesTitle, one row per menu, holding the whole menu
 * as JSON plus its code as an integer column. Reads return menus in ascending code order or a
 * single menu by code. insertOrUpdateList takes a batch from the server, skips menus whose count
 * is zero, merges each known menu's sub-entries by id and rewrites it in place, and inserts all
 * unknown menus in one call at the end. Every sub-entry it stores has its pid set to "999999" and
 * the sub-lists are kept sorted by numeric id.
 */
package com.health.client.common.healthrecord.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.dao.CommonBaseDao;
import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.archives.ArchivesMenu;
import com.health.core.domain.common.BaseMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HealthArchivesTitleDao extends CommonBaseDao {

    public static final String TABLE_NAME = "TbHealthArchivesTitle";
    /**
     * Storing code as INTEGER makes the "code asc" order in queryList numeric, so code 10 comes
     * after code 9.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," 
                                                + "code INTEGER, "
                                                + "data TEXT )";
    
    private static HealthArchivesTitleDao mInstance;
    
    private HealthArchivesTitleDao() {
    }
    
    public static HealthArchivesTitleDao getInstance() {
        if (mInstance == null) {
            mInstance = new HealthArchivesTitleDao();
        }
        return mInstance;
    }
    
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues values) {
        try {
            String dataJson = GsonUtil.createGson().toJson(obj);
            values.put("data", dataJson);
            ArchivesMenu item = (ArchivesMenu) obj;
            // The menu code string is parsed as an int; a non-numeric code throws, and because
            // data was already put, such a row gets data but no code.
            values.put("code", Integer.valueOf(Integer.parseInt(item.getCode())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized List<ArchivesMenu> queryList() {
        return queryList(TABLE_NAME, null, null, "code asc", null, ArchivesMenu.class);
    }

    public synchronized ArchivesMenu query(String[] whereArgs) {
        return query(TABLE_NAME, "code=?", whereArgs, null, ArchivesMenu.class);
    }
    
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
    
    public synchronized int insert(List<ArchivesMenu> itemList) {
        return insertList(TABLE_NAME, itemList);
    }
    
    public synchronized int update(String[] whereArgs, ArchivesMenu userInfo) {
        return update(TABLE_NAME, "code=?", whereArgs, userInfo);
    }

    protected Comparator mComparator = new Comparator<BaseMenu>() {
        @Override
        public int compare(BaseMenu bm1, BaseMenu bm2) {
            // -1 for bm1 is less than bm2 , 0 for bm1 equal bm2, 1 for bm1 is
            // greater than bm2
            long flag = Long.parseLong(bm1.getId()) - Long.parseLong(bm2.getId());
            return (flag > 0 ? 1 : (flag < 0 ? -1 : 0));
        }
    };

    // 按code插入或更新，子项按id合并
    public int insertOrUpdateList(List<ArchivesMenu> itemList) {
        // Menus with no stored row are gathered here so they are all inserted in one call after
        // the loop.
        List<ArchivesMenu> insertList = new ArrayList<ArchivesMenu>();
        for (ArchivesMenu menu : itemList) {
            // A menu with a count of zero is neither inserted nor updated, so any stored row for
            // its code is left unchanged.
            if (menu.getCount() != 0) {
                String[] args = { menu.getCode() };
                ArchivesMenu oldMenu = query(args);
                if (oldMenu == null) {
                    // 插入依赖item的时候，item的pid最大，最末
                    if (menu.getList() != null && menu.getList().size() > 0) {
                        List<BaseMenu> list = menu.getList();
                        for (int i = 0; i < list.size(); i++) {
                            BaseMenu bi = list.get(i);
                            // The incoming sub-entries are changed in place, so the caller's
                            // objects also carry the new pid after this call.
                            bi.setPid("999999");
                            list.set(i, bi);
                        }
                        Collections.sort(list, mComparator);
                        menu.setList(list);
                    }
                    insertList.add(menu);
                } else {
                    // 合并后update
                    if (menu.getList() == null || menu.getList().size() == 0) {
                        // A known menu arriving without sub-entries replaces the stored row whole,
                        // including its stored sub-list.
                        update(args, menu);
                    } else {
                        List<BaseMenu> oldList = oldMenu.getList();
                        if (oldList == null) {
                            oldList = new ArrayList<BaseMenu>();
                        }
                        List<BaseMenu> newList = menu.getList();
                        // Example: stored ids 1 and 3, incoming ids 3 and 5; incoming 3 replaces
                        // stored 3, 5 is appended, and the sorted result 1, 3, 5 is written back.
                        for (BaseMenu item : newList) {
                            boolean flag = false;
                            for (int i = 0; i < oldList.size(); i++) {
                                BaseMenu oi = oldList.get(i);
                                if (oi.getId().equals(item.getId())) {
                                    flag = true;
                                    item.setPid("999999");
                                    oldList.set(i, item);
                                }
                            }
                            if (!flag) {
                                item.setPid("999999");
                                oldList.add(item);
                            }
                        }

                        // 对List进行排序
                        Collections.sort(oldList, mComparator);
                        menu.setList(oldList);
                        update(args, menu);
                    }
                }
            }
        }
        // The return value is the insert result only; rows changed through update are not counted,
        // and an empty insert list is still passed.
        return insert(insertList);
    }
}
