/*
 * Persists range entries in TbRange, identified by the pair of code and typeName, with each whole
 * entry stored as JSON in the data column. Lookups by that pair return the decoded entry or, for
 * queryName, only its name. insertOrUpdateList updates every entry whose pair is already stored
 * and inserts the rest together in one batch.
 */
package com.health.client.common.healthrecord.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.dao.CommonBaseDao;
import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.range.RangeInfo;

import java.util.ArrayList;
import java.util.List;

public class RangeDao extends CommonBaseDao {

    public static final String TABLE_NAME = "TbRange";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," 
                                                + "code INTEGER,typeName TEXT, "
                                                + "data TEXT )";
    
    private static RangeDao mInstance;
    
    public static RangeDao getInstance() {
        if (mInstance == null) {
            mInstance = new RangeDao();
        }
        return mInstance;
    }

    private RangeDao() {
    }
    
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of database version drops the table, discarding its rows, and then recreates
        // it empty.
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
            RangeInfo rangeInfo = (RangeInfo) obj;
            // code and typeName are written as separate columns as well as inside the JSON,
            // because the lookups in query and update filter on them.
            values.put("code", rangeInfo.getCode());
            values.put("typeName", rangeInfo.getTypeName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized List<RangeInfo> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, RangeInfo.class);
    }
    
    /**
     * @param whereArgs code、typeName
     */
    public synchronized RangeInfo query(String[] whereArgs) {
        // whereArgs must hold exactly two values, in the order code then typeName.
        return query(TABLE_NAME, "code=? and typeName=?", whereArgs, null, RangeInfo.class);
    }
    /**
     * @param whereArgs code、typeName
     */
    public synchronized String queryName(String[] whereArgs) {
        RangeInfo rangeInfo = query(whereArgs);
        // A missing entry gives an empty string rather than null.
        return rangeInfo != null ? rangeInfo.getName() : "";
    }
    
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<RangeInfo> itemList) {
        return insertList(TABLE_NAME, itemList);
    }
    
    public synchronized int update(String[] whereArgs, RangeInfo rangeInfo) {
        return update(TABLE_NAME, "code=? and typeName=?", whereArgs, rangeInfo);
    }
    
    /**
     * A null or empty list skips the loop and still passes an empty insert list; the result counts
     * inserted rows, not updated ones.
     */
    public int insertOrUpdateList(List<RangeInfo> itemList) {
        List<RangeInfo> insertList = new ArrayList<RangeInfo>();
        if (itemList != null && itemList.size() > 0) {
            for (RangeInfo item : itemList) {
                // The code is turned into text so it can be bound as a selection argument beside
                // typeName.
                String[] args = { item.getCode() + "", item.getTypeName() };
                RangeInfo oldItem = query(args);
                if (oldItem == null) {
                    insertList.add(item);
                } else {
                    // 合并update
                    update(args, item);
                }
            }
        }
        return insert(insertList);
    }
}
