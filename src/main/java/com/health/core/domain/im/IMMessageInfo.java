/*
 * Serializable IM message holding a unique id and a date-time string, with getters only.
 */
package com.health.core.domain.im;

import java.io.Serializable;

public class IMMessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgUID;
	private String dateTime;

	public String getMsgUID() {
		return msgUID;
	}

	public String getDateTime() {
		return dateTime;
	}

}
