/*
 * Serializable consultation record whose eight fields are all strings, covering ids, descriptive
 * text, a creation time and image data.
 */
package com.health.core.domain.consult;

import java.io.Serializable;

public class ConsultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String title;
	private String descr;
	private String goals;
	private String specialistId;
	/**
	 * Creation time is a string, so its format is fixed by whatever code produces it, not here.
	 */
	private String createdTime;
	/**
	 * Image data is a plain string; any encoding of the image is chosen by whoever sets it.
	 */
	private String imageData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getGoals() {
		return goals;
	}

	public void setGoals(String goals) {
		this.goals = goals;
	}

	public void setSpecialistId(String specialistId) {
		this.specialistId = specialistId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getImageData() {
		return imageData;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

}
