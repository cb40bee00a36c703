/*
 * Holds one named stop with its longitude and latitude, and parses a JSON array of stop objects
 * into a list of these beans using the key names in Attr.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stop of a route day on the route map: its name and position (strings, as they come).
 */
public class GuideRouteNavNameBean {
	private String name;
	/**
	 * Longitude and latitude stay as the raw strings from the JSON, so callers must parse them
	 * before using them as numbers; a missing key leaves "".
	 */
	private String lon;
	private String lat;

	public GuideRouteNavNameBean(String name, String lon, String lat) {
		this.name = name;
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * Elements are read in array order. A parse error stops the loop and returns what was built so
	 * far, which is an empty list if the whole string is not a JSON array.
	 */
	public static ArrayList<GuideRouteNavNameBean> newInstanceList(String jsonDatas) {
		ArrayList<GuideRouteNavNameBean> arr_list = new ArrayList<GuideRouteNavNameBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				arr_list.add(new GuideRouteNavNameBean(obj.optString(Attr.NAME), obj.optString(Attr.LON), obj.optString(Attr.LAT)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	public String getName() {
		return name;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * Holds the JSON key names the parser reads, so a renamed server field only needs changing
	 * here.
	 */
	public static class Attr {
		public static final String NAME = "nodename";
		public static final String LON = "longitude";
		public static final String LAT = "latitude";
	}
}
