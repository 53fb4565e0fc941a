/*
 * Keeps a record of cached files in an SQLite table, storing each file's path, size and the time
 * it was recorded, so callers can find and remove the oldest entry. insert stamps each new row
 * with the current time. getOldestItem reads the earliest-dated row into a map keyed by column
 * name, and delete takes such a map back and removes the row by its id. Errors are printed and
 * swallowed, so failures show up only as empty results or no change.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;

public class FileCacheDao extends CommonBaseDao {
	public static final String TABLE_NAME = "TbFileCache";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, fileSize INTEGER, date INTEGER, filePath TEXT )";
	private static FileCacheDao mInstance = null;

	/**
	 * Creates the single instance on first call and returns that same instance afterwards.
	 */
	public static FileCacheDao Instance() {
		if (mInstance == null)
			mInstance = new FileCacheDao();

		return mInstance;
	}

	private FileCacheDao() {}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every oldVersion of 1 or more folds into case 1, which keeps the table; only 0 or a
		// negative value drops and recreates it, for example 0 to 2 rebuilds while 3 to 4 does
		// nothing.
		if (oldVersion >= 1)
			oldVersion = 1;

		switch(oldVersion) {
		case 1:
			break;
		default:
			dropTable(db, TABLE_NAME);
			onCreate(db);
			break;
		}
	}

	@Override
	protected void object2ContentValues(Object obj, ContentValues values) {}

	/**
	 * last date
	 * @return HashMap<String, Object>
	 */
	public HashMap<String, Object> getOldestItem() {
		HashMap<String, Object> item = new HashMap<String, Object>();

		Cursor cur = null;
		SQLiteDatabase db = getDB();
		try {
			// Sorting by date ascending puts the earliest inserted row first, and only that row is
			// read.
			cur = db.query(TABLE_NAME, null, null, null, null, null, "date ASC");

			// An empty table, or a query that throws, leaves the returned map empty rather than
			// null.
			if (cur.moveToFirst()) {
				int columnIndex;

				columnIndex = cur.getColumnIndex("id");
				item.put("id", cur.getInt(columnIndex));

				columnIndex = cur.getColumnIndex("fileSize");
				item.put("fileSize", cur.getLong(columnIndex));

				columnIndex = cur.getColumnIndex("filePath");
				item.put("filePath", cur.getString(columnIndex));

				columnIndex = cur.getColumnIndex("date");
				item.put("date", cur.getLong(columnIndex));
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cur != null)
				cur.close();
		}

		return item;
	}

	/**
	 * insert to database
	 * @param filePath
	 * @param fileSize
	 */
	public void insert(String filePath, long fileSize) {
		ContentValues values = new ContentValues();
		values.put("filePath", filePath);
		values.put("fileSize", fileSize);
		// Milliseconds since the epoch, which is the value getOldestItem sorts on.
		values.put("date", (new Date()).getTime());

		SQLiteDatabase db = getDB();

		try {
			db.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete by id
	 * @param item
	 */
	public void delete(HashMap<String, Object> item) {
		SQLiteDatabase db = getDB();

		try {
			// Expects the map returned by getOldestItem; its Integer id is turned into text for
			// the bound argument.
			db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(item.get("id"))});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
