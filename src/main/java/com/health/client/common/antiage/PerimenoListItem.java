/*
 * Wraps either an AntiAgingItem or an AntiAgingTree node with a list-item type. The constructors
 * that take a position also build the inherited key through BaseConstant.createItemKey, from the
 * item's id and that position. They do this only when the wrapped object is non-null.
 */
package com.health.client.common.antiage;

import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingTree;

public class PerimenoListItem extends BaseItem {
	AntiAgingItem mAgingItem;
	AntiAgingTree mAntiAgingTree;
	public boolean isExpert = false;
	public int index;

	public PerimenoListItem(int type) {
		super(type);
	}

	public PerimenoListItem(AntiAgingItem antiAgingItem, int type) {
		super(type);
		this.mAgingItem = antiAgingItem;
	}

	public PerimenoListItem(AntiAgingItem antiAgingItem, int type,int positon) {
		super(type);
		this.mAgingItem = antiAgingItem;
		if(antiAgingItem!=null){
			key = BaseConstant.createItemKey(this.id, positon);
		}
	}
	public PerimenoListItem(AntiAgingTree agingTree, int type,int position) {
		super(type);
		this.mAntiAgingTree = agingTree;
		if(agingTree!=null){
			key = BaseConstant.createItemKey(this.id, position);
		}
		// The position is stored even when the tree is null, unlike the key.
		this.index=position;
	}
}
