/*
 * Serializable IM discussion with an id, name and portrait; ConsultPipe extends it, so these
 * fields travel with every consult pipe.
 */
package com.health.core.domain.im;

import java.io.Serializable;

public class IMDiscussionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String discussionId;
	private String name;
	/**
	 * Portrait is a plain string; its form is left to whoever sets it.
	 */
	private String portrait;

	public String getDiscussionId() {
		return discussionId;
	}

	public void setDiscussionId(String discussionId) {
		this.discussionId = discussionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}
