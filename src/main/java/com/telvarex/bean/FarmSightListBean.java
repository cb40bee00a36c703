/*
 * Holds one sight from the sight list and turns a JSON array of sight objects into a list of these
 * beans, keeping only the first image of each.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点列表里的一个景点（book/sightlist）
 */
public class FarmSightListBean {
	private String id;
	private String name;
	private String addr;
	private String img;

	public FarmSightListBean(String id, String name, String addr, String img) {
		this.id = id;
		this.name = name;
		this.addr = addr;
		this.img = img;
	}

	/**
	 * Builds one bean per array element in order. optString turns a missing key into "". A
	 * malformed string, or an element that is not an object, ends the loop; the beans built so far
	 * (possibly none) are returned.
	 */
	public static ArrayList<FarmSightListBean> newInstanceList(String jsonDatas) {
		ArrayList<FarmSightListBean> arr_list = new ArrayList<FarmSightListBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// The image field is cut at commas and only the first part is kept: "a.jpg,b.jpg"
				// gives "a.jpg", and an empty value stays "".
				arr_list.add(new FarmSightListBean(obj.optString("sight_id"), obj.optString("sightname"),
						obj.optString("addr"), obj.optString("sightimg").split(",")[0]));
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

	public String getAddr() {
		return addr;
	}

	public String getImg() {
		return img;
	}
}
