/*
 * Write-only serializable parameter: uid and portrait have setters but no getters, so only
 * serialization or reflection reads them.
 */
package com.health.core.domain.system;

import java.io.Serializable;

public class HeadPortraitParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String portrait;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}
