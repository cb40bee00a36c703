/*
 * Holds one row of a chat list: the sender, the group, the latest message's text, id, time and
 * type, and a message count kept as a String. It is Serializable so the whole object can be passed
 * between components, and each field has its own getter and setter.
 */
package com.telvarex.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatMsgListBean implements Serializable {

	private String user_name;
	private String user_head;
	private String group_id;
	private String group_head;
	private String user_id;
	private String msg;
	private String msg_id;
	private String time;

	/**
	 * msg_count is text, not a number. Callers must parse it before doing arithmetic, and a
	 * non-numeric value fails at that point, not here.
	 */
	private String msg_count;
	private String msg_type;

	public ChatMsgListBean() {
		super();
	}
	/**
	 * Arguments run user_id, group_id, user_name, user_head, group_head, msg, msg_id, time,
	 * msg_count, msg_type. All ten are Strings, so a swap compiles; match this order exactly.
	 */
	public ChatMsgListBean(String user_id,String group_id,String user_name, String user_head,String group_head, String msg,
			String msg_id, String time, String msg_count,  String msg_type) {
		super();
		this.user_name = user_name;
		this.user_head = user_head;
		this.group_id = group_id;
		this.group_head = group_head;
		this.user_id = user_id;
		this.msg = msg;
		this.msg_id = msg_id;
		this.time = time;
		this.msg_count = msg_count;
		this.msg_type = msg_type;
	}

	/**
	 * The list holds ChatMessageBean elements, not ChatMsgListBean. Input that is not a JSON array
	 * is caught and printed, and the empty list is still returned.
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

	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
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

	public String getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(String msg_count) {
		this.msg_count = msg_count;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
