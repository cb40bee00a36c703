/*
 * Holds one order row and parses a JSON array of order objects into serializable beans. Each field
 * is copied as a raw string, and the shop type key is stored under the name type.
 */
package com.telvarex.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单（mobileuser/*orderlist 的 data）；order_id 即订单号，type 为店铺类型 shoptype，totalfee 单位为分
 */
public class StoreOrderBean implements Serializable {
	/**
	 * Version of the serialized form; change it only together with the field layout.
	 */
	private static final long serialVersionUID = 1L;
	private String order_id;
	private String type;
	/**
	 * Comes from "productcount" as a string; callers must parse it before using it as a number.
	 */
	private String count;
	private String totalfee;
	private String shop_id;
	private String product_name;
	private String product_id;

	/**
	 * Orders are added in array order, and missing keys give "". A JSONException, from a malformed
	 * string or a non-object element, ends parsing, and the partial list is returned.
	 */
	public static ArrayList<StoreOrderBean> newInstanceList(String jsonDatas) {
		ArrayList<StoreOrderBean> list = new ArrayList<StoreOrderBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				StoreOrderBean bean = new StoreOrderBean();
				bean.order_id = obj.optString("order_id");
				// Stored as type although the key is "shoptype", so code that branches on shop
				// type reads getType().
				bean.type = obj.optString("shoptype");
				bean.count = obj.optString("productcount");
				bean.totalfee = obj.optString("totalfee");
				bean.shop_id = obj.optString("shop_id");
				bean.product_name = obj.optString("productname");
				bean.product_id = obj.optString("product_id");
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getType() {
		return type;
	}

	public String getCount() {
		return count;
	}

	public String getTotalfee() {
		return totalfee;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_id() {
		return product_id;
	}
}
