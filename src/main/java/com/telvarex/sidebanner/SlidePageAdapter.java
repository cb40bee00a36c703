/*
 * Serves a caller's list of ready-made views as ViewPager pages. instantiateItem adds the view at
 * the given position to the container and returns that same view as the page key. isViewFromObject
 * matches pages by identity, and destroyItem removes the view again.
 */
package com.telvarex.sidebanner;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager over a caller-supplied list of views; each page is the view itself.
 */
public class SlidePageAdapter extends PagerAdapter {
	private ArrayList<View> imageSource = new ArrayList<View>();
	private Context context;

	public SlidePageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list change the pages.
	 */
	public void setImageSource(ArrayList<View> views) {
		this.imageSource = views;
	}

	@Override
	public int getCount() {
		return imageSource.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = imageSource.get(position);
		container.addView(v);
		return v;
	}
}
