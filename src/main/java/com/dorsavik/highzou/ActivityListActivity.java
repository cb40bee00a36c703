/*
 * Shows a paged list of activities fetched from a remote endpoint for the city held by
 * MyApplication, and opens a web page for a tapped item. initView wires the XListView and starts
 * loadData. loadData posts size and offset parameters and attaches the adapter to the accumulated
 * list on success. Pull-to-refresh clears the list and reloads from offset 0. Load-more advances
 * page_offset by page_size and appends through loadMoreData; both paths run from runnables posted
 * on mHandler with a 500 ms delay.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.adapter.ActivityListAdapter;
import com.telvarex.bean.ActivityListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListActivity extends SlidingActivity implements View.OnClickListener,XListView.IXListViewListener {

	private ImageView back,share;
	/**
	 * Items requested per call; a response with exactly this many items is taken as a sign that
	 * another page may follow.
	 */
	private int page_size=10;
	/**
	 * Offset of the page to request: 0 after a refresh and raised by page_size on each load-more
	 * (0, 10, 20), then lowered again when a load-more request fails.
	 */
	private int page_offset=0;
	private TextView title;
	private String current_city_id = "";
	private XListView list;
	/**
	 * Accumulates every loaded page; the adapter is handed this same list, so clearing or
	 * appending here changes what is shown after notifyDataSetChanged.
	 */
	private ArrayList<ActivityListBean> dataList;
	private MyApplication myApplication;
	private ActivityListAdapter listAdapter;
	private ProgressDialog dialog;
	private Handler mHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hot_activity_view);
		myApplication = (MyApplication) getApplicationContext();

		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any refresh or load-more runnable still waiting out its 500 ms delay, so none runs
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		back = (ImageView) this.findViewById(R.id.imageBack);
		title = (TextView) this.findViewById(R.id.title);
		list = (XListView) this.findViewById(R.id.list_view);
		dialog = new ProgressDialog(this);
		title.setText("热门活动");
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				ActivityListBean bean = (ActivityListBean) list.getItemAtPosition(position);
				// A null item opens nothing.
				if (bean != null){
					Intent intent = new Intent(ActivityListActivity.this, ActivityWebActivity.class);
					intent.putExtra("id", bean.getId());
					IntentUtils.getInstance().startActivity(ActivityListActivity.this, intent);
				}

			}
		});

		list.setPullRefreshEnable(true);
		// Loading more starts off; it is switched on only once a full first page arrives.
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
		mHandler = new Handler();
		dataList = new ArrayList<ActivityListBean>();
		listAdapter = new ActivityListAdapter(this);

		back.setOnClickListener(this);
		loadData();
	}


	/**
	 * Loads the page at page_offset behind a progress dialog; used both at start and on refresh,
	 * and re-attaches the adapter on each success.
	 */
	private void loadData() {
		if (list == null) {
			list = (XListView) this.findViewById(R.id.list_view);
			dataList = new ArrayList<ActivityListBean>();
			listAdapter = new ActivityListAdapter(this);
		}

		dialog.setMessage("加载中...");
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size",String.valueOf(page_size));
		params.put("offset",String.valueOf(page_offset));
		params.put("cityid",myApplication.getCityId());

		String url = "http://info.example:7084/index.php?r=gotour/list";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// The dialog is cancelled and the refresh stopped whatever the code.
						dialog.cancel();
						list.stopRefresh();
						if (data.getCode() == 200) {
							list.setRefreshTime(getTime());
							String json = data.getJson();

							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								if (!jsonObj.isNull("data")) {
									String arr_str = jsonObj.getString("data");
									// An empty array adds no rows and leaves the load-more
									// settings as they were.
									if(!arr_str.equals("[]")){
										ArrayList<ActivityListBean> dataList1 = ActivityListBean.newInstanceList(arr_str);
										dataList.addAll(dataList1);
										list.setAdapter(listAdapter);
										listAdapter.setData(dataList);
										listAdapter.notifyDataSetChanged();
										// Only a full page enables load-more; for example, 7 items
										// with page_size 10 means there is no next page, so
										// load-more stays off.
										if(dataList1.size() == page_size){
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										}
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
	 * Appends the page at page_offset without a dialog; onLoadMore has already advanced the offset
	 * before this runs.
	 */
	private void loadMoreData() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size",String.valueOf(page_size));
		params.put("offset",String.valueOf(page_offset));
		params.put("cityid",myApplication.getCityId());

		String url = "http://info.example:7084/index.php?r=gotour/list";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) {

							String json = data.getJson();

							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								if (!jsonObj.isNull("data")) {
									String arr_str = jsonObj.getString("data");
									if(!arr_str.equals("[]")){
										ArrayList<ActivityListBean> dataList1 = ActivityListBean.newInstanceList(arr_str);
										dataList.addAll(dataList1);
										listAdapter.notifyDataSetChanged();
										// A short page ends paging, and an empty page below also
										// turns auto-load off.
										if(dataList1.size() == page_size){
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										}else {
											list.setPullLoadEnable(false);
											list.stopLoadMore();
										}
									}else {
										list.stopLoadMore();
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								list.stopLoadMore();
							}
						} else {
							// Undoes the advance made in onLoadMore so the same page is requested
							// next time, for example 20 back to 10.
							page_offset-=page_size;
							list.stopLoadMore();
						}
					}
				});


	}


	/**
	 * Current time as month-day hour:minute, shown as the last refresh time.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing before loadData makes the first page replace the old rows instead of
				// being appended to them.
				dataList.clear();
				page_offset = 0;
				loadData();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The offset moves before the request, and loadMoreData rolls it back on a non-200
				// code.
				page_offset+=page_size;
				loadMoreData();
			}
		}, 500);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// The back key behaves like the back image, with the same slide-out animation, and
			// returns false instead of passing the event on.
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
