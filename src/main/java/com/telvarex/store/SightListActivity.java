/*
 * Shows the sights of the current city in a list and opens a sight's detail screen on tap.
 * onCreate turns off pull-to-refresh and load-more, binds dataList to a SimpleAdapter and calls
 * loadData once. loadData posts city_id with a progress dialog showing. Its callback fills
 * dataList from the reply and notifies the adapter. The list and the empty view then swap
 * visibility depending on whether any rows arrived.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点列表（book/sightlist），点击进入景点的商品页
 */
public class SightListActivity extends SlidingActivity implements View.OnClickListener {
	private MyApplication myApplication;
	private ProgressDialog dialog;
	private XListView listView;
	private RelativeLayout empty;
	private SimpleAdapter adapter;
	/**
	 * The adapter holds this same list, so rows appended here show after notifyDataSetChanged; the
	 * shown code only ever appends.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_list);
		myApplication = (MyApplication) getApplicationContext();
		((TextView) findViewById(R.id.title)).setText("景点");
		ImageView back = (ImageView) findViewById(R.id.imageBack);
		listView = (XListView) findViewById(R.id.list_view);
		empty = (RelativeLayout) findViewById(R.id.empty);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		// Each row map also carries sight_id, which the adapter does not show but the click
		// handler passes on.
		adapter = new SimpleAdapter(this, dataList, R.layout.store_product_list_item,
				new String[] { "sightname", "addr" }, new int[] { R.id.product_name, R.id.addr });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) listView.getItemAtPosition(position);
				Intent intent = new Intent(SightListActivity.this, SightDetailActivity.class);
				// The detail screen receives the sight's id as the "id" extra, as a string.
				intent.putExtra("id", item.get("sight_id"));
				IntentUtils.getInstance().startActivity(SightListActivity.this, intent);
			}
		});
		back.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		loadData();
	}

	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// cityId is read from the application object each time the list loads.
		params.put("city_id", myApplication.cityId);
		RemoteDataHandler.asyncPostDataString("http://info.store.example:7084/index.php?r=book/sightlist", params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// The dialog closes on every reply; any code other than 200, such as 408
						// for a timeout, leaves the list and views unchanged.
						dialog.cancel();
						if (data.getCode() != 200) {
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(data.getJson());
							// The server's own status.code must be the string "0"; any other value
							// returns without touching the list or the views.
							if (!jsonObj.getJSONObject("status").getString("code").equals("0")) {
								return;
							}
							JSONArray arr = jsonObj.getJSONObject("data").getJSONArray("sightlist");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								HashMap<String, String> item = new HashMap<String, String>();
								// optString gives an empty string for a missing field, so a sight
								// with no addr still gets a row.
								item.put("sight_id", obj.optString("sight_id"));
								item.put("sightname", obj.optString("sightname"));
								item.put("addr", obj.optString("addr"));
								dataList.add(item);
							}
							// Visibility is set only after a full successful parse; with no
							// sights, the empty view shows in place of the list.
							listView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
							empty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A malformed reply is only printed, and the adapter is not notified
							// of any rows added before the bad entry.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageBack) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back itself so the screen closes with the slide-left transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
