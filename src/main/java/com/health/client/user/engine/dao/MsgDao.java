/*
 * Creates and upgrades TbMsg, turns an object into a row holding only its JSON in data, and offers
 * deleteAll as its only public data method.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;

public class MsgDao extends BaseDao {
	
	public static final String TABLE_NAME = "TbMsg";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid INTEGER, data TEXT )";
	
	private static MsgDao mInstance;
	
	public static MsgDao Instance() {
		if (mInstance == null) {
			mInstance = new MsgDao();
		}
		return mInstance;
	}
	
	private MsgDao() {
		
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
			
			// The mid column is never filled here, so rows written through this DAO leave it NULL.
			values.put("data", dataJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
}
