/*
 * Read-only serializable VIP record: all seven fields have getters only, so they are filled by
 * deserialization or reflection; price is a double, and gradeId and type read 0 when absent.
 */
package com.health.core.domain.vip;

import java.io.Serializable;

public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int gradeId;
	private String name;
	private double price;
	private String endTime;
	private String organization;
	private int type;

	public String getId() {
		return id;
	}

	public int getGradeId() {
		return gradeId;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getOrganization() {
		return organization;
	}

	public int getType() {
		return type;
	}

}
