/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMMessageBody), which cannot be had
 * here.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
	/** The body text kept by the relay: the text, the image URL or the command action. */
	abstract String relayBody();
}
