/*
 * Shows a list of places for one category, fetched page by page from a remote endpoint, and opens
 * a detail screen when a row is tapped. onCreate picks the endpoint and title from the "type"
 * value, binds the list to an adapter fed from dataList, and calls loadData for the first page.
 * XListView callbacks drive the rest: onRefresh empties dataList and reloads, and onLoadMore
 * advances page_size and page_offset before getMore appends the next page. Load-more stays enabled
 * only while the running total in dataList equals page_size.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.StoreFarmListAdapter;
import com.telvarex.bean.StoreFarmBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmListActivity extends SlidingActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	private XListView listView;
	private ArrayList<StoreFarmBean> dataList;
	private StoreFarmListAdapter adapter;
	
	/**
	 * Category key read in onCreate and saved in onSaveInstanceState, so a recreated activity
	 * picks the same endpoint.
	 */
	private String type = "";
	private String url = "";
	/**
	 * Holds the count of items expected so far, not the size of one request; onLoadMore raises it
	 * by 10 each time.
	 */
	private int page_size = 10;
	private int page_offset = 0;
	private Handler mHandler;

	private MyApplication myApplication;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private RelativeLayout empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_list);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A fresh start reads the category from the launching intent, and a recreated activity
		// reads the copy stored by onSaveInstanceState.
		if(savedInstanceState == null){
			type = getIntent().getStringExtra("type");
		}else {
			type = savedInstanceState.getString("type");
		}
		
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		listView = (XListView) findViewById(R.id.list_view);
		empty = (RelativeLayout) findViewById(R.id.empty);
		// Pull refresh and load-more start switched off, and the first successful response decides
		// whether load-more is turned on.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		dialog = new ProgressDialog(this);
		mHandler = new Handler();
		// A type other than the four known keys gets the same endpoint and title as "hotel".
		if(type.equals("hotel")){
			url = "http://info.store.example:7084/index.php?r=book/innlist";
			title.setText("美食");
		}else if(type.equals("restaurant")){
			url = "http://info.store.example:7084/index.php?r=book/restaurantlist";
			title.setText("饭店");
		}else if(type.equals("sight")){
			url = "http://info.store.example:7084/index.php?r=book/sightlist";
			title.setText("景点");
		}else if(type.equals("farm")){
			url = "http://info.store.example:7084/index.php?r=book/farmresortlist";
			title.setText("农庄");
		}else{
			url = "http://info.store.example:7084/index.php?r=book/innlist";
			title.setText("美食");
		}
		
		dataList = new ArrayList<StoreFarmBean>();
		adapter = new StoreFarmListAdapter(this);
		listView.setAdapter(adapter);
		// Both responses add to dataList and then call notifyDataSetChanged on this adapter to
		// redraw the rows.
		adapter.setData(dataList);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped bean is taken from the list view itself, and its id and shop_id are
				// passed to FarmDetailActivity.
				StoreFarmBean bean = (StoreFarmBean) listView.getItemAtPosition(position);
				Intent intent = new Intent(FarmListActivity.this,FarmDetailActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("shop_id", bean.getShop_id());
				IntentUtils.getInstance().startActivity(FarmListActivity.this, intent);
			}
		});
		
		back.setOnClickListener(this);

		// Fetches the first page once the views, adapter and url are all set up.
		loadData();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("type", type);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Fetches the first page for the current city and sends only city_id. A 200 reply with status
	 * code "0" and a non-empty "farmresortlist" is appended to dataList and the list is shown. An
	 * empty array or a JSON error hides the list and shows the empty view. Any other HTTP or
	 * status code leaves the screen unchanged apart from closing the dialog.
	 */
	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", myApplication.cityId);
		
		
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// The dialog is dismissed for every response.
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								String code = jsonObj.getJSONObject("status")
										.getString("code");
								if (code.equals("0")) {
									// The refresh label is updated only after a successful status
									// code.
									listView.setRefreshTime(getTime());
									JSONObject dataObj = jsonObj
											.getJSONObject("data");
									String farmList = dataObj
											.getString("farmresortlist");
									// The list is checked as raw text, so only the exact string
									// "[]" counts as empty.
									if (!farmList.equals("[]")) {
										listView.setVisibility(View.VISIBLE);
										empty.setVisibility(View.GONE);
										ArrayList<StoreFarmBean> newList = StoreFarmBean
												.newInstanceList(farmList);
										dataList.addAll(newList);
										if (dataList.size() > 0
												&& dataList != null) {
											listView.stopLoadMore();
											// A full page means more items may follow
											if (dataList.size() == page_size) {
												listView.setPullLoadEnable(true);
												listView.setAutoLoadEnable(true);
											} else {
												listView.setPullLoadEnable(false);
												listView.setAutoLoadEnable(false);
											}
											adapter.notifyDataSetChanged();
										}
									}else{
										listView.setVisibility(View.GONE);
										empty.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								listView.setVisibility(View.GONE);
								empty.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}
	
	/**
	 * Requests the next slice and appends it to dataList. For example, after the first onLoadMore,
	 * page_size 20 and page_offset 10 send size=10 and offset=10. Unlike loadData, a JSON error
	 * here keeps the current list visible.
	 */
	private void getMore(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", myApplication.cityId);
		params.put("size", String.valueOf(page_size - page_offset));
		params.put("offset", String.valueOf(page_offset));
		
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						// Called before the response code is checked, so the load-more footer
						// resets even when the request fails.
						listView.stopLoadMore();
						if (data.getCode() == 200) {
							String json = data.getJson();
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								String code = jsonObj.getJSONObject("status")
										.getString("code");
								if (code.equals("0")) {
									JSONObject dataObj = jsonObj
											.getJSONObject("data");
									String farmList = dataObj
											.getString("farmresortlist");
									// An empty page leaves the list as it was and turns load-more
									// off.
									if(!farmList.equals("[]")){
										ArrayList<StoreFarmBean> newList = StoreFarmBean
												.newInstanceList(farmList);
										dataList.addAll(newList);
										if (dataList.size() > 0
												&& dataList != null) {
											// Uses the same rule as loadData: load-more stays on
											// only when the total received matches the expected
											// count.
											if (dataList.size() == page_size) {
												listView.setPullLoadEnable(true);
												listView.setAutoLoadEnable(true);
											} else {
												listView.setPullLoadEnable(false);
												listView.setAutoLoadEnable(false);
											}
											adapter.notifyDataSetChanged();
										}
									} else {
										listView.setPullLoadEnable(false);
										listView.setAutoLoadEnable(false);
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds the month-day hour:minute text shown as the list's last refresh time.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// The one-second delay runs on the main thread through mHandler, so the body can change
		// views and shared fields directly. Clearing dataList first makes the reloaded page
		// replace the rows instead of adding to them.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataList.clear();
				page_offset = 0;
				loadData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page_size grows with each load and is compared against the running total in
				// dataList, so it means "items expected so far". For example, after a first page
				// of 10 this call expects a total of 20 and sends size=10, offset=10; if 10 more
				// arrive, 20 == 20 and loading stays enabled.
				page_size += 10;
				page_offset += 10;
				getMore();
			}
		}, 1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				// Plays the same left-slide animation pair as the back key in onKeyDown.
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the slide animation and returns false. Other
		// keys go to the superclass and return its result.
		boolean returned = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		} else {
			returned = super.onKeyDown(keyCode, event);
		}
		return returned;
	}
}
