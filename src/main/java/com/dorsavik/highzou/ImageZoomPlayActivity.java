/*
 * Full-screen picture pager. onCreate builds one zoomable page per path from the extras, each page
 * with its own GestureDetector. It hands the pages to SlidePageAdapter and opens at the requested
 * index. The counter label shows the current position out of the total and follows page changes.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvarex.common.SystemHelper;
import com.telvarex.sidebanner.SlidePageAdapter;

import java.util.ArrayList;

/**
 * 图片浏览：extras img (one path or comma-separated paths), position (index as text), img_host_url
 * (prefix, with or without a trailing "/"). A pager of the pictures from position; a double tap
 * zooms a picture in or out, a tap closes the screen.
 */
public class ImageZoomPlayActivity extends Activity {
	private ViewPager vp;
	private TextView count;
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_play_view);
		vp = (ViewPager) findViewById(R.id.vp);
		count = (TextView) findViewById(R.id.count);

		String host = getIntent().getStringExtra("img_host_url");
		if (host == null) {
			host = "";
		}
		// One trailing slash is removed here, and leading slashes are stripped from each path
		// below, so exactly one "/" joins them: host "h/" with path "/p.jpg" gives "h/p.jpg".
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		String img = getIntent().getStringExtra("img");
		final String[] paths = img == null ? new String[0] : img.split(",");
		for (String path : paths) {
			View page = getLayoutInflater().inflate(R.layout.zoom_image_layout, null);
			final ImageView image = (ImageView) page.findViewById(R.id.zoom_image_view);
			String url = path.startsWith("http") ? path : host + "/" + path.replaceFirst("^/+", "");
			ImageLoader.getInstance().displayImage(url, image, SystemHelper.getDisplayImageOptions());
			final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true from onDown lets the detector receive the rest of the gesture
					// and report taps.
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					finish();
					overridePendingTransition(0, 0);
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Any scale above 1 goes back to 1; otherwise the picture doubles.
					float scale = image.getScaleX() > 1f ? 1f : 2f;
					image.setScaleX(scale);
					image.setScaleY(scale);
					return true;
				}
			});
			image.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			pages.add(page);
		}
		SlidePageAdapter adapter = new SlidePageAdapter(this);
		adapter.setImageSource(pages);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				count.setText((position + 1) + "/" + paths.length);
			}
		});
		int position = 0;
		try {
			// A missing extra makes parseInt(null) throw NumberFormatException, which is caught
			// like unparsable text. Out-of-range indexes also fall back to the first page, so "7"
			// with 5 paths shows "1/5".
			position = Integer.parseInt(getIntent().getStringExtra("position"));
		} catch (NumberFormatException e) {
			position = 0;
		}
		if (position < 0 || position >= paths.length) {
			position = 0;
		}
		vp.setCurrentItem(position);
		// The label is set directly because selecting the start page does not always reach the
		// page listener.
		count.setText((position + 1) + "/" + paths.length);
	}
}
