/*
 * Serializable version record in which platform and version can only be written and updateTag,
 * description and updateUrl only read, so the last three are filled solely through deserialization
 * or reflection.
 */
package com.health.core.domain.system;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int platform;
	private String version;
	private Integer updateTag;
	private String description;
	private String updateUrl;

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getUpdateTag() {
		return updateTag;
	}

	public String getDescription() {
		return description;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

}
