/*
 * Shows a paged list of entries for the current city, fetched ten rows at a time, and sends sign
 * and unsign requests for single entries through isSign. A successful sign or unsign keeps each
 * entry's sign count and the application's getJianbanArr collection in step. Every onCreateView
 * call resets the offset, clears the rows and loads the first page. Pull-to-refresh and load-more
 * then come back through onRefresh and onLoadMore, which run after a short Handler delay. dataList
 * is shared by both loaders, isSign and the adapter, and page_offset must move with it. Tapping a
 * row opens a detail screen with that entry's id.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.telvarex.adapter.HomeLiftListAdapter;
import com.telvarex.bean.HomeLiftBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.LiftDetailActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeLiftFragment extends Fragment implements XListView.IXListViewListener {
	
	private View view, popupView;
	private PopupWindow mPopupWindow;
	/**
	 * Set by either loader when a 200 response has a non-null "data" field.
	 */
	private boolean isLoaded = false;
	private ProgressDialog dialog;
	private XListView list;
	private ListView lv;
	private HomeLiftListAdapter listAdapter;
	private ArrayList<HomeLiftBean> dataList;
	
	private int page_size = 10;
	private int page_offset = 0;
	
	private MyApplication myApplication;
	private Handler mHandler;
	
	private Boolean isStarted = false;
	private Boolean isVisible = false;
	private String current_city_id = "";
	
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
		
		// viewDidAppear has an empty body, so loading is started from onCreateView rather than
		// from this check.
		if (this.isVisible && isStarted && !isLoaded) {
			this.viewDidAppear();
		}
	}
	
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	}
	
	public void viewDidAppear() {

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
		
		// Removes delayed refresh or load-more runnables that are still pending.
		mHandler.removeCallbacksAndMessages(null);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		
		// Built once and reused across onCreateView calls. myApplication is taken here because
		// loadData reads the city id from it, and the adapter receives it along with this
		// fragment.
		if (view == null) {
			view = inflater.inflate(R.layout.home_lift_view, container, false);
		    
			list = (XListView) view.findViewById(R.id.list_view);
	    	list.setPullRefreshEnable(true);
			list.setPullLoadEnable(false);
			list.setAutoLoadEnable(false);
			list.setXListViewListener(this);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HomeLiftBean bean = (HomeLiftBean) list.getItemAtPosition(position);
					
					Intent intent = new Intent(getActivity(), LiftDetailActivity.class);
					intent.putExtra("id", bean.getId());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}
			});
			
	    	dialog = new ProgressDialog(getActivity());
	    	myApplication = ((MyApplication)getActivity().getApplicationContext());
	    	
	    	mHandler = new Handler();
	    	
		    dataList = new ArrayList<HomeLiftBean>();
		    listAdapter = new HomeLiftListAdapter(getActivity(), this, myApplication);
		}
	    
	    // The cached view is reused, so detach it from its previous parent first
	    ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
	    
	    // Runs on every onCreateView, including for the cached view, so returning to this fragment
	    // reloads from the first page rather than appending to the old rows.
	    page_offset = 0;
	    dataList.clear();
	    loadData();
	    
	    return view;
	}
	
	private void loadData() {
		// Rebuilds list state if the widgets were never set up; view itself must already exist,
		// since its lookup runs unchecked.
		if (list == null) {
			list = (XListView) view.findViewById(R.id.list_view);
	    	list.setPullRefreshEnable(true);
			list.setPullLoadEnable(false);
			list.setAutoLoadEnable(false);
			list.setXListViewListener(this);
			
		    dataList = new ArrayList<HomeLiftBean>();
		    listAdapter = new HomeLiftListAdapter(getActivity(), this, myApplication);
		}
		if (dialog == null) {
	    	dialog = new ProgressDialog(getActivity());
		}
		
		dialog.setMessage("加载中...");
		dialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		
		String url = "http://info.service.example:7084/index.php?r=jianban/jianbanlist";
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				list.stopRefresh();
				
				if (data.getCode() == 200) {
	                // The refresh time is updated for any 200 reply, before the body is parsed.
	                list.setRefreshTime(getTime());
					
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						
						if (!jsonObj.isNull("data")) {
							isLoaded = true;
							
							String arr_str = jsonObj.getString("data");
							if (!arr_str.equals("[]")) {
								
								ArrayList<HomeLiftBean> dataList1 = HomeLiftBean.newInstanceList(arr_str);
								dataList.addAll(dataList1);
								
								list.setAdapter(listAdapter);
								listAdapter.setData(dataList);
								listAdapter.notifyDataSetChanged();
								
								// Exactly page_size rows (10) enables load-more; fewer rows, or an
								// empty "[]" array, means the last page was reached.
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
		
		String url = "http://info.service.example:7084/index.php?r=jianban/jianbanlist";
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						
						if (!jsonObj.isNull("data")) {
							isLoaded = true;
							
							String arr_str = jsonObj.getString("data");
							if (!arr_str.equals("[]")) {
								
								ArrayList<HomeLiftBean> dataList1 = HomeLiftBean.newInstanceList(arr_str);
								dataList.addAll(dataList1);
								listAdapter.notifyDataSetChanged();
								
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
						// On a parse error or a non-200 reply, load-more is stopped and the offset
						// moved back one page, for example from 30 to 20, so the next attempt
						// repeats that page; no message is shown.
						list.stopLoadMore();
						page_offset -= page_size;
					}
				} else {
					page_offset -= page_size;
					list.stopLoadMore();
				}
			}
		});
	}
	
	
	public void isSign(final String id, final String type, final int position) {
		// Without a login key only a short prompt is shown and no request is sent.
		if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")) {
			Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("jianban_id", id);
			
			String url = "";
			// Any type other than "add" posts to the unsign endpoint.
			if (type.equals("add")) {
				url = "http://info.service.example:7084/index.php?r=jianban/jianbansign";
			} else {
				url = "http://info.service.example:7084/index.php?r=jianban/unsign";
			}
			
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					if (data.getCode() == 200) {
						String json = data.getJson();
						try {
							final JSONObject jsonObj = new JSONObject(json);
							
							String status_code = "";
							
							if (!jsonObj.isNull("data")) {
								@SuppressWarnings("unused")
								String arr_str = jsonObj.getString("data");
							}
							
							JSONObject status_obj = jsonObj.getJSONObject("status");
							status_code = status_obj.getString("code");
							
							// Only status code "0" counts as success; other codes and non-200
							// replies change nothing and show nothing.
							if (status_code.equals("0")) {
								HomeLiftBean item = null;
								// Matches rows by comparing id with the string form of each row's
								// id. An entry not on the loaded pages leaves item null, so only
								// the application's collection is updated.
								for (HomeLiftBean b : dataList) {
									if (id.equals(String.valueOf(b.getId()))) {
										item = b;
										break;
									}
								}
								
								if (type.equals("add")) {
									if (item != null) {
										// The sign count is stored as a string, so it is parsed,
										// changed by one and written back; for example "4" becomes
										// "5" on add or "3" on cancel.
										int count = Integer.parseInt(item.getSigncount()) + 1;
										item.setSigncount(String.valueOf(count));
									}
									
									// Adds the id to the collection held by the application; the
									// cancel branch below removes it.
									myApplication.getJianbanArr().add(id);
									
									Toast.makeText(getActivity(), "报名搭车成功", Toast.LENGTH_SHORT).show();
								} else {
									if (item != null) {
										int count = Integer.parseInt(item.getSigncount()) - 1;
										item.setSigncount(String.valueOf(count));
									}
									
									myApplication.getJianbanArr().remove(id);
									
									Toast.makeText(getActivity(), "取消搭车成功", Toast.LENGTH_SHORT).show();
								}
								
								// Redraws the rows so the changed count shows.
								listAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	private String getTime() {
        // Formats the current time as month-day and hour:minute for the list's last-refreshed
        // label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
	
	@Override
	public void onRefresh() {
		// Runs after 100 ms on the Handler created in onCreateView, on the thread that created it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset reset and clear come before loadData because it appends to dataList.
				page_offset = 0;
				dataList.clear();
				loadData();
			}
		}, 100);
	}
	
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances to the next page before requesting it, for example from 10 to 20;
				// loadMoreData moves it back if the request fails.
				page_offset += page_size;
				loadMoreData();
			}
		}, 100);
	}

}
