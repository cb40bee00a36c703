/*
 * Shows a paged, pull-to-refresh list of long-holiday guides for the city held by the application
 * object, and opens a guide's detail screen when a row is tapped. loadData fetches the first page
 * behind a progress dialog and binds the adapter, while loadMoreData appends later pages; both
 * post size, offset and cityid to the same endpoint. page_offset is shared state: onRefresh resets
 * it to zero after clearing dataList, and onLoadMore advances it by page_size before the request.
 * Load-more is switched on only while the last page came back full. Both callbacks run through
 * mHandler after a 500 ms delay.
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

import com.telvarex.adapter.HomeAroundListAdapter;
import com.telvarex.bean.HomeAroundBean;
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

public class HolidayActivity extends SlidingActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView list;
	private ImageView share;
	private ImageView back;
	private TextView title;
	private Handler mHandler;
	private HomeAroundListAdapter listAdapter;
	private ArrayList<HomeAroundBean> dataList;
	private MyApplication myApplication;
	private ProgressDialog dialog;
	/**
	 * Page length sent as size. It is also compared with each reply's item count to decide whether
	 * more pages may exist.
	 */
	private int page_size = 10;
	/**
	 * Offset of the next page to request. It moves in steps of page_size, for example 0, 10, 20.
	 */
	private int page_offset = 0;
	private String current_city_id = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_around_view);
		myApplication = (MyApplication) getApplicationContext();
		initView();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Drops any refresh or load-more runnable still waiting out its 500 ms delay, so none of
		// them runs after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void initView(){
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);	
		list = (XListView) findViewById(R.id.list_view);	
		dialog=new ProgressDialog(this);
		
		title.setText("长假旅行");
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
				// getItemAtPosition may return null, and such taps are ignored.
				HomeAroundBean item = (HomeAroundBean) list.getItemAtPosition(i);
				if(item != null){
					Intent intent = new Intent(HolidayActivity.this,GuideDetailActivity.class);
		            intent.putExtra("id", item.getId());	            
		            IntentUtils.getInstance().startActivity(HolidayActivity.this, intent);
				}
			}
		});
		
		list.setPullRefreshEnable(true);
		// Load-more stays off until the first page shows whether a full page came back.
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);	
		mHandler = new Handler();
		dataList = new ArrayList<HomeAroundBean>();
		listAdapter = new HomeAroundListAdapter(this);
		
		back.setOnClickListener(this);
		
		loadData();		
	}
	
	
	private void loadData(){
		// If the view fields are null, the list view, data list and adapter are recreated, and the
		// application object is fetched again, before the request is built.
		if(list == null){
			list = (XListView) findViewById(R.id.list_view);	
			dataList = new ArrayList<HomeAroundBean>();
			listAdapter = new HomeAroundListAdapter(this);
		}
		if(myApplication == null){
			myApplication = (MyApplication) getApplicationContext();
		}
		
		dialog.setMessage("加载中...");
		dialog.show();		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());	
		
		String url = "http://info.guide.example:7084/index.php?r=guide/longguide";
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData responseData) {
				dialog.cancel();
				// The refresh animation is stopped on every reply, whether or not it succeeded.
				list.stopRefresh();
				if(responseData.getCode()==200){
					String json = responseData.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						// A missing or null data key leaves the list as it is.
						if(!jsonObj.isNull("data")){
							list.stopRefresh();
							list.setRefreshTime(getTime());								
							String arr_str = jsonObj.getString("data");
							// The data value is compared as text, so an empty JSON array reads as
							// "[]". In that case load-more is turned off and the list is left
							// untouched.
							if(!arr_str.equals("[]")){
								ArrayList<HomeAroundBean> newItems = HomeAroundBean.newInstanceList(arr_str);
								dataList.addAll(newItems);
								// The adapter is attached on each first-page load and given the
								// whole dataList. onRefresh has already cleared that list, so a
								// refresh replaces the rows rather than appending to them.
								list.setAdapter(listAdapter);
								listAdapter.setData(dataList);
								listAdapter.notifyDataSetChanged();
								
								// A full page suggests there are more rows. With page_size 10, a
								// reply of 10 items enables load-more, while a reply of 7 items
								// marks the end and disables it.
								if(newItems.size() == page_size){
									list.setPullLoadEnable(true);
									list.setAutoLoadEnable(true);
								}else{
									list.setPullLoadEnable(false);
									list.setAutoLoadEnable(false);
								}
							}else{
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void loadMoreData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		String url = "http://info.guide.example:7084/index.php?r=guide/longguide";
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData responseData) {
				
				// Only here is a failed page undone. The offset moves back, for example from 20 to
				// 10, so the next load-more asks for the same page again.
				if(responseData.getCode()==200){		
					String json = responseData.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						if(!jsonObj.isNull("data")){								
							String arr_str = jsonObj.getString("data");
							// New rows are appended to dataList, which the adapter already holds,
							// so notifying the adapter is enough without setting its data again.
							if(!arr_str.equals("[]")){
								ArrayList<HomeAroundBean> newItems = HomeAroundBean.newInstanceList(arr_str);
								dataList.addAll(newItems);
								listAdapter.notifyDataSetChanged();
								
								if(newItems.size() == page_size){
									list.setPullLoadEnable(true);
									list.setAutoLoadEnable(true);
								}else{
									list.stopLoadMore();
									list.setPullLoadEnable(false);
									list.setAutoLoadEnable(false);
								}
							}else{
								list.stopLoadMore();
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					page_offset = page_offset - page_size;
					list.stopLoadMore();
				}
			}
		});
	}
	
	private String getTime() {
		// Formats the current time as month-day plus a 24-hour hour:minute, for the list's
		// last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return format.format(new Date());
	}
	
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Clearing the list and resetting the offset to zero makes loadData start again
				// from the first page.
				dataList.clear();
				page_offset = 0;
				loadData();
			}
		}, 500);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The offset is advanced before the request is sent; loadMoreData undoes this only
				// on a non-200 reply.
				page_offset = page_offset + page_size;
				loadMoreData();
			}
		}, 500);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
			break;		
		default:
			break;
		}
	}
	
	/**
	 * Same back-key handling as the back button: finish with the left slide animation and return
	 * false. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return flag;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
}
