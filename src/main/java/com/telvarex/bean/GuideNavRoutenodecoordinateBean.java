/*
 * Pairs a route day id with a node string, parsed from a JSON array in which each object carries
 * both. Each element becomes one bean, in array order.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideNavRoutenodecoordinateBean {
	private String day_id;
	private String node;

	public GuideNavRoutenodecoordinateBean() {
		super();
	}

	public GuideNavRoutenodecoordinateBean(String day_id, String node) {
		super();
		this.day_id = day_id;
		this.node = node;
	}
	
	public static ArrayList<GuideNavRoutenodecoordinateBean> newInstanceList(
			String jsonDatas) {
		GuideNavRoutenodecoordinateBean listsBean = null;
		ArrayList<GuideNavRoutenodecoordinateBean> arr_list = new ArrayList<GuideNavRoutenodecoordinateBean>();
		try {
			// A non-array input or a non-object element throws JSONException. The catch prints it
			// and returns whatever beans were added before that point.
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = arr.getJSONObject(i);
				String node = obj.optString(Attr.NODE);
				String id = obj.optString(Attr.DAY_ID);

				listsBean = new GuideNavRoutenodecoordinateBean(id, node);
				arr_list.add(listsBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	public void setDay_id(String day_id) { 
		this.day_id = day_id;
	}

	public String getDay_id() {
		return day_id;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getNode() {
		return node;
	}

	public static class Attr {
		public static final String NODE = "node";
		/**
		 * The key is lower-case "routeday_id", and JSON keys are case-sensitive.
		 * GuideRouteNavDayBean reads its day id under "RouteDay_id".
		 */
		public static final String DAY_ID = "routeday_id";

	}
}
