package com.health.core.domain.order;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable order with an id, a time, a status, goods and paid amounts, a pay way and its goods
 * lines; only status and pay way have setters.
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderTime;
	private int status;
	/**
	 * Amounts are doubles, so sums are subject to binary rounding; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double goodsAmount;
	private double paidAmount;
	private int payWay;
	private List<OrderGoodsInfo> orderGoodsList;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getGoodsAmount() {
		return goodsAmount;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public List<OrderGoodsInfo> getOrderGoodsList() {
		return orderGoodsList;
	}

}
