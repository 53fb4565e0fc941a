/*
 * Keeps failed upload items in TbFailUploadDao, each row holding the item's id, the current
 * patient's user id and the item as JSON, so they can be listed per patient and removed by id. The
 * single instance is created on the first getInstance call and reused.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.server.FailUploadBean;

import java.util.ArrayList;
import java.util.List;

public class FailUploadDao  extends BaseDao {
	public static final String TABLE_NAME = "TbFailUploadDao";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, fail_id TEXT,patient_id TEXT, data TEXT )";

	private static FailUploadDao mInstance;

	public static FailUploadDao getInstance() {
		if (mInstance == null) {
			mInstance = new FailUploadDao();
		}
		return mInstance;
	}

	private FailUploadDao() {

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
			// The patient id is read from BaseEngine's config at write time, not from the bean.
			// All puts follow the lookups and the cast, so a failure in any of them leaves values
			// empty.
			String patientId = BaseEngine.singleton().getBaseConfig().getPatientInfo().getUserId();
			FailUploadBean failUploadBean = (FailUploadBean)obj;
			values.put("fail_id", failUploadBean.getId());
			values.put("patient_id", patientId);
			values.put("data", dataJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized ArrayList<FailUploadBean> queryList(String[] selectionArgs) {
		// selectionArgs must hold exactly one patient id for the single placeholder.
		return queryList(TABLE_NAME,"patient_id=?", selectionArgs, null, null, FailUploadBean.class);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	public synchronized int insertFailUploadBeans(List<FailUploadBean> failUploadBeans) {
		return insertList(TABLE_NAME, failUploadBeans);
	}

	public synchronized int insertObj(FailUploadBean failUploadBean) {
		return insertObj(TABLE_NAME, failUploadBean);
	}

	public synchronized int deleteObj(String[] selectionArgs) {
		// Removes every row with the given fail_id, but through BaseDao.delete it returns 1 for
		// any positive count.
		return delete(TABLE_NAME, "fail_id=?", selectionArgs);
	}
}
