/*
 * Shows one web page in a WebView under a back button; the title and the address come from the
 * "title" and "url" intent extras.
 */
package com.dorsavik.highzou;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvarex.slideback.SlidingActivity;

/**
 * 网页: shows the page of the "url" extra under the "title" extra.
 */
public class WebActivity extends SlidingActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.imageBack).setOnClickListener(this);
		WebView web = (WebView) findViewById(R.id.webviewID);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered, so any click here closes the screen.
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen rather than stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
