/*
 * Caches ParamCode objects in TbExamCode as JSON, keyed by a code column that is not unique.
 * insertOrUpdateList emulates an upsert: it first deletes the rows for each incoming code, one
 * call at a time, then inserts the whole list in one transaction. onUpgrade drops and recreates
 * the table on any version change.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.param.ParamCode;

import java.util.ArrayList;
import java.util.List;

public class ExamCodeDao extends CommonBaseDao {
    public final static String TABLE_NAME = "TbExamCode";

    /**
     * code has no unique constraint, so plain inserts can store several rows per code. Single
     * lookups then return the first one read.
     */
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + "code TEXT, " + "data TEXT )";

    private static ExamCodeDao mInstance;

    /**
     * 获取ExamCodeDao实例
     */
    public static ExamCodeDao getInstance() {
        if (mInstance == null) {
            mInstance = new ExamCodeDao();
        }
        return mInstance;
    }

    private ExamCodeDao() {

    }

    /**
     * 新建表
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * SQLite数据库升级
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Dropping the table discards all cached codes until the next server fetch fills it
            // again.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object object, ContentValues value) {
        // data is put before the cast. If the object is not a ParamCode, the exception is caught
        // and the row carries only data, with no code.
        try {
            Gson gson = GsonUtil.createGson();
            String dataText = gson.toJson(object);
            value.put("data", dataText);
            ParamCode info = (ParamCode) object;
            value.put("code", info.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized List<ParamCode> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, ParamCode.class);
    }

    public synchronized ParamCode query(String[] selectArgs) {
        return query(TABLE_NAME, "code=?", selectArgs, null, ParamCode.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<ParamCode> dataList) {
        return insertList(TABLE_NAME, dataList);
    }

    public synchronized int update(String[] whereArgs, ParamCode info) {
        return update(TABLE_NAME, "code=?", whereArgs, info);
    }

    public synchronized int delete(String[] whereArgs) {
        return delete(TABLE_NAME, "code=?", whereArgs);
    }

    /**
     * The deletes run outside the insert transaction, so a failed insert leaves those codes
     * removed. A null list throws at the loop. Duplicate codes in the input all get inserted; for
     * example, [A, A] deletes A twice and then stores two A rows.
     */
    public int insertOrUpdateList(List<ParamCode> dataList) {
        List<ParamCode> list = new ArrayList<ParamCode>();
        for (ParamCode info : dataList) {
            String[] whereArgs = new String[]{
                    info.getCode()};
            delete(whereArgs);
            list.add(info);
        }

        return insert(list);
    }

}
