/*
 * Serializable IM account with a token, user id, display name and portrait; only the name and
 * portrait have setters, so the token and id cannot be changed through this class.
 */
package com.health.core.domain.im;

import java.io.Serializable;

public class IMUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imToken;
	private String imUserId;
	private String imUserName;
	private String imPortrait;

	public String getImToken() {
		return imToken;
	}

	public String getImUserId() {
		return imUserId;
	}

	public String getImUserName() {
		return imUserName;
	}

	public void setImUserName(String imUserName) {
		this.imUserName = imUserName;
	}

	public String getImPortrait() {
		return imPortrait;
	}

	public void setImPortrait(String imPortrait) {
		this.imPortrait = imPortrait;
	}

}
