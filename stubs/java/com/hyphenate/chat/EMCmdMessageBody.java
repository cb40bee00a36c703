/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMCmdMessageBody), which cannot be had
 * here.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
	private String action;

	public EMCmdMessageBody(String action) {
		this.action = action;
	}

	public String action() {
		return action;
	}

	String relayBody() {
		return action;
	}

	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
