/*
 * Checked exception that carries only an optional message.
 */
package com.health.client.common.engine;

public class TokenException extends Exception {
	private static final long serialVersionUID = 1234;
	public TokenException() {
		super();
	}
	public TokenException(String msg) {
		super(msg);
	}
}
