/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMMessage), which cannot be had here.
 * A message as the relay keeps it: ids, chat type, kind, body and string attributes.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.hyphenate.EMCallBack;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static final AtomicInteger seq = new AtomicInteger();

	String msgId;
	String from;
	String to;
	long msgTime;
	Type type;
	ChatType chatType = ChatType.Chat;
	Direct direct;
	EMMessageBody body;
	HashMap<String, String> attributes = new HashMap<String, String>();
	EMCallBack callback;

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.direct = Direct.SEND;
		m.msgTime = System.currentTimeMillis();
		m.msgId = m.msgTime + String.format("%04d", seq.incrementAndGet() % 10000);
		m.from = EMClient.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage m = createSendMessage(Type.TXT);
		m.body = new EMTextMessageBody(content);
		m.to = username;
		return m;
	}

	public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
		EMMessage m = createSendMessage(Type.IMAGE);
		m.body = new EMImageMessageBody(filePath, "");
		m.to = username;
		return m;
	}

	/** A message read from the relay's JSON. */
	static EMMessage fromRelay(JSONObject o, String me) throws JSONException {
		EMMessage m = new EMMessage();
		m.msgId = o.getString("msg_id");
		m.from = o.getString("from");
		m.to = o.getString("to");
		m.msgTime = o.getLong("time");
		m.type = Type.valueOf(o.getString("type").toUpperCase());
		m.chatType = "group".equals(o.getString("chat_type")) ? ChatType.GroupChat : ChatType.Chat;
		m.direct = m.from.equals(me) ? Direct.SEND : Direct.RECEIVE;
		String body = o.getString("body");
		if (m.type == Type.TXT) {
			m.body = new EMTextMessageBody(body);
		} else if (m.type == Type.IMAGE) {
			m.body = new EMImageMessageBody("", body);
		} else {
			m.body = new EMCmdMessageBody(body);
		}
		JSONObject attrs = new JSONObject(o.getString("attrs"));
		Iterator<String> keys = attrs.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			m.attributes.put(k, attrs.getString(k));
		}
		return m;
	}

	/** The conversation this message belongs to: the group, or the other user. */
	String conversationId() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
			return to;
		}
		return from;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public void setReceipt(String username) {
		this.to = username;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String v = attributes.get(key);
		return v != null ? v : defaultValue;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.callback = callback;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public Type getType() {
		return type;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public Direct direct() {
		return direct;
	}
}
