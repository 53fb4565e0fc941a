/*
 * Serializable line of an order, exposed through getters only: goods id, name, description,
 * duration, source id and type, and supplier id.
 */
package com.health.core.domain.order;

import java.io.Serializable;

public class OrderGoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String name;
	private String description;
	/**
	 * Duration and source type are primitive ints, so they default to 0.
	 */
	private int duration;
	private String sourceId;
	private int sourceType;
	private String supplierId;

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getDuration() {
		return duration;
	}

	public String getSourceId() {
		return sourceId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getSupplierId() {
		return supplierId;
	}

}
