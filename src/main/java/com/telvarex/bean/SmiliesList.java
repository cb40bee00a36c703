package com.telvarex.bean;

/**
 * 表情: its text (e.g. "[可爱]") and its drawable.
 */
public class SmiliesList {

	private String name;
	private int path;

	public SmiliesList(String name, int path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public int getPath() {
		return path;
	}
}
