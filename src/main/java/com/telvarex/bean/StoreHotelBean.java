/*
 * Holds one lodging list item, including three amenity flags, and parses a JSON array of lodging
 * objects into beans whose fields are raw strings.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住宿列表项（book/innlist 的 innlist）
 */
public class StoreHotelBean {
	private String id;
	private String shop_id;
	private String img;
	private String store_name;
	private String price;
	/**
	 * Kept as received from the "sort" key; no ordering is applied to the list here.
	 */
	private String sort;
	private String addr;
	/**
	 * The three amenity flags stay as the strings sent by the server, so callers must compare them
	 * against the server's values rather than treat them as booleans.
	 */
	private String is_wifi;
	private String is_parking;
	private String is_meal;

	/**
	 * Reads each element in order into a new bean, and optString makes missing keys "". On a
	 * JSONException the loop stops and the partial list is returned.
	 */
	public static ArrayList<StoreHotelBean> newInstanceList(String jsonDatas) {
		ArrayList<StoreHotelBean> list = new ArrayList<StoreHotelBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// The default constructor leaves every field null until the assignments below run.
				StoreHotelBean bean = new StoreHotelBean();
				bean.id = obj.optString("inn_id");
				bean.shop_id = obj.optString("shopinn_id");
				bean.img = obj.optString("imgsource");
				bean.store_name = obj.optString("innname");
				bean.price = obj.optString("price");
				bean.sort = obj.optString("sort");
				bean.addr = obj.optString("addr");
				bean.is_wifi = obj.optString("haswifi");
				bean.is_parking = obj.optString("hasparking");
				bean.is_meal = obj.optString("hasmeal");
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

	public String getStore_name() {
		return store_name;
	}

	public String getPrice() {
		return price;
	}

	public String getSort() {
		return sort;
	}

	public String getAddr() {
		return addr;
	}

	public String getIs_wifi() {
		return is_wifi;
	}

	public String getIs_parking() {
		return is_parking;
	}

	public String getIs_meal() {
		return is_meal;
	}
}
