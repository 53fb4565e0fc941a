/*
 * Stores RecordSet objects in a SQLite table as Gson JSON, with happenTime and type copied into
 * their own columns so rows can be sorted without parsing the JSON. One lazily created instance
 * serves all callers. onCreate and onUpgrade are driven by the database helper, and any version
 * change drops the table and its rows before rebuilding it. Reads and writes go through the
 * BaseDao helpers, and object2ContentValues supplies the column values for each insert.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.record.RecordSet;

import java.util.List;

public class RecordNewestDao extends BaseDao {

    public final static String TABLE_NAME = "TbRecordNewest";
    /**
     * The id column is filled by SQLite. happenTime is declared TEXT, so the descending order in
     * queryList compares stored text rather than numbers.
     */
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," +
            "happenTime TEXT," +
            "type TEXT, "+
            "data TEXT )";

    private static RecordNewestDao mInstance = null;

    public static RecordNewestDao Instance() {
        if (mInstance == null) {
            mInstance = new RecordNewestDao();
        }
        return mInstance;
    }

    private RecordNewestDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int from, int to) {
        if (from != to) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void object2ContentValues(Object obj, ContentValues cv) {
        // If this throws, for example on the cast of a non-RecordSet argument, the exception is
        // only printed and cv keeps whatever was put before the failure.
        try {
            Gson gson = GsonUtil.createGson();
            String data = gson.toJson(obj);
            RecordSet rs = (RecordSet)obj;
            if(rs!=null){
                cv.put("happenTime", rs.getHappenTime());
                cv.put("type", rs.getType());
            }
            cv.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取所有数据
     * @return
     */
    public synchronized List<RecordSet> queryList() {
        // Returns every row with the newest happenTime first, with no selection or limit.
        return queryList(TABLE_NAME, null,null, "happenTime desc", null, RecordSet.class);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertRecords(List<RecordSet> recordSet){
        return insertList(TABLE_NAME,recordSet);
    }

    public synchronized int insertRecord(RecordSet recordSet){
        return insertObj(TABLE_NAME,recordSet);
    }
}
