package com.health.core.domain.vip;

import java.io.Serializable;

public class MemberGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public double getPrice() {
		return price;
	}

}
