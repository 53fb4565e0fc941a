/*
 * Stores a publish-time string with the id passed in; update changes just the time, leaving id and
 * type untouched.
 */
package com.health.client.user.item;

import com.health.client.common.item.BaseItem;

public class HealthNewsNTimeItem extends BaseItem {
	public String publishTime;	//时间

	public HealthNewsNTimeItem(int type,String time,long nId) {
		super(type);
		publishTime = time;
		this.id=nId;
	}

	public void update(String time) {
		publishTime = time;
	}

}
