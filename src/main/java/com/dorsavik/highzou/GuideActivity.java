/*
 * Tabbed guide screen: three radio tabs sit above a ViewPager of three fragments, and the radio
 * listener and onPageSelected keep the two in step. The current instance is published in the
 * static context, so fragment code can call showOverlay without holding the activity. The overlay
 * contains a login prompt whose buttons hide it and open login or registration. A tap anywhere
 * else on the overlay only hides it.
 */
package com.dorsavik.highzou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvarex.adapter.PageFragmentAdapter;
import com.telvarex.fragment.HomeAroundFragment;
import com.telvarex.fragment.HomeHolidayFragment;
import com.telvarex.fragment.HomeNearFragment;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边游: tabs of nearby self-drive guides, long-holiday guides and the map of nearby sights. The
 * guide lists call showOverlay() when a logged-out user opens a guide: an overlay that leads to the
 * login screen.
 */
public class GuideActivity extends SlidingActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so
	 * destroying an older screen does not clear a newer one.
	 */
	public static GuideActivity context;
	private FrameLayout overlay;
	private RadioGroup rgChannel;
	private ViewPager viewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_view);
		context = this;
		((TextView) findViewById(R.id.title)).setText(R.string.nav_tour);
		findViewById(R.id.sub_btn).setVisibility(View.GONE);
		findViewById(R.id.imageBack).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);

		overlay = (FrameLayout) findViewById(R.id.overlay);
		overlay.addView(getLayoutInflater().inflate(R.layout.login_view_overlay, overlay, false));
		overlay.setOnClickListener(this);
		overlay.findViewById(R.id.login).setOnClickListener(this);
		overlay.findViewById(R.id.register).setOnClickListener(this);

		String[] names = { "周边自驾", "长假旅行", "附近景点" };
		rgChannel = (RadioGroup) findViewById(R.id.rgChannel);
		for (int i = 0; i < names.length; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.home_tab_item, null);
			// Button ids 0, 1 and 2 equal the page indexes, which lets the checked-change listener
			// pass checkedId straight to setCurrentItem.
			rb.setId(i);
			rb.setText(names[i]);
			// Width 0 with weight 1 gives the three tabs equal shares of the row.
			rgChannel.addView(rb, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		fragmentList.add(new HomeAroundFragment());
		fragmentList.add(new HomeHolidayFragment());
		fragmentList.add(new HomeNearFragment());
		viewPager = (ViewPager) findViewById(R.id.vpNewsList);
		viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(this);
		rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewPager.setCurrentItem(checkedId);
			}
		});
		// Checking tab 0 fires the listener once, which selects page 0 so both controls agree from
		// the start.
		rgChannel.check(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context == this) {
			context = null;
		}
	}

	/** 未登录：显示登录提示 */
	public static void showOverlay() {
		// Needs a live GuideActivity: context is null before the first onCreate and after the
		// instance that set it is destroyed.
		context.overlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.search:
			IntentUtils.getInstance().startActivity(this, new Intent(this, SearchActivity.class));
			break;
		case R.id.login:
			overlay.setVisibility(View.GONE);
			IntentUtils.getInstance().startActivity(this, new Intent(this, LoginActivity.class));
			break;
		case R.id.register:
			overlay.setVisibility(View.GONE);
			IntentUtils.getInstance().startActivity(this, new Intent(this, RegisterActivity.class));
			break;
		case R.id.overlay:
			overlay.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe checks the matching tab; that tab's listener then asks for the page that is
		// already shown.
		rgChannel.check(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
