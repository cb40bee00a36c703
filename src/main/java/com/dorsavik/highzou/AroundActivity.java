/*
 * Shows a paged list of nearby guide entries fetched from a remote endpoint, and opens
 * GuideDetailActivity with the id of the tapped entry. loadData fetches a page behind a progress
 * dialog and is used for the first load and for every pull-to-refresh. onRefresh first clears the
 * list and resets page_offset to 0. onLoadMore advances page_offset by page_size and calls
 * loadMoreData, which appends rows and rolls the offset back on failure. Both callbacks append to
 * the same dataList that listAdapter shows, and load-more is switched on only after a page comes
 * back full.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.adapter.HomeAroundListAdapter;
import com.telvarex.bean.HomeAroundBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.custom.XListView.IXListViewListener;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.RemoteDataHandler.Callback;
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

public class AroundActivity extends SlidingActivity implements OnClickListener, IXListViewListener {
	
	/**
	 * Rows gathered across all pages; the adapter is handed this same list, so clearing or
	 * appending to it and then notifying the adapter updates the view.
	 */
	private ArrayList<HomeAroundBean> dataList;
	private HomeAroundListAdapter listAdapter;
	private Handler mHandler;
	private MyApplication myApplication;
	
	private XListView list;
	
	private ImageView back,share;
	private TextView title;
	
	private ProgressDialog dialog;
	
	private int page_size=10;
	/**
	 * Offset sent with the next request; it is 0 after a refresh and grows by page_size per
	 * load-more, so after two load-mores it is 20.
	 */
	private int page_offset=0;
	
	private String current_city_id="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_around_view);
		myApplication = (MyApplication) getApplicationContext();
		initView();
	}
	
	@Override
	public void onDestroy() {
		// Removing all callbacks drops any pending 500 ms refresh or load-more runnable, so
		// neither fires after the activity is destroyed.
		dialog.dismiss();
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
	private void initView()
	{
		back=(ImageView)findViewById(R.id.imageBack);
		title=(TextView)findViewById(R.id.title);

		list = (XListView)findViewById(R.id.list_view);
		
		dialog=new ProgressDialog(this);
		
		title.setText("周边自驾");
		
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeAroundBean bean = (HomeAroundBean)list.getItemAtPosition(position);
				if(bean!=null){
					Intent intent = new Intent(AroundActivity.this,GuideDetailActivity.class);
					intent.putExtra("id", bean.getId());
					IntentUtils.getInstance().startActivity(AroundActivity.this, intent);
				}
			}
    	});
		
		// Pull-to-refresh works from the start, but load-more stays off until loadData receives a
		// full page.
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
		
		mHandler = new Handler();
		
		dataList = new ArrayList<HomeAroundBean>();
		
		listAdapter = new HomeAroundListAdapter(this);
		
		back.setOnClickListener(this);
		
		loadData();
		
	}
	
	/**
	 * 下拉刷新数据
	 */
	private void loadData(){
		
		// After initView has run, list is already set, so this block only re-creates the list view
		// reference, the row list and the adapter when list is null.
		if(list == null){
			list = (XListView)findViewById(R.id.list_view);
			dataList = new ArrayList<HomeAroundBean>();
			listAdapter = new HomeAroundListAdapter(this);
		}
		dialog.setMessage("加载中...");
		dialog.show();
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("size",String.valueOf(page_size));
		params.put("offset",String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		
		String url = "http://api.example:7084/index.php?r=guide/nearguide";
		RemoteDataHandler.asyncPostDataString(url, params, new Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				// Cancelling the dialog and stopping the refresh header before checking the code
				// ends the spinner even when the request fails.
				dialog.cancel();
				list.stopRefresh();
				if(data.getCode()==200)
				{	
					list.setRefreshTime(getTime());
					String json=data.getJson();
					try {
						JSONObject jsonObj=new JSONObject(json);
						if(!jsonObj.isNull("data")){
							String arr_str=jsonObj.getString("data");
							// A "data" value of exactly "[]" leaves the list and the load-more
							// state unchanged.
							if(!arr_str.equals("[]")){
								ArrayList<HomeAroundBean> dataList1=HomeAroundBean.newInstanceList(arr_str);
								dataList.addAll(dataList1);    
								// The adapter is attached again on each successful load, and
								// setData passes it the shared dataList.
								list.setAdapter(listAdapter);
								listAdapter.setData(dataList);
								listAdapter.notifyDataSetChanged();
								// A full page means more rows may exist: with page_size 10, ten
								// rows enable load-more and seven leave it off.
								if(dataList1.size()==page_size){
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
	 * 加载更多
	 */
	private void loadMoreData(){
		// No progress dialog here; the list footer shows progress, and onLoadMore has already
		// advanced page_offset before this request.
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("size",String.valueOf(page_size));
		params.put("offset",String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		
		String url = "http://api.example:7084/index.php?r=guide/nearguide";
		RemoteDataHandler.asyncPostDataString(url, params, new Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode()==200)
				{	
					String json=data.getJson();
					try {
						JSONObject jsonObj=new JSONObject(json);
						if(!jsonObj.isNull("data")){
							String arr_str=jsonObj.getString("data");
							if(!arr_str.equals("[]")){
								ArrayList<HomeAroundBean> dataList1=HomeAroundBean.newInstanceList(arr_str);
								dataList.addAll(dataList1);
								listAdapter.notifyDataSetChanged();
								// A full page keeps paging on; a shorter page is the last one, so
								// load-more is disabled and the footer stopped.
								if(dataList1.size()==page_size){
									list.setPullLoadEnable(true);
				    				list.setAutoLoadEnable(true);
				    			}else{
				    				list.setPullLoadEnable(false);
				    				list.stopLoadMore();
				    			}
							}else{
								// An empty array also means no more pages, so both manual and
								// automatic load-more are switched off.
								list.stopLoadMore();
								list.setPullLoadEnable(false);
			    				list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Undoing the advance lets the next load-more request the same page again:
						// offset 20 drops back to 10, and the next onLoadMore sends 20 again.
						page_offset-=page_size;
						list.stopLoadMore();
					}
				}else{
					// Same rollback for a non-200 response code.
					page_offset-=page_size;
					list.stopLoadMore();
				}
			}
		});
	}
	
	//获得时间
	private String getTime(){
		// Formats the current time as month-day hour:minute for the refresh header label.
		SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		Date date=new Date();
		return format.format(date);
	}

	@Override
	public void onRefresh() {
		// After a 500 ms delay the list is cleared and the offset reset before loadData appends,
		// so a refresh replaces the rows instead of duplicating them.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataList.clear();
				page_offset=0;
				loadData();
				
			}
		}, 500);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset is advanced before the request, which is why the failure branches of
				// loadMoreData subtract page_size.
				page_offset+=page_size;
				loadMoreData();
			}
		}, 500);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        	break;
		}
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
        // Back finishes with the same left slide transition as the back image in onClick; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
