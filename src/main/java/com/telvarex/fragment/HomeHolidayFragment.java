/*
 * Shows a paged list of guide entries for the current city, fetched from a remote endpoint ten
 * rows at a time. The first load is lazy: it starts only when the fragment is both started and
 * visible to the user. onStart and setUserVisibleHint each record one half of that condition, then
 * call viewDidAppear, which runs loadData for the first page. Pull-to-refresh and load-more
 * callbacks from the list come back through onRefresh and onLoadMore on a delayed Handler.
 * dataList holds every loaded page and page_offset tracks the page being requested, so the two
 * must be reset together before a reload.
 */
package com.telvarex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvarex.adapter.HomeAroundListAdapter;
import com.telvarex.bean.HomeAroundBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.GuideActivity;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHolidayFragment extends Fragment implements XListView.IXListViewListener {
	
	private View view;
	/**
	 * Set only when a 200 response carries a non-null "data" field, so a failed request lets the
	 * next start or visibility change try again.
	 */
	private boolean isLoaded = false;
	private ProgressDialog dialog;
	private XListView list;
	private HomeAroundListAdapter listAdapter;
	private ArrayList<HomeAroundBean> dataList;
	
	/**
	 * Rows requested per call; a reply with exactly this many rows is taken to mean more may
	 * follow.
	 */
	private int page_size = 10;
	/**
	 * Start offset of the page being requested; load-more advances it by page_size and refresh
	 * resets it to zero.
	 */
	private int page_offset = 0;
	
	private MyApplication myApplication;
	private Handler mHandler;
	
	private Boolean isStarted = false;
	private Boolean isVisible = false;
	
	@Override
	public void setArguments(Bundle args) {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		isStarted = true;
		
		// Visibility may have been set before the fragment started, so the load condition is
		// checked here as well as in setUserVisibleHint.
		if (this.isVisible && isStarted && !isLoaded) {
			this.viewDidAppear();
		}
	}
	
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    
	    this.isVisible = isVisibleToUser;
	    
	    if (isStarted && this.isVisible && !isLoaded) {
	    	// loadData and the row click handler both read myApplication, so it is looked up from
	    	// the activity before the first load.
	    	if (this.myApplication == null) {
				this.myApplication = (MyApplication) getActivity().getApplicationContext();
			}
	    	
	    	this.viewDidAppear();
    	}
	}
	
	public void viewDidAppear() {
		loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops pending refresh or load-more runnables so they do not run after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		
		// The view, list, dialog, handler and adapter are built once and kept across onCreateView
		// calls, so loaded rows survive view recreation.
		if (view == null) {
			view = inflater.inflate(R.layout.home_around_view, container, false);
			
			dialog = new ProgressDialog(getActivity());
			
			list = (XListView) view.findViewById(R.id.list_view);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HomeAroundBean bean = (HomeAroundBean) list.getItemAtPosition(position);
					
					// Without a login key no detail screen opens; a guide overlay is shown
					// instead, and only while GuideActivity holds a context.
					if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")) {
						if (GuideActivity.context != null){
							GuideActivity.showOverlay();
						}
					} else {
						if (bean != null) {
							Intent intent = new Intent(getActivity(), GuideDetailActivity.class);
							intent.putExtra("id", bean.getId());
							IntentUtils.getInstance().startActivity(getActivity(), intent);
						}
					}
				}
			});
			list.setPullRefreshEnable(true);
			// Load-more stays off until a first full page has arrived.
			list.setPullLoadEnable(false);
			list.setAutoLoadEnable(false);
			list.setXListViewListener(this);
			
			mHandler = new Handler();
			
			dataList = new ArrayList<HomeAroundBean>();
			listAdapter = new HomeAroundListAdapter(getActivity());
		}
	    
	    // The cached view is reused, so detach it from its previous parent first
	    ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
	    return view;
	}
	
	private void loadData() {
		if (list == null) {
			list = (XListView) view.findViewById(R.id.list_view);
			
			dataList = new ArrayList<HomeAroundBean>();
			listAdapter = new HomeAroundListAdapter(getActivity());
		}
		
		if (this.myApplication == null) {
			this.myApplication = (MyApplication) getActivity().getApplicationContext();
		}
		
		dialog.setMessage("加载中...");
		dialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		
		String url = "http://info.service.example:7084/index.php?r=guide/longguide";
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The dialog is cancelled and the refresh indicator stopped at the start of the
				// callback, whatever the response code.
				dialog.cancel();
				list.stopRefresh();
				
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						final JSONObject jsonObj = new JSONObject(json);
						
						if (!jsonObj.isNull("data")) {
							isLoaded = true;
							
							list.stopRefresh();
			                list.setRefreshTime(getTime());
							
							String arr_str = jsonObj.getString("data");
							if (!arr_str.equals("[]")) {
								ArrayList<HomeAroundBean> dataList1 = HomeAroundBean.newInstanceList(arr_str);
								dataList.addAll(dataList1);
								
								list.setAdapter(listAdapter);
								listAdapter.setData(dataList);
								listAdapter.notifyDataSetChanged();
								
								// With page_size 10, a reply of 10 rows enables load-more; a reply
								// of 7 means the end was reached, so load-more is disabled.
								if (dataList1.size() == page_size) {
									list.setPullLoadEnable(true);
									list.setAutoLoadEnable(true);
								} else {
									list.setPullLoadEnable(false);
									list.setAutoLoadEnable(false);
								}
							} else {
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (data.getCode() == 408) {
					Toast.makeText(myApplication, "连接超时，请重试！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(myApplication, "请求失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	private void loadMoreData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
				
		String url = "http://info.service.example:7084/index.php?r=guide/longguide";
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						
						if (!jsonObj.isNull("data")) {
							String arr_str = jsonObj.getString("data");
							if (!arr_str.equals("[]")) {
								ArrayList<HomeAroundBean> dataList1 = HomeAroundBean.newInstanceList(arr_str);
								dataList.addAll(dataList1);
								
								listAdapter.notifyDataSetChanged();
								
								if (dataList1.size() == page_size) {
									list.setPullLoadEnable(true);
									list.setAutoLoadEnable(true);
								} else {
									list.stopLoadMore();
									list.setPullLoadEnable(false);
									list.setAutoLoadEnable(false);
								}
							} else {
								list.stopLoadMore();
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure the offset is rolled back, for example from 20 to 10, so the next
					// load-more requests the same page again instead of skipping it.
					page_offset -= page_size;
					list.stopLoadMore();
					Toast.makeText(myApplication, "请求失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private String getTime() {
        // Formats the current time as month-day and hour:minute for the list's last-refreshed
        // label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
	
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// loadData appends to dataList, so the rows are cleared and the offset reset
				// first; otherwise the refreshed rows would follow the old ones.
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
				// Each load-more moves to the next page, so offsets run 0, 10, 20 with page_size
				// 10.
				page_offset += page_size;
                loadMoreData();
			}
		}, 500);
	}

}
