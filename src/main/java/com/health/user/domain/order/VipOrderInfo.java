/*
 * Write-only serializable order request with type, payWay and a goods list; the list is stored as
 * passed, not copied, so later edits to it show here.
 */
package com.health.user.domain.order;

import java.io.Serializable;
import java.util.List;

public class VipOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int payWay;
	private List<VipOrderGoodsInfo> vipOrderGoodsList;

	public void setType(int type) {
		this.type = type;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setVipOrderGoodsList(List<VipOrderGoodsInfo> vipOrderGoodsList) {
		this.vipOrderGoodsList = vipOrderGoodsList;
	}

}
