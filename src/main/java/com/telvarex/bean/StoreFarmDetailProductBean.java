/*
 * Holds one product of a shop together with its shop id, and parses a JSON array of product
 * objects into a list of these serializable beans. All values are kept as the raw strings from the
 * JSON.
 */
package com.telvarex.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农庄、美食、景点的商品（book/farmresort 等的 product），价格单位为分，imgs 为逗号分隔的图片路径
 */
public class StoreFarmDetailProductBean implements Serializable {
	/**
	 * Fixed version for serialized copies; update it when changing fields if old copies must be
	 * rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String shop_id;
	private String product_name;
	private String price;
	private String intro;
	/**
	 * Holds the comma-separated image list unsplit, so callers take the first entry or split it
	 * themselves.
	 */
	private String imgs;

	public StoreFarmDetailProductBean(String id, String shop_id, String product_name, String price, String intro,
			String imgs) {
		this.id = id;
		this.shop_id = shop_id;
		this.product_name = product_name;
		this.price = price;
		this.intro = intro;
		this.imgs = imgs;
	}

	/** 农庄商品 */
	public static ArrayList<StoreFarmDetailProductBean> newInstanceList(String jsonDatas) {
		// One bean per element, in array order. A JSONException on bad input stops parsing and
		// returns what was built so far; an unparseable string gives an empty list.
		ArrayList<StoreFarmDetailProductBean> list = new ArrayList<StoreFarmDetailProductBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// The server keys map to constructor arguments by position: id, shop id, name,
				// price, intro, then images, so reordering arguments silently swaps fields.
				list.add(new StoreFarmDetailProductBean(obj.optString("productfarmresort_id"),
						obj.optString("shopfarmresort_id"), obj.optString("productname"), obj.optString("price"),
						obj.optString("productintro"), obj.optString("imgs")));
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

	public String getImgs() {
		return imgs;
	}
}
