/*
 * A serializable bean holding a care entry's id, name, care id, menu id, child HealthCareTree list
 * and HealthCareItem content, with a getter and setter for each field.
 */
package com.health.client.common.healthCare;

import com.health.core.domain.antiAging.HealthCareItem;
import com.health.core.domain.antiAging.HealthCareTree;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only when the list and the HealthCareItem value it
 * holds are serializable too.
 */
public class HealthCareShareInfo implements Serializable {

	private String id;
	private String careName;
	private String careId;
	private String mMenuId;
	private List<HealthCareTree> subList;
	private HealthCareItem itemInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getCareId() {
		return careId;
	}

	public void setCareId(String careId) {
		this.careId = careId;
	}

	public String getMenuId() {
		return mMenuId;
	}

	public void setMenuId(String menuId) {
		this.mMenuId = menuId;
	}

	public List<HealthCareTree> getSubList() {
		return subList;
	}

	public void setSubList(List<HealthCareTree> subList) {
		this.subList = subList;
	}

	public HealthCareItem getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(HealthCareItem itemInfo) {
		this.itemInfo = itemInfo;
	}
}
