/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMTextMessageBody), which cannot be had
 * here. toString gives txt:"TEXT".
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
	private String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	String relayBody() {
		return message;
	}

	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
