/*
 * Base for DAOs that store each object as a JSON string in a "data" column, plus any key columns a
 * subclass adds in object2ContentValues. Writes turn objects into ContentValues through that hook,
 * and reads parse the "data" column back with Gson. afterInsertObj and afterDataFromCursor are
 * optional per-row hooks. Each call gets the database from BaseEngine's helper. The CRUD methods
 * are synchronized on the DAO instance and catch their own exceptions, reporting failure as 0,
 * null or an empty list.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseDao {
    private static final String TAG = CommonBaseDao.class.getName();

    /**
     * tableSchema must be the parenthesized column list. There is no IF NOT EXISTS, so running
     * this on an existing table throws.
     */
    protected void createTable(SQLiteDatabase db, String tableName, String tableSchema) {
        db.execSQL("CREATE TABLE " + tableName + " " + tableSchema);
    }

    protected void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Returns null if the database cannot be opened. Callers touch db inside their try blocks, so
     * that null ends up as their failure value.
     */
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        try {
            db = BaseEngine.singleton().getBaseDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Returns an empty list for a null or empty cursor. Rows whose data is null are skipped.
     */
    protected <T> ArrayList<T> covertListResult(Cursor cur, Class<T> className) {
        ArrayList<T> datas = new ArrayList<T>();
        Gson gson = GsonUtil.createGson();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    int columnIndex = cur.getColumnIndex("data");
                    String dataJsonText = cur.getString(columnIndex);
                    if (dataJsonText != null) {
                        try {
                            // A row that fails to parse is logged and skipped, and the loop
                            // continues with the next row.
                            T data = gson.fromJson(dataJsonText, className);
                            datas.add(data);
                            afterDataFromCursor(cur, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cur.moveToNext());
            }
        }
        return datas;
    }

    /**
     * Converts only the first row. A parse error is not caught here; it propagates to query, which
     * returns null.
     */
    protected <T> T covertResult(Cursor cur, Class<T> className) {
        T data = null;
        Gson gson = GsonUtil.createGson();
        if (cur != null) {
            if (cur.moveToFirst()) {
                int columnIndex = cur.getColumnIndex("data");
                String dataJsonText = cur.getString(columnIndex);
                if (dataJsonText != null) {
                    data = gson.fromJson(dataJsonText, className);
                    afterDataFromCursor(cur, data);
                }
            }
        }

        return data;
    }

    /**
     * Returns 1 when the insert succeeds and 0 otherwise. SQLiteDatabase.insert reports failure as
     * -1, and in that case afterInsertObj is not called.
     */
    protected synchronized int insertObj(String tableName, Object data) {
        if (data == null) {
            return 0;
        }
        long rowId = 0;
        ContentValues values = new ContentValues();
        object2ContentValues(data, values);
        SQLiteDatabase db = getDB();
        try {
            rowId = db.insert(tableName, null, values);
            if (rowId > 0) {
                afterInsertObj(data, rowId);
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inserts the whole list in one transaction. If any insert returns -1, the method returns
     * before setTransactionSuccessful, so endTransaction rolls back every row. For example, with
     * three items and a failure on the second, it returns 0 and nothing is stored. An empty list
     * returns 0.
     */
    protected synchronized <T> int insertList(String tableName, List<T> datas) {
        if (datas == null)
            return 0;
        long beginTimeMillis = System.currentTimeMillis();
        int i = 0, size = datas.size();
        // All rows are converted before the transaction begins, so an error thrown by
        // object2ContentValues escapes this method uncaught.
        ContentValues[] values = new ContentValues[size];
        for (i = 0; i < size; i++) {
            ContentValues value = new ContentValues();
            object2ContentValues(datas.get(i), value);
            values[i] = value;
        }
        SQLiteDatabase db = getDB();

        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int effectedRows = 0;
        try {
            for (ContentValues value : values) {
                if (db.insert(tableName, null, value) >= 0) {
                    effectedRows++;
                } else {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
            return effectedRows;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when an exception escaped the insert loop. The count returned is the rows
        // inserted before it, and endTransaction has already rolled those back.
        long endTimeMillis = System.currentTimeMillis();
        long totalMillis = endTimeMillis - beginTimeMillis;
        return effectedRows;
    }

    /**
     * Returns 1 when any row was deleted, not the count. For example, three matching rows still
     * give 1. No match or an error gives 0.
     */
    protected synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getDB();
        try {
            long rowId = db.delete(tableName, whereClause, whereArgs);
            if (rowId > 0) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Null where arguments remove every row in the table.
     */
    protected synchronized void deleteAll(String tableName) {
        SQLiteDatabase db = getDB();
        try {
            db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * orderBy and limit go straight into SQLite's ORDER BY and LIMIT clauses. Any error returns
     * the empty list.
     */
    protected synchronized <T> ArrayList<T> queryList(String tableName, String selection,
                                                      String[] selectionArgs, final String orderBy, final String limit, Class<T> className) {
        ArrayList<T> list = new ArrayList<T>();
        SQLiteDatabase db = getDB();
        Cursor cur = null;
        try {
            cur = db
                    .query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
            list = covertListResult(cur, className);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return list;
    }

    /**
     * Reads all matching rows but converts only the first. A null result means no match, a null
     * data value, or an error.
     */
    protected synchronized <T> T query(String tableName, String selection, String[] selectionArgs,
                                       final String orderBy, Class<T> className) {
        T t = null;
        SQLiteDatabase db = getDB();
        Cursor cur = null;
        try {
            cur = db.query(tableName, null, selection, selectionArgs, null, null, orderBy);
            t = covertResult(cur, className);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return t;
    }

    /**
     * Returns the number of rows updated, or 0 for null data or an error. Every column the
     * subclass puts is rewritten, including key columns.
     */
    protected synchronized int update(String tableName, String whereClause, String[] whereArgs,
                                      Object data) {
        if (data == null) {
            return 0;
        }
        int rowId = 0;
        ContentValues values = new ContentValues();
        object2ContentValues(data, values);
        SQLiteDatabase db = getDB();
        try {
            rowId = db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Implementations must put the object's JSON under "data". Otherwise the read methods find
     * nothing to parse.
     */
    protected abstract void object2ContentValues(Object object, ContentValues value);

    /**
     * Called only after a successful single insert, with the new row id. The default does nothing.
     */
    protected void afterInsertObj(Object object, long rowId) {

    }

    /**
     * Called for each parsed object while the cursor still points at its row, so subclasses can
     * copy extra columns into the object.
     */
    protected void afterDataFromCursor(Cursor cursor, Object object) {

    }

}
