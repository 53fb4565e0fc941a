/*
 * Base for the table DAOs: it opens the writable database through the engine's DatabaseHelper and
 * implements insert, batch insert, delete, query and update. Every row keeps its object as JSON in
 * a column named data. Subclasses supply object2ContentValues to turn an object into a row and may
 * override the afterInsertObj and afterDataFromCursor hooks. The data methods are synchronized on
 * the DAO instance and catch exceptions, returning 0, an empty list or null instead of throwing.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.engine.PTEngine;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {
	
	private static final String TAG = BaseDao.class.getName();
	
	protected void createTable(SQLiteDatabase db, String tableName, String tableSchema) {
		db.execSQL("CREATE TABLE " + tableName + " " + tableSchema);
	}

	protected void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
	
	/**
	 * Returns null when opening fails; each caller then fails inside its own try block, so a
	 * missing database shows up as 0, null or an empty list.
	 */
	public SQLiteDatabase getDB() {
		SQLiteDatabase droid = null;
		try {
			droid = PTEngine.singleton().getDatabaseHelper().getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return droid;
	}
	
	/**
	 * Parses the data column of each row into dataClass. Rows whose data is null or fails to parse
	 * are skipped, so the list can be shorter than the cursor. A null or empty cursor gives an
	 * empty list.
	 */
	protected <T> ArrayList<T> covertListResult(Cursor cur, Class<T> dataClass) {
		ArrayList<T> ret = new ArrayList<T>();
		
		Gson gson = GsonUtil.createGson();
		
		if(cur != null && cur.moveToFirst()) {
			do {
				T t = null;
				String dataStr= null;
				
				int index = cur.getColumnIndex("data"); 
				dataStr = cur.getString(index);
				if (dataStr != null) {
					try {
						t = gson.fromJson(dataStr, dataClass);
						
						// The object is added before the hook runs, so an exception from
						// afterDataFromCursor still leaves it in the list.
						ret.add(t);
						
						afterDataFromCursor(cur, t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} while (cur.moveToNext());
		}

		return ret;
	}
	
	/**
	 * Reads only the first row; unlike covertListResult, a parse failure is not caught here and
	 * reaches the caller's catch, which then returns null.
	 */
	protected <T> T covertResult(Cursor cur, Class<T> dataClass) {
		T t = null;
		
		Gson gson = GsonUtil.createGson();
		
		if (cur != null && cur.moveToFirst()) {
			String dataStr= null;
			
			int index = cur.getColumnIndex("data"); 
			dataStr = cur.getString(index);
			if (dataStr != null) {
				t = gson.fromJson(dataStr, dataClass);
				
				afterDataFromCursor(cur, t);
			}
		}
		
		return t;
	}
	 
	protected synchronized int insertObj(String tableName, Object obj) {
		int affectedRows = 0;
		
		if (obj != null) {
			ContentValues values = new ContentValues();
			
			object2ContentValues(obj, values);
			
			SQLiteDatabase droid = getDB();
			
			try {
				long id = droid.insert(tableName, null, values);
				// SQLite insert returns -1 on failure, so only a positive row id counts as success
				// and reaches the afterInsertObj hook.
				if (id > 0) {
					afterInsertObj(obj, id);
					
					affectedRows = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return affectedRows;
	}
	
	protected synchronized <T> int insertList(String tableName,List<T> list){
		long t0 = System.currentTimeMillis();
		
		int affectedRows = 0;
		if (list == null) {
			return affectedRows;
		}
		
		int size = list.size();
		
		// Every item is converted before the transaction opens, so object2ContentValues runs
		// outside it; an empty list still commits an empty transaction and returns 0.
		ContentValues[] cvs = new ContentValues[size];
		
		for (int i=0; i<size; i++) {
			ContentValues values = new ContentValues();
			T t = list.get(i);
			object2ContentValues(t, values);
			
			cvs[i] = values;
		}
		
		SQLiteDatabase droid = getDB();
		try {
			droid.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			return affectedRows;
		}
		try {
			for(ContentValues v : cvs) {
				long id = droid.insert(tableName, null, v);
				if (id<0) {
					//事务也回滚了
					affectedRows = 0;
					return affectedRows;
				} else {
					affectedRows++;
				}
			}
			
			// Reached only when every insert returned a row id. Without it, endTransaction rolls
			// back the whole batch: a failure on the third of five rows leaves none of them
			// stored.
			droid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				droid.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		long t = System.currentTimeMillis() - t0;
		
		return affectedRows;
	}
	
	protected abstract void object2ContentValues(Object obj, ContentValues values);
	
	protected void afterInsertObj(Object obj, long id) {
		
	}
	
	protected void afterDataFromCursor(Cursor cur, Object res) {
		
	}
	
	protected synchronized int delete(String tableName, String where, String[] selectionArgs) {
		int affectedRows = 0;

		SQLiteDatabase droid = getDB();

		try {
			affectedRows = droid.delete(tableName, where, selectionArgs);
			if (affectedRows > 0) {
				// Any positive count is reduced to 1, so deleting 5 rows returns 1; callers learn
				// only whether something was deleted.
				affectedRows = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return affectedRows;
	}
	
	protected synchronized void deleteAll(String tableName) {
		SQLiteDatabase droid = getDB();

		try {
			droid.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected synchronized <T> ArrayList<T> queryList(String tableName, String where, String[] selectionArgs, String orderBy, String limit, Class<T> dataClass) {
		ArrayList<T> res = new ArrayList<T>();
		
		Cursor cur = null;
		
		SQLiteDatabase droid = getDB();
		
		try {
			// Null columns select all of them, which covertListResult needs to find data; limit is
			// passed as text such as "10" or "20,10".
			cur = droid.query(tableName, null, where, selectionArgs, null, null, orderBy, limit);
			
			res = covertListResult(cur, dataClass);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return res;
	}
	
	protected synchronized <T> T query(String tableName, String where, String[] selectionArgs, String orderBy, Class<T> dataClass) {
		T res = null;
		
		Cursor cur = null;
		
		SQLiteDatabase droid = getDB();
		
		try {
			cur = droid.query(tableName, null, where, selectionArgs, null, null, orderBy);
			
			res = covertResult(cur, dataClass);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return res;
	}
	
	protected synchronized int update(String tableName, String where, String[] selectionArgs, Object obj) {
		int affectedRows = 0;
		
		if (obj != null) {
			ContentValues values = new ContentValues();
			
			object2ContentValues(obj, values);
			
			SQLiteDatabase droid = getDB();
			
			try {
				// Unlike delete, this returns the raw number of updated rows, and every matching
				// row receives the same values.
				affectedRows = droid.update(tableName, values, where, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return affectedRows;
	}
}
