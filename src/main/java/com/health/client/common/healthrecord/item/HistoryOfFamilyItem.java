/*
 * Wraps one FamilyHistoryInfo as a list entry of the given item type.
 */
package com.health.client.common.healthrecord.item;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.archives.FamilyHistoryInfo;

public class HistoryOfFamilyItem extends BaseItem {
	public FamilyHistoryInfo info;

	public HistoryOfFamilyItem(FamilyHistoryInfo info,  int itemType) {
		super(itemType);
		this.info = info;
	}
}
