/*
 * Serializable push message with a title, text, ticker text and a boxed type code that stays null
 * until filled; getters only.
 */
package com.health.core.domain.push;

import java.io.Serializable;

public class PushInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String text;
	private String tickerText;
	private Integer type;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTickerText() {
		return tickerText;
	}

	public Integer getType() {
		return type;
	}

}
