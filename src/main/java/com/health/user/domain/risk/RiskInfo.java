/*
 * Serializable bean holding one patient's risk result: a ten-year risk rate kept as text, a short
 * danger level, and boolean flags for missing inputs, section status and crowd type. The fields
 * are private and only set and read through accessors; nothing here computes or checks them.
 */
package com.health.user.domain.risk;

import java.io.Serializable;

public class RiskInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Because the field name already starts with is, the accessors are isMissingBP and
	 * setMissingBP, so bean-based mappers see the property as missingBP; the same holds for
	 * isMissingBF and isNormalCrowd.
	 */
	private boolean isMissingBP;
	
	private boolean isMissingBF;
	
	private String patientId;
	
	/**
	 * Stored as a String, so no numeric parsing or range check happens here.
	 */
	private String tenYearsRiskRate;
	
	private short dangerLevel;
	
	private boolean personalInfoStatus;
	
	private boolean currentHealthStatus;
	
	private boolean lifeStyleStatus;
	
	private boolean isNormalCrowd;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getTenYearsRiskRate() {
		return tenYearsRiskRate;
	}

	public void setTenYearsRiskRate(String tenYearsRiskRate) {
		this.tenYearsRiskRate = tenYearsRiskRate;
	}

	public short getDangerLevel() {
		return dangerLevel;
	}

	public void setDangerLevel(short dangerLevel) {
		this.dangerLevel = dangerLevel;
	}

	public boolean isPersonalInfoStatus() {
		return personalInfoStatus;
	}

	public void setPersonalInfoStatus(boolean personalInfoStatus) {
		this.personalInfoStatus = personalInfoStatus;
	}

	public boolean isCurrentHealthStatus() {
		return currentHealthStatus;
	}

	public void setCurrentHealthStatus(boolean currentHealthStatus) {
		this.currentHealthStatus = currentHealthStatus;
	}

	public boolean isLifeStyleStatus() {
		return lifeStyleStatus;
	}

	public void setLifeStyleStatus(boolean lifeStyleStatus) {
		this.lifeStyleStatus = lifeStyleStatus;
	}

	public boolean isNormalCrowd() {
		return isNormalCrowd;
	}

	public void setNormalCrowd(boolean isNormalCrowd) {
		this.isNormalCrowd = isNormalCrowd;
	}

	public boolean isMissingBF() {
		return isMissingBF;
	}

	public void setMissingBF(boolean isMissingBF) {
		this.isMissingBF = isMissingBF;
	}

	public boolean isMissingBP() {
		return isMissingBP;
	}

	public void setMissingBP(boolean isMissingBP) {
		this.isMissingBP = isMissingBP;
	}
	
}
