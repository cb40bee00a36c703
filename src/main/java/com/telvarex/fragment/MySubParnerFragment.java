/*
 * Shows the signed-in user's own entries in a paged, pull-to-load XListView and offers edit,
 * delete and set-to-top actions on them. onCreateView builds the views, the bottom popup menu and
 * the adapter, then calls getDataList for the first page. XListView's refresh and load-more
 * callbacks post short delayed runnables on mHandler that reset or advance page_offset before
 * fetching, so page_offset and the growing dataList are shared by loading and deleting. Adapter
 * click listeners store the tapped row in current_bean, which setTop, delete and edit read later,
 * so a row must be chosen before any of them runs.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.dorsavik.highzou.EditSubParnerActivity;
import com.dorsavik.highzou.MyParnerActivity;
import com.dorsavik.highzou.ParnerDetailActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubParnerFragment extends Fragment implements XListView.IXListViewListener{
	private XListView list;
	private LinearLayout header;
	private ImageView back;
	private TextView title;
	private MyParnerListAdapter adapter;
	private MyApplication myApplication;
	/**
	 * Number of rows asked for per request; also the threshold for deciding whether more pages may
	 * exist.
	 */
	private int page_size = 10;
	/**
	 * Offset of the most recently requested page; onRefresh resets it, onLoadMore advances it, and
	 * a failed load-more or a successful delete moves it back.
	 */
	private int page_offset = 0;
	private ProgressDialog dialog;
	/**
	 * Accumulates every loaded page in display order; adapter positions index into it directly.
	 */
	ArrayList<HomeParnerBean> dataList;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Row chosen through the adapter's action or more button; it stays set after the popup closes
	 * so the delete confirmation can still use it.
	 */
	private HomeParnerBean current_bean;
	/**
	 * Runs the delayed refresh and load-more runnables; onDestroy clears it.
	 */
	private Handler mHandler;
	private RelativeLayout empty;
	private MyParnerActivity parent_activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.my_collect_list, container, false);
		// The cast requires the application class to be MyApplication, which holds the login key,
		// member id and shared entry collection.
		myApplication=(MyApplication)getActivity().getApplicationContext();
		// The fragment must be hosted by MyParnerActivity; any other host throws
		// ClassCastException here, and its overlay methods are called around the popup.
		parent_activity = (MyParnerActivity)getActivity();
		initView(viewLayout);
		// The popup and ll_popup must exist before any row's more button can be tapped, because
		// that listener shows them.
		popMenuView();
		adapter=new MyParnerListAdapter(getActivity(),true);
		// The adapter only receives this list after the first successful load calls setData.
		dataList=new ArrayList<HomeParnerBean>();
		list.setAdapter(adapter);
		adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
			@Override
			public void ActionClickListener(int postion) {
				// The position is used directly as an index into dataList, so adapter rows must
				// stay in the same order as dataList.
				current_bean = dataList.get(postion);
				// Set-to-top is sent at once, with no confirmation step.
				setTop();
			}
		});
		adapter.setOnMoreClickListener(new MyParnerListAdapter.OnMoreClickListener() {
			@Override
			public void MoreClickListener(int postion) {
				// Dims the host screen; the popup's background, edit, delete and cancel handlers
				// each call hideOverlay to undo it.
				parent_activity.showOverlay();
				current_bean = dataList.get(postion);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
				pop.setAnimationStyle(R.style.anim_menu_bottombar);  
				pop.showAtLocation(list, Gravity.BOTTOM, 0, 0);
			}
		});
		// The dialog and handler are created before getDataList, which shows the dialog straight
		// away.
		dialog=new ProgressDialog(getActivity());
		mHandler = new Handler();
		getDataList();
		
		return viewLayout;
	}
	private void initView(View view){
		header= (LinearLayout)view.findViewById(R.id.header);
		header.setVisibility(View.GONE);
		list=(XListView) view.findViewById(R.id.list_view);
		empty=(RelativeLayout)view.findViewById(R.id.empty);
		// Loading more stays off until a first page comes back full; pull-to-refresh stays off
		// throughout.
		list.setPullRefreshEnable(false);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// This local shadows the field, so opening the detail screen leaves the popup's
				// selected row unchanged.
				HomeParnerBean current_bean = (HomeParnerBean) list.getItemAtPosition(position);
				Intent intent=new Intent(getActivity(),ParnerDetailActivity.class);
				intent.putExtra("id", current_bean.getId());
				IntentUtils.getInstance().startActivity(getActivity(),intent);
			}
		});
	}
	private void popMenuView() {
		pop = new PopupWindow(getActivity());  
		View view = getActivity().getLayoutInflater().inflate(R.layout.my_sub_parner_pop_menu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup); 
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		// A background drawable with focusable and outside-touchable settings lets touches outside
		// the window close it.
		pop.setBackgroundDrawable(new BitmapDrawable());  
		pop.setFocusable(true);  
		pop.setOutsideTouchable(true);  
		pop.setContentView(view);  
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);  
		LinearLayout topView = (LinearLayout) view.findViewById(R.id.item3);  
		Button bt1 = (Button) view.findViewById(R.id.edit_position);  
		Button bt2 = (Button) view.findViewById(R.id.delect_position);  
		Button button = (Button) view.findViewById(R.id.top_position);  
		Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_cancel);  
		// Tapping the popup's backdrop closes it the same way the cancel button does.
		parent.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				parent_activity.hideOverlay();
				pop.dismiss();  
				ll_popup.clearAnimation();  
			}  
		});  
		// The item3 row is hidden, so the menu offers only edit, delete and cancel; set-to-top is
		// reached through the adapter's action button instead.
		topView.setVisibility(View.GONE);  
		// 编辑  
		bt1.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				parent_activity.hideOverlay();
				pop.dismiss();  
				ll_popup.clearAnimation();
				edit();
			}  
		});  
		// 删除  
		bt2.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				parent_activity.hideOverlay();
				pop.dismiss();  
				ll_popup.clearAnimation();
				// Deletion waits for confirmation; the negative button only closes the dialog.
				AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity());
					builder.setTitle("提示").setMessage("您确定删除该选项吗？"); 
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
							@Override  
							public void onClick(DialogInterface dialog, int whichButton) {  
								delete();
							}  
						}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}  
						}).create().show();
			}  
		});  
		bt5.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				parent_activity.hideOverlay();
				pop.dismiss();  
				ll_popup.clearAnimation();
			}  
		});  
	}
	/**
	 * Posts current_bean's id with the login token and user id; success is a status code equal to
	 * the string "0". The local list is not changed, and a JSON error is only logged.
	 */
	private void setTop(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pinche_id",current_bean.getId());
		params.put("token",myApplication.getLoginKey());
		params.put("user_id",myApplication.getMemberID());
		String url="http://server.example:7084/index.php?r=pinche/settoppinche";
	    dialog.setMessage("顶置中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				//解析返回的json即可
				dialog.cancel();
				if(data.getCode()==200){
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);	
						JSONObject statusObj = jsonObj.getJSONObject("status");
						if(statusObj.getString("code").equals("0")){
							Toast.makeText(myApplication, "顶置搭车成功！", Toast.LENGTH_SHORT).show();
						} else{
							Toast.makeText(myApplication, "顶置搭车失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(myApplication, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * On success the entry is dropped from the application-wide collection and from dataList, and
	 * the adapter is told the data changed.
	 */
	private void delete(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pinche_id",current_bean.getId());
		params.put("token",myApplication.getLoginKey());
		params.put("user_id",myApplication.getMemberID());
		String url="http://server.example:7084/index.php?r=pinche/removepinche";
	    dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				//解析返回的json即可
				dialog.cancel();
				if(data.getCode()==200){
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);	
						JSONObject statusObj = jsonObj.getJSONObject("status");
						if(statusObj.getString("code").equals("0")){
							Toast.makeText(myApplication, "删除搭车成功！", Toast.LENGTH_SHORT).show();
							myApplication.getParnerArr().remove(current_bean.getId());
							dataList.remove(current_bean);
							// The server's list is now one row shorter, so the next load-more
							// moves back by one: after the first page (offset 0) and one delete,
							// onLoadMore asks for offset 9 instead of 10.
							page_offset--;
							adapter.notifyDataSetChanged();
						} else{
							Toast.makeText(myApplication, "删除搭车失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(myApplication, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Opens the editor for current_bean's id; this list is not reloaded here.
	 */
	private void edit(){
		Intent intent=new Intent(getActivity(),EditSubParnerActivity.class);
		intent.putExtra("id", current_bean.getId());
		IntentUtils.getInstance().startActivity(getActivity(),intent);
	}
	/**
	 * Loads a page at page_offset behind the progress dialog and appends it to dataList. It runs
	 * on create and after onRefresh has cleared the list and reset the offset.
	 */
	private void getDataList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token",myApplication.getLoginKey());
		params.put("user_id",myApplication.getMemberID());
		String url="http://server.example:7084/index.php?r=pinche/mypinchelist";
	    dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				//解析返回的json即可
				dialog.cancel();
				if(data.getCode()==200){
					String json = data.getJson();
					// The refresh indicator is stopped for any 200 response, before the body is
					// parsed.
					list.stopRefresh();
					try {
						JSONObject jsonObj = new JSONObject(json);	
						JSONObject statusObj = jsonObj.getJSONObject("status");
						if(statusObj.getString("code").equals("0")){
							list.setRefreshTime(getTime());
							String list_arr=jsonObj.getString("data");
							// An empty data array shows the empty view, hides the list and turns
							// loading more off.
							if(!list_arr.equals("[]")){
								empty.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								ArrayList<HomeParnerBean> dataList1= HomeParnerBean.newInstanceList(list_arr);
								dataList.addAll(dataList1);
								if(dataList.size()>0&&dataList!=null){
									// This compares the whole list to page_size; since dataList
									// was empty beforehand, it is the first page's size. For
									// example, 10 rows turn loading more on, while 7 rows leave it
									// off.
									if(dataList.size()==page_size){
										list.setPullLoadEnable(true);
										list.setAutoLoadEnable(true);
									}else{
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
                                    // The adapter gets the list reference and is re-attached,
                                    // redrawing from the first row.
                                    adapter.setData(dataList); 
                                    list.setAdapter(adapter); 
								}
							} else {
								empty.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(myApplication, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Fetches the page at the offset onLoadMore has just advanced, with no progress dialog; rows
	 * are appended and the adapter is notified in place.
	 */
	private void getMoreDataList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token",myApplication.getLoginKey());
		params.put("user_id",myApplication.getMemberID());
		String url="http://server.example:7084/index.php?r=pinche/mypinchelist";
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				//解析返回的json即可
				if(data.getCode()==200){
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject statusObj=jsonObj.getJSONObject("status");
						if(statusObj.getString("code").equals("0")){
							String list_arr=jsonObj.getString("data");
							if(!list_arr.equals("[]")){
								ArrayList<HomeParnerBean> dataList1 = HomeParnerBean.newInstanceList(list_arr);
								dataList.addAll(dataList1);
								if(dataList.size()>0&&dataList!=null){
									list.stopLoadMore();
									// a full page means more entries may follow
									if(dataList1.size()==page_size){
										list.setPullLoadEnable(true);
										list.setAutoLoadEnable(true);
									}else{
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
                                    adapter.notifyDataSetChanged();
								}
							} else {
								// An empty page ends paging: the footer stops and loading more is
								// turned off.
								list.stopLoadMore();
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}	
					} catch (JSONException e) {
						e.printStackTrace();
						list.stopLoadMore();
						// Rolls the offset back so the next onLoadMore asks for the same page
						// again: 10 returns to 0, and the next advance gives 10 again.
						page_offset=page_offset-page_size;
					}		
				} else {
					list.stopLoadMore();
					// A non-200 response is handled the same way, by stopping the footer and
					// restoring the offset.
					page_offset=page_offset-page_size;
				}
			}
		});
	}
	/**
	 * Text for XListView's last-refresh label, formatted as month-day and hour:minute with a fixed
	 * locale.
	 */
	private String getTime(){
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops any refresh or load-more runnable still waiting on its 100 ms delay.
		mHandler.removeCallbacksAndMessages(null);
		dialog.dismiss();
	}
	@Override
	public void onRefresh() {
		// Clearing the list and resetting the offset before the fetch makes getDataList start
		// again from the first page.
		mHandler.postDelayed(new Runnable() {
            public void run() {
            	dataList.clear();
    			page_offset=0;
    		    getDataList();
            }
        }, 100);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            public void run() {
            	// The offset is advanced before the request, so from 0 the next call asks for rows
            	// starting at 10.
            	page_offset=page_offset+page_size;
    			getMoreDataList();
            }
        }, 100);
	}
}
