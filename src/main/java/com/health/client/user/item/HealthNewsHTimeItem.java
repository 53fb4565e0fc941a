/*
 * Holds one publish-time string under a caller-given id; update replaces only the time and keeps
 * id and type.
 */
package com.health.client.user.item;

import com.health.client.common.item.BaseItem;

public class HealthNewsHTimeItem extends BaseItem {
	public String publishTime;	//时间

	public HealthNewsHTimeItem(int type,String time,long nId) {
		super(type);
		publishTime = time;
		this.id=nId;
	}

	public void update(String time) {
		publishTime = time;
	}

}
