/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMConversation), which cannot be had
 * here. Holds one conversation's messages in memory, oldest first, filled from the relay.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private String id;
	final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	EMConversation(String id) {
		this.id = id;
	}

	public String conversationId() {
		return id;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Up to pageSize messages older than startMsgId (all when it is unknown), oldest first. */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = messages.size();
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(startMsgId)) {
				end = i;
				break;
			}
		}
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
	}

	public int getAllMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void markAllMessagesAsRead() {
		unread = 0;
	}
}
