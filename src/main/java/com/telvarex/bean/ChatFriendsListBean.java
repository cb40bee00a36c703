/*
 * Holds one contact row and builds friend rows from JSON array text. Each parsed row gets type 0
 * and the owner id passed in, both taken from outside the element. The constructor can also be
 * called directly to make the other row kind.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表的一行：好友（type "0"）或“群聊”入口（type "1"）
 */
public class ChatFriendsListBean {
	private String user_id;
	private String user_name;
	private String user_head;
	private String note;
	private String owner_id;
	private String type;
	private String pinyin;

	public ChatFriendsListBean(String user_id, String user_name, String user_head, String note, String owner_id,
			String type, String pinyin) {
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_head = user_head;
		this.note = note;
		this.owner_id = owner_id;
		this.type = type;
		this.pinyin = pinyin;
	}

	/**
	 * hichat/friendlist 的 friends 数组：user_id, nickname, iconsrc, note, pinyin
	 */
	public static ArrayList<ChatFriendsListBean> newInstanceList(String json, String ownerId) {
		ArrayList<ChatFriendsListBean> list = new ArrayList<ChatFriendsListBean>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// nickname, iconsrc and pinyin from each element become user_name, user_head and
				// pinyin; any absent key becomes an empty string.
				list.add(new ChatFriendsListBean(obj.optString("user_id"), obj.optString("nickname"),
						obj.optString("iconsrc"), obj.optString("note"), ownerId, "0", obj.optString("pinyin")));
			}
		} catch (JSONException e) {
			// On malformed input the trace is printed and the friends read before the error are
			// returned.
			e.printStackTrace();
		}
		return list;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_head() {
		return user_head;
	}

	public String getNote() {
		return note;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public String getType() {
		return type;
	}

	public String getPinyin() {
		return pinyin;
	}
}
