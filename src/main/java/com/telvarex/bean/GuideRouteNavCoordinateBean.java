/*
 * Pairs a day index with a coordinate string for route navigation, one bean per object in a JSON
 * array, kept in array order. The coordinate is stored as raw text; nothing here splits it into
 * numbers.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideRouteNavCoordinateBean {
	private String day_index;
	private String coorinate;

	public GuideRouteNavCoordinateBean() {
		super();
	}

	public GuideRouteNavCoordinateBean(String day_index, String coorinate) {
		super();
		this.day_index = day_index;
		this.coorinate = coorinate;
	}
	
	public static ArrayList<GuideRouteNavCoordinateBean> newInstanceList(
			String jsonDatas) {
		GuideRouteNavCoordinateBean listsBean = null;
		ArrayList<GuideRouteNavCoordinateBean> arr_list = new ArrayList<GuideRouteNavCoordinateBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr == null ? 0 : arr.length();
			// A non-object element throws and stops the loop. Beans already added are returned and
			// the rest are dropped.
			for (int i = 0; i < size; i++) {
				JSONObject obj = arr.getJSONObject(i);
				String day_index = obj.optString(Attr.DAY_INDEX);
				String coorinate = obj.optString(Attr.COORDINATE);

				listsBean = new GuideRouteNavCoordinateBean(day_index, coorinate);
				arr_list.add(listsBean);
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

	public void setCoorinate(String coorinate) {
		this.coorinate = coorinate;
	}

	public String getCoorinate() {
		return coorinate;
	}

	public static class Attr {
		public static final String COORDINATE = "coordinate";
		/**
		 * GuideRouteNavDayBean reads its day index under the same "dayindex" key, so both classes
		 * hold that value in the same String form.
		 */
		public static final String DAY_INDEX = "dayindex";

	}
}
