package com.telvarex.custom;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorsavik.highzou.R;

/**
 * Banner pager: a caller-set height, one dot per page (the current one focused) and, when
 * auto play is on, a move to the next page (wrapping to the first) every duration ms.
 */
public class MyViewPager extends ViewPager {
	private int pagerCount;
	private ArrayList<View> fots = new ArrayList<View>();
	private int duration = 5000;
	private boolean isAutoPlay;

	private final Runnable showNext = new Runnable() {
		@Override
		public void run() {
			if (pagerCount > 1) {
				setCurrentItem((getCurrentItem() + 1) % pagerCount);
			}
			postDelayed(this, duration);
		}
	};

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < fots.size(); i++) {
					fots.get(i).setBackgroundResource(
							i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
				}
			}
		});
	}

	public void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setPagerCount(int count) {
		pagerCount = count;
	}

	public void setFots(ArrayList<View> fots) {
		this.fots = fots;
	}

	public void setAutoSlideDuration(int duration) {
		this.duration = duration;
	}

	public void setIsAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
		if (isAutoPlay) {
			startPlay();
		} else {
			stopPlay();
		}
	}

	public void startPlay() {
		removeCallbacks(showNext);
		if (isAutoPlay) {
			postDelayed(showNext, duration);
		}
	}

	public void stopPlay() {
		removeCallbacks(showNext);
	}
}
