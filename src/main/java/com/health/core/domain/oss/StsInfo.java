/*
 * Serializable credential set of access key id, access key secret and security token, exposed
 * through getters only.
 */
package com.health.core.domain.oss;

import java.io.Serializable;

public class StsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

}
