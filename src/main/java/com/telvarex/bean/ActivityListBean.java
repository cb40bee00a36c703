/*
 * Holds one activity entry and turns JSON array text into a list of them, mapping producttour_id,
 * productname, coverimg and addr to id, name, image and address.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动(gotour)列表的一行: id, name, cover image (a full URL) and place.
 */
public class ActivityListBean {
	private String id;
	private String name;
	private String image;
	private String addr;

	public ActivityListBean(String id, String name, String image, String addr) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.addr = addr;
	}

	public static ArrayList<ActivityListBean> newInstanceList(String jsonDatas) {
		ArrayList<ActivityListBean> arr_list = new ArrayList<ActivityListBean>();
		// Missing keys become empty strings through optString. If the text is not an array or an
		// element is not an object, the trace is printed and the entries read so far are returned.
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				arr_list.add(new ActivityListBean(obj.optString("producttour_id"), obj.optString("productname"),
						obj.optString("coverimg"), obj.optString("addr")));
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

	public String getImage() {
		return image;
	}

	public String getAddr() {
		return addr;
	}
}
