/*
 * Wraps an AntiAgingItem with its list-item type. MensesListItemView reads the wrapped item's
 * content, and only the AntiAgingItem constructor sets it.
 */
package com.health.client.common.antiage;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.antiAging.AntiAgingItem;

public class MensesListItem extends BaseItem {
	AntiAgingItem mAgingItem;

	public MensesListItem(int type) {
		super(type);
	}

	public MensesListItem(String content, int type) {
		super(type);
	}

	public MensesListItem(AntiAgingItem antiAgingItem, int type) {
		super(type);
		this.mAgingItem = antiAgingItem;
	}
}
