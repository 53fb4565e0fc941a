/*
 * Caches DoctorInfo objects in tb_doctor_list_info. Each row holds a unique doctorId, an optional
 * IM uid and the JSON data. Lookups by doctorId or uid return the first matching row.
 * updateIfExistPid deletes rows doctor by doctor.
 */
package com.health.client.common.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;

import java.util.ArrayList;
import java.util.List;

public class DoctorDao extends CommonBaseDao {
	public final static String TABLE_NAME = "tb_doctor_list_info";
	/**
	 * Because doctorId is unique, inserting a list that contains an already stored doctorId makes
	 * that row's insert return -1. insertList then rolls back the whole batch and returns 0.
	 */
	public final static String TABLE_SCHEMA = "(id integer primary key autoincrement," + "doctorId integer unique,"
			+ "uid text," + "data text not null)";

	private static DoctorDao sDoctorDao;

	public static DoctorDao getInstance() {
		if (sDoctorDao == null) {
			sDoctorDao = new DoctorDao();
		}
		return sDoctorDao;
	}

	private DoctorDao() {
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Any version change drops and recreates the table, which discards the cached doctors. The
	 * switch then drops and recreates the table a second time whenever oldVersion is not 1.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
		switch (oldVersion) {
		case 1:
			break;
		default:
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	public synchronized int insert(List<DoctorInfo> list) {
		return insertList(TABLE_NAME, list);
	}

	public synchronized List<DoctorInfo> queryList() {
		// Reads the whole table with no ordering. queryAll below runs the identical query.
		return queryList(TABLE_NAME, null, null, null, null, DoctorInfo.class);
	}

	public synchronized List<DoctorInfo> queryAll() {
		return queryList(TABLE_NAME, null, null, null, null, DoctorInfo.class);
	}

	public synchronized List<DoctorInfo> queryBySelects(String selects, String[] selectArgs) {
		return queryList(TABLE_NAME, selects, selectArgs, null, null, DoctorInfo.class);
	}

	public synchronized DoctorInfo queryByDid(String[] selectArgs) {
		// selectArgs should hold exactly one value, for the single doctorId placeholder.
		return query(TABLE_NAME, "doctorId=?", selectArgs, null, DoctorInfo.class);
	}

	public synchronized DoctorInfo queryByUid(String[] selectArgs) {
		return query(TABLE_NAME, "uid=?", selectArgs, null, DoctorInfo.class);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	/**
	 * 按doctorId删除已有记录，返回未删除到记录的医生列表。
	 * 
	 * @param doctorInfos
	 */
	public List<DoctorInfo> updateIfExistPid(List<DoctorInfo> doctorInfos) {
		List<DoctorInfo> list = new ArrayList<DoctorInfo>();
		if (doctorInfos != null && doctorInfos.size() > 0) {
			for (DoctorInfo doctorInfo : doctorInfos) {
				// delete reports 1 when any row went, so a doctor enters the result only when no
				// row matched or the delete failed. A null or empty input returns an empty list.
				int affectLines = delete(TABLE_NAME, "doctorId=?",
						new String[] { doctorInfo.getDoctorId() });
				if (affectLines == 0) {
					list.add(doctorInfo);
				}
			}
		}
		return list;
	}

	@Override
	protected void object2ContentValues(Object object, ContentValues value) {
		DoctorInfo doctor = (DoctorInfo) object;
		// Stored both as its own column, for uniqueness and lookup, and inside the JSON below.
		value.put("doctorId", doctor.getDoctorId());
		String json = GsonUtil.createGson().toJson(object);
		value.put("data", json);

		IMUserInfo imUserInfo = doctor.getImUserInfo();
		if (imUserInfo != null) {
			String uid = imUserInfo.getImUserId();
			// A missing or empty IM id leaves uid NULL, so queryByUid can never find that doctor.
			if (!TextUtils.isEmpty(uid)) {
				value.put("uid", uid);
			}
		}
	}

}
