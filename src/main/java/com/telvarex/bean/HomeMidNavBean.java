package com.telvarex.bean;

/**
 * 首页中部导航的一项(HomeMidNavAdapter): id, name, description and an icon resource.
 */
public class HomeMidNavBean {
	private String id;
	private String name;
	private String des;
	private int img;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public int getImg() {
		return img;
	}
}
