/*
 * Holds a guide id and title, and parses a JSON array of guide objects into a list of these beans
 * using the keys in Attr.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guide that passes a sight (sight detail, "other guides").
 */
public class OtherGuideBean {
	private String id;
	private String name;

	public OtherGuideBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Missing keys become "" through optString. Malformed JSON or a non-object element ends
	 * parsing early, and the partial list is still returned.
	 */
	public static ArrayList<OtherGuideBean> newInstanceList(String jsonDatas) {
		ArrayList<OtherGuideBean> arr_list = new ArrayList<OtherGuideBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				arr_list.add(new OtherGuideBean(obj.optString(Attr.ID), obj.optString(Attr.NAME)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The bean's name field is filled from the "title" key, not a "name" key.
	 */
	public static class Attr {
		public static final String ID = "guide_id";
		public static final String NAME = "title";
	}
}
