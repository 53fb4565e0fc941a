/*
 * Serializable description of a client device: hardware identifiers, model, operating system code
 * and version, and screen width and height.
 */
package com.health.core.domain.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imei;
	private String imsi;
	private String mac;
	private String uuid;
	private String model;
	/**
	 * The OS code and both resolution fields are boxed Integers, so they stay null when unset;
	 * unboxing them into int would throw NullPointerException.
	 */
	private Integer os;
	/**
	 * OS version is kept as text, so if versions are ever compared they compare as strings, and
	 * "10" sorts before "9".
	 */
	private String osversion;
	private Integer resolutionw;
	private Integer resolutionh;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(Integer os) {
		this.os = os;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public void setResolutionw(Integer resolutionw) {
		this.resolutionw = resolutionw;
	}

	public Integer getResolutionh() {
		return resolutionh;
	}

	public void setResolutionh(Integer resolutionh) {
		this.resolutionh = resolutionh;
	}

}
