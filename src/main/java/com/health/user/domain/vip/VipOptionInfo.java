/*
 * Serializable option record with uneven access: gradeId can only be set, remark only read, and
 * duration, doctorId and doctorName both. remark therefore gets its value only through
 * deserialization or reflection, and the int fields read 0 when unset.
 */
package com.health.user.domain.vip;

import java.io.Serializable;

public class VipOptionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int gradeId;
	private int duration;
	private String doctorId;
	private String doctorName;
	private String remark;

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getRemark() {
		return remark;
	}

}
