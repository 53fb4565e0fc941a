/*
 * Serializable user profile that also carries a VipInfo. Only userId, name, gender, signature,
 * birthday, address and portrait can be set; phone and every field after it have getters alone, so
 * they are filled only by deserialization or reflection. gender is a boxed Integer and may be
 * null, while fillFlag and idType are primitives that read 0 when absent.
 */
package com.health.core.domain.user;

import com.health.core.domain.vip.VipInfo;
import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private Integer gender;
	private String signature;
	private String birthday;
	private String address;
	private String portrait;
	private String phone;
	/**
	 * Primitive, so an unset flag cannot be told apart from 0.
	 */
	private int fillFlag;
	private String referrer;
	private String doctorName;
	private int idType;
	private String idNumber;
	private String nationality;
	private String nationStr;
	private String educationStr;
	private String marriageStr;
	private String professionStr;
	/**
	 * Returned as the very object held in this field; it may be null, so callers must check it
	 * before reading its grade or end time.
	 */
	private VipInfo vipInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPhone() {
		return phone;
	}

	public int getFillFlag() {
		return fillFlag;
	}

	public String getReferrer() {
		return referrer;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public int getIdType() {
		return idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getNationality() {
		return nationality;
	}

	public String getNationStr() {
		return nationStr;
	}

	public String getEducationStr() {
		return educationStr;
	}

	public String getMarriageStr() {
		return marriageStr;
	}

	public String getProfessionStr() {
		return professionStr;
	}

	public VipInfo getVipInfo() {
		return vipInfo;
	}

}
