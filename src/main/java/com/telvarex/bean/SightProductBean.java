/*
 * Holds one purchasable product of a sight and parses a JSON array of product objects into these
 * beans using the keys in Attr. Every field is a raw string copied from the JSON. Because the bean
 * is Serializable, a whole product can be handed between screens as one extra.
 */
package com.telvarex.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ticket/product sold for a sight; prices in cents, as strings. Passed to the pay screen.
 */
public class SightProductBean implements Serializable {
	/**
	 * Must change if the serialized field set changes, or older serialized copies will fail to
	 * read.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String shop_id;
	private String product_name;
	/**
	 * Prices stay unparsed strings, so any arithmetic or formatting needs an explicit conversion,
	 * and an absent key gives "".
	 */
	private String price;
	private String originalprice;
	/**
	 * Holds the raw image value exactly as received; unlike the sight list bean, it is not split
	 * here.
	 */
	private String imgs;
	private String intro;

	public SightProductBean(String id, String shop_id, String product_name, String price, String originalprice,
			String imgs, String intro) {
		this.id = id;
		this.shop_id = shop_id;
		this.product_name = product_name;
		this.price = price;
		this.originalprice = originalprice;
		this.imgs = imgs;
		this.intro = intro;
	}

	/**
	 * Reads the elements in order, one bean each, with optString so a missing field becomes ""
	 * rather than failing. A JSONException, from bad JSON or a non-object element, is printed and
	 * stops the loop, and the beans built before it are returned.
	 */
	public static ArrayList<SightProductBean> newInstanceList(String jsonDatas) {
		ArrayList<SightProductBean> arr_list = new ArrayList<SightProductBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				arr_list.add(new SightProductBean(obj.optString(Attr.ID), obj.optString(Attr.SHOP_ID),
						obj.optString(Attr.PRODUCT_NAME), obj.optString(Attr.PRICE), obj.optString(Attr.ORIGINALPRICE),
						obj.optString(Attr.IMGS), obj.optString(Attr.INTRO)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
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

	public String getOriginalprice() {
		return originalprice;
	}

	public String getImgs() {
		return imgs;
	}

	public String getIntro() {
		return intro;
	}

	/**
	 * These are the server's field names. The constructor argument order differs from the JSON key
	 * order, so a new field must be added in both places consistently.
	 */
	public static class Attr {
		public static final String ID = "product_id";
		public static final String SHOP_ID = "shop_id";
		public static final String PRODUCT_NAME = "product_name";
		public static final String PRICE = "price";
		public static final String ORIGINALPRICE = "originalprice";
		public static final String IMGS = "imgs";
		public static final String INTRO = "intro";
	}
}
