/*
 * Extends BaseRes with doctor data for a caller: one doctor, two doctor lists and an Integer flag.
 * It only stores what is set, and the setters keep the given lists by reference.
 */
package com.health.user.domain.sign;

import com.health.core.domain.common.BaseRes;
import com.health.core.domain.doctor.DoctorInfo;

import java.util.List;

public class SignInfoRes extends BaseRes {
	private static final long serialVersionUID = 1L;
	private DoctorInfo doctorInfo;
	private List<DoctorInfo> doctorList;
	private List<DoctorInfo> doctorApplyList;
	/**
	 * Integer, so the flag is null until set; its values are not interpreted in this class.
	 */
	private Integer signFlag;

	public DoctorInfo getDoctorInfo() {
		return doctorInfo;
	}

	public void setDoctorInfo(DoctorInfo doctorInfo) {
		this.doctorInfo = doctorInfo;
	}

	public List<DoctorInfo> getDoctorList() {
		return doctorList;
	}

	public void setDoctorList(List<DoctorInfo> doctorList) {
		this.doctorList = doctorList;
	}

	public List<DoctorInfo> getDoctorApplyList() {
		return doctorApplyList;
	}

	public void setDoctorApplyList(List<DoctorInfo> doctorApplyList) {
		this.doctorApplyList = doctorApplyList;
	}

	public Integer getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(Integer signFlag) {
		this.signFlag = signFlag;
	}

}
