/*
 * Stores UpdateTimeBean objects in an SQLite table, serialized to JSON and keyed by the bean's
 * name. object2ContentValues supplies the column values for the inherited insertObj and update,
 * and query finds a bean by matching its name. insertOrUpdateObj looks a name up first, then
 * either inserts a new row or updates the existing ones.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.UpdateTimeBean;
import com.health.client.common.utils.GsonUtil;

public class UpdateTimeDao extends CommonBaseDao {
	public static final String TABLE_NAME = "TbUpdateTime";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,name TEXT, data TEXT )";
	private static UpdateTimeDao mInstance = null;

	public static UpdateTimeDao getInstance() {
		if (mInstance == null)
			mInstance = new UpdateTimeDao();

		return mInstance;
	}

	private UpdateTimeDao() {}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Any change of version drops the table and recreates it empty, so stored beans do not survive
	 * an upgrade.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion)
			return;

		dropTable(db, TABLE_NAME);
		onCreate(db);
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {
		try {
			// The whole bean goes into data as JSON, and its name is copied into its own column so
			// that the name=? selections can match without parsing the JSON.
			String json = GsonUtil.createGson().toJson(obj);
			values.put("data", json);
			UpdateTimeBean b = (UpdateTimeBean) obj;
			values.put("name", b.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized UpdateTimeBean query(String[] name) {
		return query(TABLE_NAME, "name=?", name, null, UpdateTimeBean.class);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	public synchronized int insertObj(UpdateTimeBean updateTimeBean) {
		return insertObj(TABLE_NAME, updateTimeBean);
	}

	public synchronized int update(String[] name, UpdateTimeBean updateTimeBean) {
		return update(TABLE_NAME, "name=?", name, updateTimeBean);
	}

	/**
	 * Query data by name,
	 * if have,then update;
	 * if havent,then insert
	 * @param updateTimeBean
	 * @return
	 */
	public int insertOrUpdateObj(UpdateTimeBean updateTimeBean) {
		String[] name = new String[]{updateTimeBean.getName()};
		UpdateTimeBean item = query(name);
		// A stored bean with no update time is treated as absent, so a new row is inserted instead
		// of updating the existing one.
		if (item == null || item.getUpdateTime() == null) {
			return insertObj(updateTimeBean);
		}
		return update(name, updateTimeBean);
	}
}
