/*
 * Holds a section heading and its child entries, for a list that can expand under that heading;
 * the item type goes to the BaseItem constructor.
 */
package com.health.client.common.healthrecord.item;

import com.health.client.common.item.BaseItem;

import java.util.List;

public class HealthArchivesDetailGroupItem extends BaseItem {

	public String title;
	public List<HealthArchivesDetailChildItem> list;
	
	public HealthArchivesDetailGroupItem(String title,List<HealthArchivesDetailChildItem> list,int itemType) {
		super(itemType);
		this.title=title;
		this.list=list;
	}

}
