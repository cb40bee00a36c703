package com.telvarex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsavik.highzou.R;

/**
 * A ScrollView around one content view (setView) with pull-down-to-refresh above it and
 * pull-up or tap-to-load-more below it. Reports every scroll change to a ScrollViewListener.
 */
public class XScrollView extends ScrollView {
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXScrollViewListener mListener;
	private ScrollViewListener mScrollViewListener;
	private float mLastY = -1;

	private LinearLayout mLayout;
	private LinearLayout mContentLayout;

	private View mHeader;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;

	private View mFooter;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mPullLoading = false;

	public interface IXScrollViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface ScrollViewListener {
		void onScrollChanged(XScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	public XScrollView(Context context) {
		this(context, null);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mLayout = (LinearLayout) inflater.inflate(R.layout.vw_xscrollview_layout, this, false);
		mContentLayout = (LinearLayout) mLayout.findViewById(R.id.content_layout);

		LinearLayout headerLayout = (LinearLayout) mLayout.findViewById(R.id.header_layout);
		mHeader = inflater.inflate(R.layout.vw_header, headerLayout, false);
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerLayout.addView(mHeader);
		mHeaderContent = mHeader.findViewById(R.id.header_content);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.header_arrow);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.header_hint_time);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout footerLayout = (LinearLayout) mLayout.findViewById(R.id.footer_layout);
		mFooter = inflater.inflate(R.layout.vw_footer, footerLayout, false);
		footerLayout.addView(mFooter);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.footer_hint_text);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		addView(mLayout);
	}

	public void setView(View content) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(content);
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		mListener = listener;
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Also ends a load in progress: callers set it again once more data has come in. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
		}
		setHeaderHeight(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean isBottom() {
		return getScrollY() + getHeight() >= mLayout.getHeight();
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_loading);
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooter.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooter.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooter.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getScrollY() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && isBottom()
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				setFooterMargin(getFooterMargin() - (int) (deltaY / OFFSET_RADIO));
				setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
				startRefresh();
			}
			setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			setFooterMargin(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		if (mEnableAutoLoad && isBottom()) {
			startLoadMore();
		}
	}
}
