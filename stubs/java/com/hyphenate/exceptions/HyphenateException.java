/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.exceptions.HyphenateException), which
 * cannot be had here.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	private int errorCode;

	public HyphenateException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
