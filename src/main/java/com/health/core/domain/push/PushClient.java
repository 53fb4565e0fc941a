/*
 * Serializable push registration tying a platform code, a client id and a user id together, filled
 * through setters only.
 */
package com.health.core.domain.push;

import java.io.Serializable;

public class PushClient implements Serializable {

	private static final long serialVersionUID = 1L;

	private int platform;
	private String clientId;
	private String uid;

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
