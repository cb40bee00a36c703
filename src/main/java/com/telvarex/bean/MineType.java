/*
 * Holds one menu row as a name resource id, an icon resource id and an optional right-hand text.
 */
package com.telvarex.bean;

/**
 * 列表菜单的一项：名称(字符串资源)、图标、右侧文字
 */
public class MineType {
	/**
	 * This is an int resource id, not text, so it must be resolved through resources before
	 * display.
	 */
	private int name;
	private int img;
	private String rightText;

	public MineType(int name, int img, String rightText) {
		this.name = name;
		this.img = img;
		this.rightText = rightText;
	}

	public int getName() {
		return name;
	}

	public int getImg() {
		return img;
	}

	public String getRightText() {
		return rightText;
	}
}
