/*
 * Describes one guide card in a list, with all values kept as Strings: cover image URL, guide id,
 * tags, title and subtitle, day count, route range, and comment, favorite and view counts.
 * newInstanceList walks a JSON array and reads each object with the keys in Attr. It prefixes the
 * cover path with a fixed media-server address to form a full URL, then adds one bean per element
 * in array order. Getters and setters mirror the fields one to one, except that tags is exposed as
 * getTag and setTag.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAroundBean {
	private String image;
	private String id;
	private String tags;
	private String title;
	private String subtitle;

	private String day;
	private String routeday;
	private String route;
	private String comment;
	private String collect_count;
	private String viewcount;

	public HomeAroundBean() {
		super();
	}

	/**
	 * The parameter order (image, id, tags, title, day, route, comment, routeday, collect_count,
	 * subtitle, viewcount) differs from the field declaration order. All are Strings, so a swap
	 * compiles and silently mislabels data.
	 */
	public HomeAroundBean(String image, String id, String tags, String title, 
			String day,String route,String comment,String routeday,
			String collect_count,String subtitle,String viewcount) {
		super();
		this.image = image;
		this.id = id;
		this.tags = tags;
		this.title = title;
		this.day=day;
		this.route=route;
		this.comment=comment;
		this.routeday=routeday;
		this.collect_count=collect_count;
		this.subtitle=subtitle;
		this.viewcount=viewcount;
	}

	public static ArrayList<HomeAroundBean> newInstanceList(String jsonDatas) {
		HomeAroundBean aroundBean = null;
		ArrayList<HomeAroundBean> arr_list = new ArrayList<HomeAroundBean>();
		try {
			// A non-array input throws here, and the method returns the empty list. A later
			// non-object element stops the loop but keeps the beans already added.
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = arr.getJSONObject(i);
				// If coverimg is missing, optString does not throw, and the bean's image is the
				// bare prefix.
				String image = "http://media.example:7081/"
						+ obj.optString(Attr.IMAGE);

				String id = obj.optString(Attr.ID);
				String tags = obj.optString(Attr.TAG);
				String title = obj.optString(Attr.TITLE);

				String day = obj.optString(Attr.DAY);
				String route = obj.optString(Attr.ROUTE);
				String comment = obj.optString(Attr.COMMENT);
		
				String routeday = obj.optString(Attr.ROUTEDAY);
				String collect_count = obj.optString(Attr.COLLECT_COUNT);
				String subtitle = obj.optString(Attr.SUBTITLE);
				String viewcount = obj.optString(Attr.VIEWCOUNT);

				aroundBean = new HomeAroundBean(image, id, tags, title, day,
						route, comment, routeday, collect_count, subtitle,
						viewcount);
				arr_list.add(aroundBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}

	
	public void setViewcount(String viewcount) {
		this.viewcount = viewcount;
	}

	public String getViewcount() {
		return viewcount;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}

	public String getCollect_count() {
		return collect_count;
	}

	public void setRouteday(String routeday) {
		this.routeday = routeday;
	}

	public String getRouteday() {
		return routeday;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getRoute() {
		return route;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDay() {
		return day;
	}

	/**
	 * Named for a single tag, but it reads and writes the tags field, whatever that field holds.
	 */
	public void setTag(String tag) {
		this.tags = tag;
	}

	public String getTag() {
		return tags;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public static class Attr {
		public static final String IMAGE = "coverimg";
		public static final String ID = "guide_id";
		public static final String TAG = "tags";
		public static final String TITLE = "title";
		
		public static final String DAY = "days";
		public static final String ROUTE = "routerange";
		public static final String COMMENT = "commentcount";
		
		public static final String ROUTEDAY = "routeday";
		public static final String COLLECT_COUNT = "favoritecount";
		public static final String SUBTITLE = "subtitle";
		public static final String VIEWCOUNT = "viewcount";
	}
}
