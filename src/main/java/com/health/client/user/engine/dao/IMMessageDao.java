/*
 * Stores instant messages in TbIMMessage as JSON, along with their message UID and date-time text,
 * and reads them back newest first in pages. Inserting a batch first removes any stored rows with
 * the same UID, so a message is replaced rather than duplicated.
 */
package com.health.client.user.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.health.client.common.utils.GsonUtil;
import com.health.core.domain.im.IMMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class IMMessageDao extends BaseDao {
	
	public static final String TABLE_NAME = "TbIMMessage";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid TEXT,dateTime TEXT, data TEXT )";

	private static IMMessageDao mInstance;

	public static IMMessageDao getInstance() {
		if (mInstance == null) {
			mInstance = new IMMessageDao();
		}
		return mInstance;
	}

	private IMMessageDao() {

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
			
			IMMessageInfo info = (IMMessageInfo) obj;
			values.put("mid", info.getMsgUID());
			values.put("dateTime", info.getDateTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	public synchronized List<IMMessageInfo> queryMsgList(int offset, int count) {
		// offset and count form SQLite's LIMIT "offset,count": offset 20 and count 10 skip the 20
		// newest rows and return the next 10. dateTime is TEXT, so ordering is by string
		// comparison.
		return queryList(TABLE_NAME, null, null, "dateTime desc", offset+","+count, IMMessageInfo.class);
	}
	public synchronized void deleteAll(){
		deleteAll(TABLE_NAME);
	}
	public synchronized int insert(List<IMMessageInfo> msgList){
		msgList = updateIfExist(msgList);
		return insertList(TABLE_NAME, msgList);
	}
	/**
	 * Deletes run one by one, before and outside the insert transaction, so they remain even if
	 * the batch insert rolls back. Two items with the same UID in one list are both kept.
	 */
	public List<IMMessageInfo> updateIfExist(List<IMMessageInfo> msgList){
		List<IMMessageInfo> insertList = new ArrayList<IMMessageInfo>();
		for(IMMessageInfo info : msgList){
			//删除已存在的同 mid 消息
			delete(TABLE_NAME,"mid=?",new String[]{info.getMsgUID()});
			insertList.add(info);
			
		}
		return insertList;
	}
}
