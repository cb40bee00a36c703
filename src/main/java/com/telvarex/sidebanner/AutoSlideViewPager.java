package com.telvarex.sidebanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A banner pager for n pages padded to n+2 (a copy of the last page in front and of the first
 * one behind): it starts on the first real page, jumps from a copy to the real page when the
 * slide settles, moves on every duration ms while not touched, and reports real indexes 0..n-1
 * for the selected and the tapped page.
 */
public class AutoSlideViewPager extends ViewPager {
	private OnPageSlideSelected mListener;
	private int duration = 5000;
	private float downX, downY;
	private final int touchSlop;

	private final Runnable slide = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// From the copy of the first page, go on from the real first page.
				if (getCurrentItem() >= count - 1) {
					setCurrentItem(1, false);
				}
				setCurrentItem(getCurrentItem() + 1);
			}
			postDelayed(this, duration);
		}
	};

	public interface OnPageSlideSelected {
		public void onSlideSelected(int position);

		public void onClickSelected(int position);
	}

	public AutoSlideViewPager(Context context) {
		this(context, null);
	}

	public AutoSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mListener != null) {
					mListener.onSlideSelected(realIndex(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				int count = getAdapter() == null ? 0 : getAdapter().getCount();
				if (state != SCROLL_STATE_IDLE || count <= 1) {
					return;
				}
				if (getCurrentItem() == 0) {
					setCurrentItem(count - 2, false);
				} else if (getCurrentItem() == count - 1) {
					setCurrentItem(1, false);
				}
			}
		});
	}

	private int realIndex(int position) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (count <= 1) {
			return position;
		}
		int n = count - 2;
		return ((position - 1) % n + n) % n;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null && adapter.getCount() > 1) {
			setCurrentItem(1, false);
		}
	}

	public void setAutoSlideDuration(int duration) {
		this.duration = duration;
		removeCallbacks(slide);
		postDelayed(slide, duration);
	}

	public void setOnPageSlideSelected(OnPageSlideSelected listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			removeCallbacks(slide);
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& mListener != null) {
				mListener.onClickSelected(realIndex(getCurrentItem()));
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(slide);
			postDelayed(slide, duration);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
