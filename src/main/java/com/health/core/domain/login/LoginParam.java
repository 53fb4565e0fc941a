/*
 * Serializable login request carrying a zone code, a phone number and a check code, filled through
 * setters.
 */
package com.health.core.domain.login;

import java.io.Serializable;

public class LoginParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zoneCode;
	/**
	 * Phone is a string, so leading zeros are kept.
	 */
	private String phone;
	private String checkCode;

	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

}
