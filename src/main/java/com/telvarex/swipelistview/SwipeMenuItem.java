/*
 * Plain data for one swipe-menu button, written through setters and read through getters with no
 * checks. It holds a title with its size and colour, an icon resource id, a background drawable
 * and a width in px.
 */
package com.telvarex.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: width in px, background, optional title and icon.
 */
public class SwipeMenuItem {
	private String title;
	private int titleSize;
	private int titleColor;
	/**
	 * Stays 0 until setIcon is called.
	 */
	private int icon;
	private Drawable background;
	private int width;

	/**
	 * The context is not kept; every field stays null or 0 until its setter is called.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
