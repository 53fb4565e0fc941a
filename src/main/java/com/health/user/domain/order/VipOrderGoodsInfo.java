/*
 * Serializable bean carrying one VIP order line: the order and grade it belongs to, a display
 * name, a price and a duration, each reached through a plain getter and setter pair with no
 * validation.
 */
package com.health.user.domain.order;

import java.io.Serializable;

public class VipOrderGoodsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;
	/**
	 * Integer, so an unset grade reads as null, whereas the primitive price and duration default
	 * to 0.0 and 0.
	 */
	private Integer gradeId;
	private String vipName;
	private double vipPrice;
	private int duration;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Integer getGradeId() {
		return gradeId;
	}

	public void setGradeId(Integer gradeId) {
		this.gradeId = gradeId;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public double getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(double vipPrice) {
		this.vipPrice = vipPrice;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
}
