/*
 * Caches news items in TbHealthNews as JSON, with their id in a data_id column; items are appended
 * in batches, read back all at once and cleared with deleteAll.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.news.NewsInfo;

import java.util.List;

public class HeakthNewsDao extends BaseDao {

	public static final String TABLE_NAME = "TbHealthNews";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data_id LONG, data TEXT )";
	
	private static HeakthNewsDao mInstance;
	
	public static HeakthNewsDao Instance() {
		if (mInstance == null) {
			mInstance = new HeakthNewsDao();
		}
		return mInstance;
	}
	
	private HeakthNewsDao() {
		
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
			
			values.put("data", dataJson);
			
			NewsInfo info = (NewsInfo) obj;
			// A null id is stored as 0.
			if (info.getId() != null) {
				values.put("data_id", info.getId());
			}else{
				values.put("data_id", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized List<NewsInfo> queryNewsList() {
	
		// No filter, order or limit is applied, so every cached row is returned.
		return queryList(TABLE_NAME, null, null, null, null, NewsInfo.class);
	}
	public synchronized void deleteAll(){
		deleteAll(TABLE_NAME);
	}
	public synchronized int insert(List<NewsInfo> news){
		// Rows are appended without checking data_id, so inserting the same item twice stores it
		// twice.
		return insertList(TABLE_NAME, news);
	}
}
