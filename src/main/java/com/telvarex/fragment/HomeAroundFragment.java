/*
 * Lists nearby guides for the current city in pages, loading the first page as soon as the view is
 * first created. A tap on a row opens the guide's detail screen only when a login key is present.
 * Otherwise it asks the hosting activity to show its login overlay. Refresh clears the list and
 * reloads from offset 0. Load-more moves the offset forward and appends results, stepping back
 * when a request fails.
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
import com.telvarex.myinterface.GuideShowLoginLayout;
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

public class HomeAroundFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private XListView list;
	private HomeAroundListAdapter listAdapter;
	private ArrayList<HomeAroundBean> dataList;
	private Handler mHandler;
	private boolean isLoaded = false;
	private MyApplication myApplication;
	private ProgressDialog dialog;

	private GuideShowLoginLayout showLoginLayout;
	private GuideActivity context;
	private int page_size = 10;
	/**
	 * The number of items to skip. It grows by page_size for each load-more, goes back on failure,
	 * and returns to 0 on refresh.
	 */
	private int page_offset = 0;
	private String current_city_id = "";
	private boolean isVisible = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// On first creation this fetches the application object, wires the list and starts the
		// first load straight away, with no check on visibility.
		if(view == null){
			myApplication = (MyApplication)getActivity().getApplicationContext();
			view = inflater.inflate(R.layout.home_around_view, container, false);
			list = (XListView) view.findViewById(R.id.list_view);
			dialog = new ProgressDialog(getActivity());
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HomeAroundBean bean = (HomeAroundBean) list.getItemAtPosition(position);
					// Opening details needs a login key that is both non-null and non-empty.
					if(null != myApplication.getLoginKey() && !myApplication.getLoginKey().equals("")){
						if(bean != null){
							Intent intent = new Intent(getActivity(), GuideDetailActivity.class);
							intent.putExtra("id",bean.getId());
							IntentUtils.getInstance().startActivity(getActivity(), intent);
						}
					}else{
						// Not logged in: show the login overlay
						if(GuideActivity.context != null)
							GuideActivity.showOverlay();
					}
				}
			});
			list.setPullRefreshEnable(true);
			list.setPullLoadEnable(false);
			list.setAutoLoadEnable(false);
			list.setXListViewListener(this);
			mHandler = new Handler();

			dataList = new ArrayList<HomeAroundBean>();
			listAdapter = new HomeAroundListAdapter(getActivity());
			loadData();
		}
		// The view is kept across recreations, so it is removed from its old parent before it is
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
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
		// Removes pending delayed refresh or load-more runnables so they cannot run after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void setLoginViewClick(GuideShowLoginLayout clickListener) {
		showLoginLayout = clickListener;
	}

	private void loadData() {
		// Rebuilds the list fields if they are missing. This still needs the view to be inflated
		// already.
		if(list == null){
			list = (XListView) view.findViewById(R.id.list_view);
			dataList = new ArrayList<HomeAroundBean>();
			listAdapter = new HomeAroundListAdapter(getActivity());
		}
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		// This endpoint expects the key cityid, not city_id.
		params.put("cityid",myApplication.getCityId());
		String url = "http://info.travel.example:7084/index.php?r=guide/nearguide";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						// The dialog and the refresh header stop on every reply before the code is
						// checked.
						dialog.cancel();
						list.stopRefresh();
						if (data.getCode() == 200) {
							list.setRefreshTime(getTime());
							// Load-more is turned off on each successful reply and turned back on
							// below only when a full page came back.
							list.setPullLoadEnable(false);
							list.setAutoLoadEnable(false);
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								if (!jsonObj.isNull("data")) {
									isLoaded = true;
									// Here the data field is itself the JSON array of guides, not
									// an object that wraps it.
									String sub_j = jsonObj.getString("data");
									if (!sub_j.equals("[]")) {
										ArrayList<HomeAroundBean> dataList_tmp = HomeAroundBean.newInstanceList(sub_j);
										// loadData never clears the list itself. onRefresh clears
										// it first, so calling loadData on its own adds to the
										// rows already there.
										dataList.addAll(dataList_tmp);
										list.setAdapter(listAdapter);
										listAdapter.setData(dataList);
										listAdapter.notifyDataSetChanged();
										if (dataList_tmp.size() == page_size) {
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(data.getCode() == 408){
							Toast.makeText(myApplication, "连接超时，请重试！", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(myApplication, "请求失败，请重试！", Toast.LENGTH_LONG).show();
						}


					}
				});
	}

	private void loadMoreData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid",myApplication.getCityId());
		String url = "http://info.travel.example:7084/index.php?r=guide/nearguide";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						// Failures here show nothing; the footer stops loading and the offset steps back.
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								if (!jsonObj.isNull("data")) {
									isLoaded = true;
									String sub_j = jsonObj.getString("data");
									if (!sub_j.equals("[]")) {
										ArrayList<HomeAroundBean> dataList_tmp = HomeAroundBean.newInstanceList(sub_j);
										dataList.addAll(dataList_tmp);
										listAdapter.notifyDataSetChanged();
										if (dataList_tmp.size() == page_size) {
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										} else {
											list.setPullLoadEnable(false);
											// A short page ends paging. Only pull-load is turned
											// off here, and the footer is stopped.
											list.stopLoadMore();
										}
									} else {
										list.stopLoadMore();
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								list.stopLoadMore();
								// Example: a load-more at offset 20 that fails to parse moves the
								// offset back to 10, so the next load-more asks for 20 again.
								page_offset -= page_size;
							}
						} else {
							page_offset -= page_size;
							list.stopLoadMore();
						}


					}
				});
	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The list and offset are reset here, before loadData, because loadData only
				// appends.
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
				// The offset moves forward before the request is sent, and the failure paths in
				// loadMoreData undo this step.
				page_offset += page_size;
				loadMoreData();

			}
		}, 500);
	}

}
