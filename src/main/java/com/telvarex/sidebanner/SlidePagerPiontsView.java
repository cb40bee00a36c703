/*
 * Shows a horizontal row of point images for a pager. setPoints rebuilds the row with count points
 * and remembers both drawables. setSelectPoint then marks one point.
 */
package com.telvarex.sidebanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page points; the selected one shows the selected drawable.
 */
public class SlidePagerPiontsView extends LinearLayout {
	private int normalRes;
	private int selectRes;

	public SlidePagerPiontsView(Context context) {
		super(context);
	}

	public SlidePagerPiontsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows count points, the first one selected. */
	public void setPoints(int count, int normalRes, int selectRes) {
		this.normalRes = normalRes;
		this.selectRes = selectRes;
		removeAllViews();
		// Converts 3 dp of margin on each side to px; at density 2 that is 6 px, so neighbouring
		// points sit 12 px apart.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(point, lp);
		}
		setSelectPoint(count, 0);
	}

	public void setSelectPoint(int count, int position) {
		// Also stops at the child count, so a count larger than the row is harmless; a position
		// outside the row leaves every point normal.
		for (int i = 0; i < count && i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? selectRes : normalRes);
		}
	}
}
