/*
 * Holds one user found by search and builds the list from JSON array text whose element keys match
 * the field names one for one.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按手机号搜索到的用户
 */
public class ChatSearchListBean {
	private String member_id;
	private String member_name;
	private String member_avatar;
	private String gender;
	private String age;

	public ChatSearchListBean(String member_id, String member_name, String member_avatar, String gender, String age) {
		this.member_id = member_id;
		this.member_name = member_name;
		this.member_avatar = member_avatar;
		this.gender = gender;
		this.age = age;
	}

	/**
	 * hichat/searchuserbymobile 的 user 数组：member_id, member_name, member_avatar, gender, age
	 */
	public static ArrayList<ChatSearchListBean> newInstanceList(String json) {
		ArrayList<ChatSearchListBean> list = new ArrayList<ChatSearchListBean>();
		try {
			// Text that is not an array throws JSONException here, which is caught below, so the
			// caller gets an empty list instead of an error.
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// gender and age stay strings; optString turns an absent key into an empty string
				// and a number into its text form.
				list.add(new ChatSearchListBean(obj.optString("member_id"), obj.optString("member_name"),
						obj.optString("member_avatar"), obj.optString("gender"), obj.optString("age")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}
}
