/*
 * Maps each JSON object of an array to a day index and day id pair, one bean per element in array
 * order. Values stay Strings exactly as optString returns them.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideRouteNavDayBean {
	private String day_index;
	private String day_id;

	public GuideRouteNavDayBean() {
		super();
	}

	public GuideRouteNavDayBean(String day_index, String day_id) {
		super();
		this.day_index = day_index;
		this.day_id = day_id;
	}
	
	public static ArrayList<GuideRouteNavDayBean> newInstanceList(
			String jsonDatas) {
		GuideRouteNavDayBean routeListBean = null;
		ArrayList<GuideRouteNavDayBean> arr_list = new ArrayList<GuideRouteNavDayBean>();
		try {
			// Input that does not parse as an array yields an empty list. A non-object element
			// ends parsing early, returning the beans built so far.
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = arr.getJSONObject(i);
				String day_index = obj.optString(Attr.DAY_INDEX);
				String day_id = obj.optString(Attr.DAY_ID);

				routeListBean = new GuideRouteNavDayBean(day_index, day_id);
				arr_list.add(routeListBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	public void setDay_index(String day_index) {
		this.day_index = day_index;
	}

	public String getDay_index() {
		return day_index;
	}

	public void setDay_id(String day_id) {
		this.day_id = day_id;
	}

	public String getDay_id() {
		return day_id;
	}

	public static class Attr {
		public static final String DAY_INDEX = "dayindex";
		/**
		 * The mixed-case "RouteDay_id" must match the server key exactly, since lookups are
		 * case-sensitive. GuideNavRoutenodecoordinateBean uses lower-case "routeday_id" for its
		 * day id.
		 */
		public static final String DAY_ID = "RouteDay_id";

	}
}
