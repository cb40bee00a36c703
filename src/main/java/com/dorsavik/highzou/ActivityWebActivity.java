/*
 * Detail screen for one bookable activity. onCreate wires the views and starts loadData, whose
 * asynchronous callback fills the title, price, stock and embedded page from the server answer.
 * The raw answer is kept in json and passed on unchanged by the buy button, so buying works only
 * after a successful load.
 */
package com.dorsavik.highzou;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.store.ActivityPayActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情: loads the activity of the "id" extra (gotour/gotourdetail), shows its page, price and
 * stock; 购买 hands the answer to ActivityPayActivity as "data".
 */
public class ActivityWebActivity extends SlidingActivity implements View.OnClickListener {
	private TextView title, price, storage;
	private WebView web;
	/**
	 * Stays null until a load returns status code "0"; onClick uses it as the readiness check for
	 * buying.
	 */
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		storage = (TextView) findViewById(R.id.storage);
		web = (WebView) findViewById(R.id.web);
		// Without a WebViewClient, links in the page would go to an external browser instead of
		// loading in this view.
		web.setWebViewClient(new WebViewClient());
		findViewById(R.id.imageBack).setOnClickListener(this);
		findViewById(R.id.buy).setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("producttour_id", getIntent().getStringExtra("id"));
		String url = "http://info.example:7084/index.php?r=gotour/gotourdetail";
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// Failure is handled at two levels: an HTTP code other than 200 gives the retry
				// toast, while a 200 with a non-"0" status shows the server's status_des.
				if (data.getCode() == 200) {
					try {
						JSONObject jsonObj = new JSONObject(data.getJson());
						JSONObject status = jsonObj.getJSONObject("status");
						if (status.getString("code").equals("0")) {
							json = data.getJson();
							JSONObject obj = jsonObj.getJSONObject("data").getJSONObject("gotour");
							title.setText(obj.optString("productname"));
							// The price is given in hundredths, so "1250" is shown as ￥12.50.
							price.setText("￥" + String.format("%.2f", Double.parseDouble(obj.optString("price")) / 100));
							storage.setText("剩余" + obj.optString("stock"));
							web.loadUrl(obj.optString("contenturl"));
						} else {
							Toast.makeText(ActivityWebActivity.this, status.getString("status_des"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ActivityWebActivity.this, "请求失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.buy:
			if (json != null) {
				Intent intent = new Intent(this, ActivityPayActivity.class);
				intent.putExtra("data", json);
				IntentUtils.getInstance().startActivity(this, intent);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for back; the screen closes here with the same left slide as
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
