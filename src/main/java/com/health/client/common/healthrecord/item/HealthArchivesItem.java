/*
 * Builds a menu entry for the health archives screen from string inputs, with optional nested
 * entries and an inherited numeric id.
 */
package com.health.client.common.healthrecord.item;

import android.text.TextUtils;

import com.health.client.common.item.BaseItem;

import java.util.List;

public class HealthArchivesItem extends BaseItem {

	public String title;
	public int jumpType;
	public List<HealthArchivesItem> list;
	public int unRead;
	public int unReadCount;
	public String code;
	
	public HealthArchivesItem(String title,String id,List<HealthArchivesItem> list,String code,String unRead,int jumpType,int itemType) {
		super(itemType);
		this.title=title;
		this.list=list;
		// A null or empty unread string counts as zero. Any other value must be a plain integer,
		// or parseInt throws NumberFormatException; for example "3" gives 3 and "3a" throws.
		if(unRead!=null&&!TextUtils.isEmpty(unRead)){
			this.unRead=Integer.parseInt(unRead);
		}else{
			this.unRead=0;
		}
		this.code=code;
		// A null or empty id leaves the inherited id untouched. Otherwise Long.parseLong must
		// succeed, or the constructor throws.
		if(id!=null&&!TextUtils.isEmpty(id)){
			this.id=Long.parseLong(id);
		}
		this.unReadCount=0;
		this.jumpType=jumpType;
	}

}
