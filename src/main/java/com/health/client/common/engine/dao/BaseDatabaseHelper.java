/*
 * Opens the SQLite database "xinmai.db" and hands the schema work to the DAO singletons. onCreate
 * creates each table in turn. onUpgrade passes the old and new versions to six DAOs' onUpgrade
 * methods, and calls HealthArchivesTitleDao's onCreate.
 */
package com.health.client.common.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.health.client.common.healthrecord.dao.ExamRangeDao;
import com.health.client.common.healthrecord.dao.HealthArchivesTitleDao;
import com.health.client.common.healthrecord.dao.RangeDao;

public class BaseDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "xinmai.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when a device holds a database with a different stored
	 * version than this one. Most of the DAOs shown drop their tables at that point, which empties
	 * the cache.
	 */
	final static int DATABASE_VERSION = 1;

	public BaseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FileCacheDao.Instance().onCreate(db);
		ExamCodeDao.getInstance().onCreate(db);
		ExamRangeDao.getInstance().onCreate(db);
		RangeDao.getInstance().onCreate(db);
		UpdateTimeDao.getInstance().onCreate(db);
		HealthArchivesTitleDao.getInstance().onCreate(db);
		DoctorDao.getInstance().onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
		ExamCodeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		ExamRangeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		RangeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		UpdateTimeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		DoctorDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		HealthArchivesTitleDao.getInstance().onCreate(db);
	}
	
}
