/*
 * Holds one room type of a lodging, with room and bed size, and parses a JSON array of room
 * objects into serializable beans of raw strings.
 */
package com.telvarex.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住宿的房型（book/inn 的 product），价格单位为分
 */
public class StoreHotelDetailProductBean implements Serializable {
	/**
	 * Serialization version; keep it in step with field changes that must invalidate older
	 * serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String shop_id;
	private String product_name;
	private String price;
	private String intro;
	/**
	 * Filled from the "imgs" key, so it may hold more than one comma-separated path; it is not
	 * split here.
	 */
	private String img;
	private String roomsize;
	private String bedsize;

	/**
	 * Builds beans in array order, turning missing keys into "". A JSONException is printed and
	 * ends the loop, and the beans made before it are returned.
	 */
	public static ArrayList<StoreHotelDetailProductBean> newInstanceList(String jsonDatas) {
		ArrayList<StoreHotelDetailProductBean> list = new ArrayList<StoreHotelDetailProductBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Fields are assigned directly after the default constructor, since the class has
				// no setters.
				StoreHotelDetailProductBean bean = new StoreHotelDetailProductBean();
				bean.id = obj.optString("productinn_id");
				bean.shop_id = obj.optString("shopinn_id");
				bean.product_name = obj.optString("productname");
				bean.price = obj.optString("price");
				bean.intro = obj.optString("productintro");
				bean.img = obj.optString("imgs");
				bean.roomsize = obj.optString("roomsize");
				bean.bedsize = obj.optString("bedsize");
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

	public String getProduct_name() {
		return product_name;
	}

	public String getPrice() {
		return price;
	}

	public String getIntro() {
		return intro;
	}

	public String getImg() {
		return img;
	}

	public String getRoomsize() {
		return roomsize;
	}

	public String getBedsize() {
		return bedsize;
	}
}
