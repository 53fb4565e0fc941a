/*
 * Persists exam range objects as singleton-managed rows in the TbExamRange table, serializing each
 * whole object to JSON in the data column.
 */
package com.health.client.common.healthrecord.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.dao.CommonBaseDao;
import com.health.client.common.utils.GsonUtil;

public class ExamRangeDao extends CommonBaseDao {

    public static final String TABLE_NAME = "TbExamRange";
    /**
     * object2ContentValues writes only the data column, so code, gender, highAge and lowAge stay
     * empty for rows written through it.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," 
                                                + "code TEXT,gender INTEGER,highAge INTEGER,lowAge INTEGER, "
                                                + "data TEXT )";
    
    private static ExamRangeDao mInstance;
    
    public static ExamRangeDao getInstance() {
        if (mInstance == null) {
            mInstance = new ExamRangeDao();
        }
        return mInstance;
    }

    private ExamRangeDao() {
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
        // If serialization fails, the trace is printed and values are left without a data entry.
        try {
            String dataJson = GsonUtil.createGson().toJson(obj);
            values.put("data", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
