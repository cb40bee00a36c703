/*
 * Pages through a caller-supplied list of ImageView objects and uses each view itself as the page
 * key: instantiateItem attaches the view at a position and destroyItem detaches it again.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager over a list of image views (sight and activity pictures); each page is the view itself.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();

	public ImageViewPagerAdapter(Context context) {
	}

	public void setImageSource(ArrayList<ImageView> imageSource) {
		this.imageSource = imageSource;
	}

	@Override
	public int getCount() {
		return imageSource.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the very view it added, so key and page are
		// one object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before the same position
		// is instantiated again.
		ImageView v = imageSource.get(position);
		container.addView(v);
		return v;
	}
}
