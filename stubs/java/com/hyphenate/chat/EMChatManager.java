/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMChatManager), which cannot be had
 * here. Sends messages to the relay of the backend stand-in; conversations are kept in memory
 * (filled from the relay at login, then by the client's poller); callbacks and listeners are
 * called on the main thread.
 */
package com.hyphenate.chat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

public class EMChatManager {
	final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(final EMMessage message) {
		final String user = EMClient.getInstance().getCurrentUser();
		message.from = user;
		if (message.type != EMMessage.Type.CMD) {
			store(message);
		}
		new Thread() {
			public void run() {
				try {
					String file = "";
					if (message.type == EMMessage.Type.IMAGE) {
						file = Base64.getEncoder().encodeToString(Files.readAllBytes(
								new File(((EMImageMessageBody) message.body).getLocalUrl()).toPath()));
					}
					JSONObject r = (JSONObject) EMClient.call("im/send", "user", user, "msg_id", message.msgId,
							"chat_type", message.chatType == EMMessage.ChatType.GroupChat ? "group" : "single",
							"to", message.to, "type", message.type.name().toLowerCase(),
							"body", message.type == EMMessage.Type.IMAGE
									? new File(((EMImageMessageBody) message.body).getLocalUrl()).getName()
									: message.body.relayBody(),
							"attrs", new JSONObject(message.attributes).toString(), "time", message.msgTime,
							"file", file);
					if (message.type == EMMessage.Type.IMAGE) {
						((EMImageMessageBody) message.body).setRemoteUrl(r.getString("body"));
					}
					// The send callback runs on the main thread in this stub, whereas the
					// Hyphenate SDK calls EMCallBack on one of its own background threads.
					EMClient.runOnMain(new Runnable() {
						public void run() {
							if (message.callback != null) {
								message.callback.onSuccess();
							}
						}
					});
				} catch (final Exception e) {
					EMClient.runOnMain(new Runnable() {
						public void run() {
							if (message.callback != null) {
								message.callback.onError(e instanceof HyphenateException
										? ((HyphenateException) e).getErrorCode() : 1, e.toString());
							}
						}
					});
				}
			}
		}.start();
	}

	public EMConversation getConversation(String id) {
		return conversations.get(id);
	}

	public Map<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	public boolean deleteConversation(final String id, boolean deleteMessages) {
		final String user = EMClient.getInstance().getCurrentUser();
		boolean had = conversations.remove(id) != null;
		if (deleteMessages && user != null) {
			new Thread() {
				public void run() {
					try {
						EMClient.call("im/clear", "user", user, "conversation", id);
					} catch (HyphenateException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		return had;
	}

	public int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : getAllConversations().values()) {
			n += c.getUnreadMsgCount();
		}
		return n;
	}

	private EMConversation store(EMMessage m) {
		String id = m.conversationId();
		EMConversation c = conversations.get(id);
		if (c == null) {
			c = new EMConversation(id);
			conversations.put(id, c);
		}
		c.messages.add(m);
		return c;
	}

	/** At login: the user's history from the relay, all read. */
	void fill(JSONArray history, String me) throws JSONException {
		conversations.clear();
		for (int i = 0; i < history.length(); i++) {
			EMMessage m = EMMessage.fromRelay(history.getJSONObject(i), me);
			if (m.type != EMMessage.Type.CMD) {
				store(m);
			}
		}
	}

	void clear() {
		conversations.clear();
	}

	/** On the main thread: new messages from the poller go into their conversations, then to the listeners. */
	void deliver(List<EMMessage> received) {
		List<EMMessage> msgs = new ArrayList<EMMessage>();
		List<EMMessage> cmds = new ArrayList<EMMessage>();
		for (EMMessage m : received) {
			if (m.type == EMMessage.Type.CMD) {
				cmds.add(m);
			} else {
				store(m).unread++;
				msgs.add(m);
			}
		}
		for (EMMessageListener l : listeners) {
			if (!msgs.isEmpty()) {
				l.onMessageReceived(msgs);
			}
			if (!cmds.isEmpty()) {
				l.onCmdMessageReceived(cmds);
			}
		}
	}
}
