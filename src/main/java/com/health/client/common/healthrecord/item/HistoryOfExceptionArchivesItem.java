/*
 * Wraps one ArchivesInfo as a list entry of the given item type.
 */
package com.health.client.common.healthrecord.item;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.archives.ArchivesInfo;

public class HistoryOfExceptionArchivesItem extends BaseItem {
	public ArchivesInfo info;

	public HistoryOfExceptionArchivesItem(ArchivesInfo info,  int itemType) {
		super(itemType);
		this.info = info;
	}
}
