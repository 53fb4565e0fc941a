/*
 * Opens user.db at schema version 2 and hands table creation and upgrades to each DAO in turn,
 * passing both versions so each decides what an upgrade does. FailUploadDao, HeakthNewsDao,
 * IMMessageDao and MsgDao drop and recreate their tables whenever the versions differ, so raising
 * DATABASE_VERSION erases their rows.
 */
package com.health.client.user.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.health.client.common.healthrecord.dao.RangeDao;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "user.db";
	/**
	 * Raising this runs onUpgrade the next time an existing database is opened.
	 */
	static final int DATABASE_VERSION = 2;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HeakthNewsDao.Instance().onCreate(db);
		RecordNewestDao.Instance().onCreate(db);
		MsgDao.Instance().onCreate(db);
		IMMessageDao.getInstance().onCreate(db);
		RangeDao.getInstance().onCreate(db);
		StepDao.getInstance().onCreate(db);
		FailUploadDao.getInstance().onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		HeakthNewsDao.Instance().onUpgrade(db, oldVersion, newVersion);
		RecordNewestDao.Instance().onUpgrade(db, oldVersion, newVersion);
		MsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
		IMMessageDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		RangeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		StepDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		FailUploadDao.getInstance().onUpgrade(db, oldVersion, newVersion);
	}

}
