package com.telvarex.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A ViewPager whose height is set in pixels by the caller.
 */
public class MyViewPager2 extends ViewPager {

	public MyViewPager2(Context context) {
		super(context);
	}

	public MyViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}
}
