/*
 * Shows the signed-in user's carpool sign-ups in a paged XListView and lets the user cancel one.
 * Each request posts the page size, the offset, the login token and the member id to the carpool
 * API. The JSON reply is read as a status code plus a "signedpinche" array. getDataList loads the
 * first page and swaps between the list and the empty placeholder; getMoreDataList appends later
 * pages. page_offset and dataList are shared by loading, paging and delete(), so a cancellation
 * shifts the offset so the next page lines up with the server's shortened list.
 */
package com.telvarex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.MyParnerListAdapter;
import com.telvarex.adapter.StoreOrderListAdapter;
import com.telvarex.bean.HomeParnerBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.ParnerDetailActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener, so the list's refresh and load-more callbacks reach
 * onRefresh and onLoadMore.
 */
public class MySignParnerFragment extends Fragment implements XListView.IXListViewListener{
	private LinearLayout header;
	private TextView title;
	private ImageView back;
	
	private XListView list;
	/**
	 * Placeholder shown instead of the list when the server returns an empty array.
	 */
	private RelativeLayout empty;
	private PopupWindow pop = null;
    private LinearLayout ll_popup;
    
	/**
	 * Rows requested per page; a reply with exactly this many rows turns load-more on.
	 */
	private int page_size = 10;
	/**
	 * Server offset of the next page: advanced by page_size on load-more, reset to 0 on refresh,
	 * lowered by one per successful cancellation.
	 */
	private int page_offset = 0;
	ArrayList<HomeParnerBean> dataList;
	
	private MyParnerListAdapter adapter;
	private ProgressDialog dialog;
	private Handler mHandler;
	private MyApplication myApplication;
	/**
	 * Row chosen for cancellation through the adapter's action button; delete() reads it after the
	 * user confirms.
	 */
	private HomeParnerBean current_bean;

	/**
	 * initView and popMenuView run before the adapter is attached. The list gets its adapter here
	 * empty, and getDataList fills it later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.my_collect_list, container,false);
		myApplication = (MyApplication) getActivity().getApplicationContext();
		initView(viewLayout);
		popMenuView();
		adapter = new MyParnerListAdapter(getActivity(),false);
		dataList = new ArrayList<HomeParnerBean>();
		list.setAdapter(adapter);
		adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener(){
			@Override
			public void ActionClickListener(int postion) {
				// The position indexes dataList, so the bean is stored before the confirm dialog
				// opens and delete() acts on that row.
				current_bean = dataList.get(postion);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示").setMessage("您确定取消该报名吗？");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete();
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
		//点击list获取详情
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// This local shadows the current_bean field, so opening a detail page never
				// changes which row delete() will cancel.
				HomeParnerBean current_bean = (HomeParnerBean) list.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ParnerDetailActivity.class);
				intent.putExtra("id", current_bean.getId());
				IntentUtils.getInstance().startActivity(getActivity(), intent);		
			}});
        
		// One progress dialog is shared by loading and cancelling, and each callback cancels it.
		dialog = new ProgressDialog(getActivity());
		mHandler = new Handler();
		getDataList();
		return viewLayout;
	}
	
	/**
	 * Hides the header and disables all list gestures until the first page shows whether more rows
	 * exist.
	 */
	private void initView(View view) {
		header = (LinearLayout)view.findViewById(R.id.header);
		header.setVisibility(View.GONE);
		
		list = (XListView)view.findViewById(R.id.list_view); 
		empty = (RelativeLayout)view.findViewById(R.id.empty);
		
        list.setPullRefreshEnable(false);
        list.setPullLoadEnable(false);
        list.setAutoLoadEnable(false);
        list.setXListViewListener(this);
        // This empty listener is replaced by the detail-opening listener set in onCreateView after
        // initView returns.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}});
	}
	
	/**
	 * Builds a bottom popup whose only visible actions are "cancel sign-up" and dismiss. Every
	 * path through it dismisses the popup and clears the panel's animation first.
	 */
	private void popMenuView(){
		pop = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.my_sub_parner_pop_menu, null);
        
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets touches outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout  parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button edit = (Button) view.findViewById(R.id.edit_position);
        Button bt2 = (Button) view.findViewById(R.id.delect_position);
        Button bt3 = (Button) view.findViewById(R.id.top_position);
        Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        bt2.setText("取消报名");
        
        LinearLayout item1 = (LinearLayout) view.findViewById(R.id.item1);
        LinearLayout item3 = (LinearLayout) view.findViewById(R.id.item3);
        // Hides the first and third rows, leaving the relabelled delete button and the cancel
        // button.
        item1.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);
        // Tapping the dimmed area around the panel closes the popup.
        parent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}});
        bt2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示").setMessage("您确定取消该报名吗？");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete();
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
        bt5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}});
	}
	
	/**
	 * Posts the cancellation for current_bean. On status "0" it updates the app-wide sign-up
	 * collection, the local list and the offset so the change shows without a reload.
	 */
	private void delete(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pinche_id", current_bean.getId());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://api.carpool.example:7084/index.php?r=pinche/unsign";
		dialog.setMessage("取消中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) {
							dialog.cancel();
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject status = jsonObj.getJSONObject("status");
								String code = status.getString("code");
								if(code.equals("0")){
									Toast.makeText(getActivity(),"取消搭车成功！", Toast.LENGTH_SHORT).show();
									// Removes the carpool's id from the application-wide sign-up
									// collection, so other screens that read getParnerArr no
									// longer see this sign-up.
									myApplication.getParnerArr().remove(current_bean.getId());
									dataList.remove(current_bean);
									// The server list is now one row shorter. If 20 rows were
									// loaded, page_offset is 10, and the next load-more would ask
									// for 20. Lowering it to 9 makes that request 19, which is the
									// old row 20's new position, so no row is skipped.
									page_offset--;
									adapter.notifyDataSetChanged();
								}else{
									Toast.makeText(getActivity(),"取消搭车失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dialog.cancel();
							Toast.makeText(getActivity(),"获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Requests the page at page_offset and appends it to dataList. Callers reset the offset and
	 * clear the list first when a fresh first page is wanted.
	 */
	private void getDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://api.carpool.example:7084/index.php?r=pinche/mysignedpinchelist";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) {
							dialog.cancel();
							String json = data.getJson();
							// Ends any pull-refresh animation as soon as a reply arrives, before
							// the body is parsed.
							list.stopRefresh();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject status = jsonObj.getJSONObject("status");
								String code = status.getString("code");
								if(code.equals("0")){
									list.setRefreshTime(getTime());
									JSONObject jianban_obj = jsonObj.getJSONObject("data");
									String list_arr= jianban_obj.getString("signedpinche");
									// The array is compared as raw text, so only the exact string
									// "[]" counts as empty.
									if(!list_arr.equals("[]")){
										empty.setVisibility(View.GONE);
										list.setVisibility(View.VISIBLE);
										ArrayList<HomeParnerBean> dataList1 = HomeParnerBean.newInstanceList(list_arr);
										dataList.addAll(dataList1);
										if (dataList.size() > 0 && dataList != null) {
											// Load-more is offered only for a full first page. For
											// example, 10 rows enables it and 7 rows leaves it
											// off.
											if (dataList.size() == page_size) {
												list.setPullLoadEnable(true);
												list.setAutoLoadEnable(true);
											} else {
												list.setPullLoadEnable(false);
												list.setAutoLoadEnable(false);
											}
											// The adapter receives dataList itself and is
											// reattached so the list redraws from the first row.
											adapter.setData(dataList);
											list.setAdapter(adapter);
										}
									}else{
										empty.setVisibility(View.VISIBLE);
										list.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dialog.cancel();
							Toast.makeText(getActivity(),"获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Runs after onLoadMore has already advanced page_offset. It appends the next page without a
	 * progress dialog, and on HTTP or parse failure it moves the offset back so a retry requests
	 * the same page.
	 */
	private void getMoreDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://api.carpool.example:7084/index.php?r=pinche/mysignedpinchelist";
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject status = jsonObj.getJSONObject("status");
								String code = status.getString("code");
								if(code.equals("0")){
									JSONObject jianban_obj = jsonObj.getJSONObject("data");
									String list_arr= jianban_obj.getString("signedpinche");
									if(!list_arr.equals("[]")){
										ArrayList<HomeParnerBean> dataList1 = HomeParnerBean.newInstanceList(list_arr);
										dataList.addAll(dataList1);
										if (dataList.size() > 0 && dataList != null) {
											list.stopLoadMore();
											// a full page means more items may follow
											if (dataList1.size() == page_size) {
												list.setPullLoadEnable(true);
												list.setAutoLoadEnable(true);
											} else {
												list.setPullLoadEnable(false);
												list.setAutoLoadEnable(false);
											}
											adapter.notifyDataSetChanged();
										}
									}else{
										// An empty array means the end of the list, so load-more
										// is turned off.
										list.stopLoadMore();
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								list.stopLoadMore();
								// Undoes the advance from onLoadMore: an offset moved from 10 to
								// 20 returns to 10.
								page_offset -= page_size;
							}
						} else {
							list.stopLoadMore();
							page_offset -= page_size;
						}
					}
				});
	}
	
	/**
	 * Formats the current time as month-day and 24-hour hour:minute for the list's "last
	 * refreshed" label.
	 */
	private String getTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);     
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		return date;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops any refresh or load-more runnables still waiting in the 100 ms delay, so they do
		// not start requests after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getDataList appends with addAll, so the list must be cleared and the offset
				// reset, or the first page would be added twice.
				dataList.clear();
				page_offset = 0;
				getDataList();
			}
		}, 100);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset is advanced before the request; getMoreDataList rolls it back if the
				// request fails.
				page_offset += page_size;
                getMoreDataList();
			}
			}, 100);
	}
	
}
