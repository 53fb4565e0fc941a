/*
 * Write-only serializable parameter of four strings, uid, phone, code and zoneCode; with setters
 * and no getters, only serialization or reflection reads them back.
 */
package com.health.core.domain.system;

import java.io.Serializable;

public class PhoneParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String phone;
	private String code;
	private String zoneCode;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
	}

}
