/*
 * Write-only serializable pair of cardId and pwd; with setters only, serialization or reflection
 * alone reads them.
 */
package com.health.user.domain.vip;

import java.io.Serializable;

public class VipCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardId;
	private String pwd;

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
