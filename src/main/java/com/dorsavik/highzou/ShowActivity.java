/*
 * Intro pager of four full-screen images with a row of position dots; the button that enters the
 * main screen appears only on the last page. onCreate builds one ImageView and one dot for each
 * drawable, and selectPage keeps the dots and the button in step with the current page.
 */
package com.dorsavik.highzou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvarex.adapter.ViewPagerAdapter;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;

/**
 * 新版本第一次启动时的介绍页，最后一页进入主界面
 */
public class ShowActivity extends SlidingActivity {

	private static final int[] PAGES = { R.drawable.show1, R.drawable.show2, R.drawable.show3, R.drawable.show4 };
	private LinearLayout dot;
	private Button in_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.higo_show);
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		dot = (LinearLayout) findViewById(R.id.dot);
		in_main = (Button) findViewById(R.id.in_main);
		ArrayList<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < PAGES.length; i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageResource(PAGES[i]);
			views.add(img);
			View point = new View(this);
			// Each dot is 20 by 20 pixels with 8 pixels on each side. There is one dot per page,
			// so a dot's index equals its page index.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(8, 0, 8, 0);
			dot.addView(point, lp);
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter(this);
		adapter.setImageSource(views);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
		selectPage(0);
		in_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intro finishes after starting the main screen, so Back does not return to
				// it.
				startActivity(new Intent(ShowActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	private void selectPage(int position) {
		for (int i = 0; i < dot.getChildCount(); i++) {
			// The current page's dot is opaque white and the others are half-transparent black.
			dot.getChildAt(i).setBackgroundColor(i == position ? 0xffffffff : 0x80000000);
		}
		// With four pages, the button is visible only at position 3.
		in_main.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
