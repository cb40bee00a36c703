/*
 * Turns a JSON array of image records into beans, each holding one full image URL. The URL is
 * built by putting a fixed media-server prefix in front of the record's relative path, one bean
 * per element in array order.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideAllImagesBean {
	private String img;

	public GuideAllImagesBean() {
		super();
	}

	public GuideAllImagesBean(String img) {
		super();
		this.img = img;
	}
	public static ArrayList<GuideAllImagesBean> newInstanceList(String jsonDatas) {
		GuideAllImagesBean imgBean = null;
		ArrayList<GuideAllImagesBean> arr_list = new ArrayList<GuideAllImagesBean>();
		try {
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = arr.getJSONObject(i);
				// optString does not throw on a missing key, so such a record still yields a bean
				// whose URL is the prefix alone. A path "a/b.jpg" becomes the prefix followed by
				// "a/b.jpg".
				String img="http://media.example:7081/"+obj.optString(Attr.IMG_URL);
				imgBean=new GuideAllImagesBean(img);
				arr_list.add(imgBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}
	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public static class Attr {
		public static final String IMG_URL = "imgsource";
		
	}
}
