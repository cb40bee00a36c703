/*
 * Holds one chat message as plain String fields (sender id, name and avatar, group avatar, text,
 * message id, time, message type and a view flag), and is Serializable so the whole object can be
 * passed along, for example in an Intent. The static parser accepts a JSON array string but builds
 * no beans. The nested Attr class holds JSON key names, and every field is reached through its own
 * getter and setter pair.
 */
package com.telvarex.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatMessageBean implements Serializable {
	private String user_name;
	private String user_head;
	private String group_head;
	private String user_id;
	private String msg;
	private String msg_id;
	private String time;
	/**
	 * type is not a constructor parameter, so after the long constructor it stays null until
	 * setType is called. It is separate from msg_type, which getMsgtype and setMsgtype read and
	 * write.
	 */
	private String type;
	private String msg_type;
	private String isViewFlag;

	public ChatMessageBean() {
		super();
	}
	/**
	 * Parameters start with user_id ahead of user_name, which differs from the field order. All
	 * nine are Strings, so swapping two arguments still compiles; check the order at each call
	 * site.
	 */
	public ChatMessageBean(String user_id,String user_name, String user_head,String group_head, String msg,
			String msg_id, String time, String msg_type,String isViewFlag) {
		super();
		this.user_name = user_name;
		this.user_head = user_head;
		this.group_head = group_head;
		this.user_id = user_id;
		this.msg = msg;
		this.msg_id = msg_id;
		this.time = time;
		this.msg_type = msg_type;
		this.isViewFlag=isViewFlag;
	}

	/**
	 * A string that is not a valid JSON array throws JSONException, which is caught and printed,
	 * so callers get an empty list instead of an exception.
	 */
	public static ArrayList<ChatMessageBean> newInstanceList(String jsonDatas) {
		ArrayList<ChatMessageBean> arr_list = new ArrayList<ChatMessageBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr.length();
			// Elements are not turned into beans; the returned list stays empty.
			for (int i = 0; i < size; i++) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	public String getGroup_head() {
		return group_head;
	}

	public void setGroup_head(String group_head) {
		this.group_head = group_head;
	}

	public String getMsgtype() {
		return msg_type;
	}

	public void setMsgtype(String type) {
		this.msg_type = type;
	}

	public String getMsgId() {
		return msg_id;
	}

	public void setMsgId(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getIsViewFlag() {
		return isViewFlag;
	}

	public void setIsViewFlag(String isViewFlag) {
		this.isViewFlag = isViewFlag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Key names for JSON objects. TYPE and TIME share one key, as do USER_HEAD and GROUP_HEAD, so
	 * reading by these constants gives both fields of a pair the same value.
	 */
	public static class Attr {
		public static final String TYPE = "note";
		public static final String USER_NAME = "nickname";
		public static final String USER_HEAD = "iconsrc";
		public static final String GROUP_HEAD = "iconsrc";
		public static final String USER_ID = "user_id";
		public static final String MSG = "hichatfriend_id";
		public static final String TIME = "note";
		
	}
}
