/*
 * Read-only serializable result that extends BaseRes with seven string fields, each exposed
 * through a getter only, so they are filled by deserialization or reflection; timeStamp is kept as
 * unparsed text.
 */
package com.health.user.domain.order;

import com.health.core.domain.common.BaseRes;

/**
 * 订单签名结果: orderSign 为支付宝订单串/微信签名, 其余为微信支付参数
 */
public class OrderSignRes extends BaseRes {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderSign;

	private String partnerId;

	private String prepayId;

	private String extend;

	private String nonceStr;

	private String timeStamp;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderSign() {
		return orderSign;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getExtend() {
		return extend;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

}
