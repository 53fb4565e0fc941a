/*
 * Extends IMDiscussionInfo, so a discussion id, name and portrait come along with the consult id,
 * start time and list of IM users.
 */
package com.health.core.domain.consult;

import com.health.core.domain.im.IMDiscussionInfo;
import com.health.core.domain.im.IMUserInfo;
import java.util.List;

public class ConsultPipe extends IMDiscussionInfo {

	private static final long serialVersionUID = 1L;

	private String consultId;
	private String startTime;
	/**
	 * setImUserList stores the given list reference without copying it.
	 */
	private List<IMUserInfo> imUserList;

	public String getConsultId() {
		return consultId;
	}

	public void setConsultId(String consultId) {
		this.consultId = consultId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setImUserList(List<IMUserInfo> imUserList) {
		this.imUserList = imUserList;
	}

}
