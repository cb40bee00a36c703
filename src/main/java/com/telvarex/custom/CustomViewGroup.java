package com.telvarex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of square cells of the width set with setWidth, filled row by row with as many
 * cells per row as fit.
 */
public class CustomViewGroup extends ViewGroup {
	private int cell;

	public CustomViewGroup(Context context) {
		super(context);
	}

	public CustomViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWidth(int cell) {
		this.cell = cell;
		requestLayout();
	}

	private int columns(int width) {
		return cell <= 0 ? 1 : Math.max(1, width / cell);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		int cols = columns(width);
		int rows = (getChildCount() + cols - 1) / cols;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = (i % cols) * cell;
			int y = (i / cols) * cell;
			child.layout(x, y, x + cell, y + cell);
		}
	}
}
