/*
 * Holds one restaurant list item and parses a JSON array of restaurant objects into beans whose
 * fields are raw strings from the server.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食列表项（book/restaurantlist 的 restaurantlist）
 */
public class StoreFoodBean {
	private String id;
	private String shop_id;
	private String img;
	private String name;
	private String avgfee;
	private String addr;

	/**
	 * Builds beans in array order, and optString gives "" for any absent key. If a JSONException
	 * stops parsing, the beans already added are returned.
	 */
	public static ArrayList<StoreFoodBean> newInstanceList(String jsonDatas) {
		ArrayList<StoreFoodBean> list = new ArrayList<StoreFoodBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Fields are private with no setters, so parsing here, through the default
				// constructor, is the only way they get values.
				StoreFoodBean bean = new StoreFoodBean();
				bean.id = obj.optString("restaurant_id");
				bean.shop_id = obj.optString("shoprest_id");
				bean.img = obj.optString("imgsource");
				bean.name = obj.optString("restname");
				bean.avgfee = obj.optString("avgfee");
				bean.addr = obj.optString("addr");
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getAvgfee() {
		return avgfee;
	}

	public String getAddr() {
		return addr;
	}
}
