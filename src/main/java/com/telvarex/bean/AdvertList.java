/*
 * Holds one banner entry with image, type, data and title, and builds a list of them from JSON
 * array text with keys of the same names.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告(banner): image is a full URL; type picks the screen a tap opens and data is its id or url.
 */
public class AdvertList {
	private String image;
	private String type;
	private String data;
	private String title;

	public AdvertList(String image, String type, String data, String title) {
		this.image = image;
		this.type = type;
		this.data = data;
		this.title = title;
	}

	public static ArrayList<AdvertList> newInstanceList(String jsonDatas) {
		ArrayList<AdvertList> arr_list = new ArrayList<AdvertList>();
		// Parsing stops at the first malformed element and keeps earlier entries; an absent key
		// reads as an empty string, so getters return empty strings rather than null.
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				arr_list.add(new AdvertList(obj.optString("image"), obj.optString("type"),
						obj.optString("data"), obj.optString("title")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}
}
