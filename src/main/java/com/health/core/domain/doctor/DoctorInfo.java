/*
 * Serializable doctor profile exposed through getters only: profile text fields, a gender code, an
 * IM account and a review flag.
 */
package com.health.core.domain.doctor;

import com.health.core.domain.im.IMUserInfo;
import java.io.Serializable;

public class DoctorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doctorId;
	private String name;
	private String portrait;
	/**
	 * Gender and review flag are boxed Integers, so callers must check for null before unboxing.
	 */
	private Integer gender;
	private String professionalTitle;
	private String duty;
	private String speciality;
	private String intro;
	/**
	 * The nested IMUserInfo is returned by reference, so changes made through it affect this
	 * object.
	 */
	private IMUserInfo imUserInfo;
	private Integer reviewFlag;

	public String getDoctorId() {
		return doctorId;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public Integer getGender() {
		return gender;
	}

	public String getProfessionalTitle() {
		return professionalTitle;
	}

	public String getDuty() {
		return duty;
	}

	public String getSpeciality() {
		return speciality;
	}

	public String getIntro() {
		return intro;
	}

	public IMUserInfo getImUserInfo() {
		return imUserInfo;
	}

	public Integer getReviewFlag() {
		return reviewFlag;
	}

}
