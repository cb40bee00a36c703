/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMImageMessageBody), which cannot be
 * had here. The sender's file is uploaded to the relay, which answers with the URL it serves the
 * image from (remote URL); the local URL is the sender's file path ("" on the receiving side).
 */
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {
	private String localUrl;
	private String remoteUrl;

	EMImageMessageBody(String localUrl, String remoteUrl) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	String relayBody() {
		return remoteUrl;
	}

	public String toString() {
		return "image:\"" + new java.io.File(localUrl).getName() + "\",localurl:" + localUrl
				+ ",remoteurl:" + remoteUrl;
	}
}
