package com.health.core.domain.vip;

/**
 * 会员等级: gradeId、name、price 同 VipInfo, duration 为购买时长(天).
 */
public class MemberGrade extends VipInfo {

	private static final long serialVersionUID = 1L;

	private int duration;

	public int getDuration() {
		return duration;
	}

}
