/*
 * Keeps walking-step beans in a SQLite table, storing each bean as Gson JSON plus a time column
 * that acts as the lookup key. insertOrUpdateObj queries by the bean's time, then either inserts a
 * row or overwrites the row that matches, so repeated saves for one time normally update in place.
 * Table lifecycle matches the other DAOs: onCreate builds the table, and any version change drops
 * and rebuilds it, discarding stored steps.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.engine.WalkStepBean;

public class StepDao extends BaseDao {

    public final static String TABLE_NAME = "TbStep";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," +
            "time TEXT, "+
            "data TEXT )";

    private static StepDao mInstance = null;

    public static StepDao getInstance() {
        if (mInstance == null) {
            mInstance = new StepDao();
        }
        return mInstance;
    }

    private StepDao() {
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
        try {
            Gson gson = GsonUtil.createGson();
            String data = gson.toJson(obj);
            cv.put("data", data);
            // data is put before this cast, so if the cast fails the JSON is still in cv but time
            // is not.
            WalkStepBean temp = (WalkStepBean)obj;
            cv.put("time", temp.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized WalkStepBean query(String[] whereArgs){
        // whereArgs fills the single placeholder in time=?, so it should hold exactly one value.
        return query(TABLE_NAME,"time=?",whereArgs,null,WalkStepBean.class);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertObj(WalkStepBean walkStepBean){
        return insertObj(TABLE_NAME,walkStepBean);
    }

    public synchronized int update(String[] whereArgs,WalkStepBean walkStepBean){
        return update(TABLE_NAME,"time=?",whereArgs,walkStepBean);
    }

    /**
     * Each inner call takes the lock separately, so the query and the write that follows are not
     * one atomic step.
     */
    public int insertOrUpdateObj(WalkStepBean walkStepBean){
        String[] time = new String[]{walkStepBean.getTime()};
        WalkStepBean temp = query(time);
        int result;
        // A missing row, or a stored bean with a negative step count, leads to an insert;
        // otherwise the existing row for that time is overwritten. For example, a stored step of
        // -1 produces a second row with the same time, because the schema has no unique key on
        // time.
        if(temp==null || temp.getStep()<0){
            result = insertObj(walkStepBean);
        }else{
            result = update(time,walkStepBean);
        }
        return result;
    }

}
