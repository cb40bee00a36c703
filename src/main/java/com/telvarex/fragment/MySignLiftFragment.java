/*
 * Shows the logged-in user's signed-up jianban entries in a paged XListView and lets the user
 * cancel a sign-up. onCreateView builds the views and popup, wires an adapter action that asks for
 * confirmation and then calls delete(), and starts the first load through getDataList. Later pages
 * come from onLoadMore, which advances page_offset and calls getMoreDataList. Each request posts
 * the login key and member ID from MyApplication and treats a status.code of "0" as success.
 * dataList, page_offset and current_bean are shared state changed by these callbacks.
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

import com.telvarex.adapter.MyLiftListAdapter;
import com.telvarex.adapter.StoreOrderListAdapter;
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

public class MySignLiftFragment extends Fragment implements XListView.IXListViewListener {
	
	private TextView title;
	private ImageView back;
	private XListView list;
	private LinearLayout header;
	private RelativeLayout empty;
	
	// adapter
	private MyLiftListAdapter adapter;
	/**
	 * Entries loaded so far, appended page by page. getDataList hands this same list to the
	 * adapter, so removals in delete() appear after notifyDataSetChanged.
	 */
	ArrayList<HomeLiftBean> dataList;
	private int page_size = 10;
	/**
	 * Sent as "offset". It starts at 0, grows by page_size on each load-more, shrinks by page_size
	 * when a load-more fails, and drops by one for each cancelled entry.
	 */
	private int page_offset = 0;

	/**
	 * Entry targeted by delete(). The adapter action sets it, and delete() reads it, so it must be
	 * set before delete() runs.
	 */
	private HomeLiftBean current_bean;
	/**
	 * Delays refresh and load-more work by 100 ms; onDestroy clears its queue.
	 */
	private Handler mHandler;
	// loading dialog
	private ProgressDialog dialog;
	private MyApplication myApplication;
	
	// pop menu
	private PopupWindow pop = null;
	private LinearLayout ll_popup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.my_collect_list, container,
				false);

		// The application context must be a MyApplication, which supplies the login key, member ID
		// and jianban set used below.
		myApplication = (MyApplication) getActivity().getApplicationContext();
		
		initView(viewLayout);
		
		popMenuView();

		// init data
		adapter = new MyLiftListAdapter(getActivity(), false);
		dataList = new ArrayList<HomeLiftBean>();

		// set adapter
		list.setAdapter(adapter);

		// init clickable
		adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
			@Override
			public void ActionClickListener(int postion) {
				// The position indexes dataList directly, which lines up because the adapter is
				// given dataList itself via setData.
				current_bean = dataList.get(postion);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("提示").setMessage(
						"您确定取消该报名吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								delete();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local shadows the field, so opening the detail screen does not change which
				// entry delete() cancels.
				HomeLiftBean current_bean = (HomeLiftBean) list
						.getItemAtPosition(position);

				Intent intent = new Intent(getActivity(),
						LiftDetailActivity.class);
				intent.putExtra("id", current_bean.getId());
				// start with slide-back support
				IntentUtils.getInstance().startActivity(getActivity(), intent);
			}
		});

		// The dialog and handler are created before getDataList because that call shows the dialog
		// at once.
		dialog = new ProgressDialog(getActivity());
		mHandler = new Handler();
		getDataList();

		return viewLayout;
	}
	
	private void initView(View view) {
		header = (LinearLayout) view.findViewById(R.id.header);
		header.setVisibility(View.GONE);
		empty = (RelativeLayout) view.findViewById(R.id.empty);
		list = (XListView) view.findViewById(R.id.list_view);
		// All loading modes start off; getDataList turns load-more on only after a full first page
		// arrives.
		list.setPullRefreshEnable(false);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
	}

	/**
	 * Builds a full-width bottom popup from a shared layout. It hides item1 and item3 and relabels
	 * delect_position as the cancel action, which leads to the same confirmation dialog as the
	 * adapter action.
	 */
	private void popMenuView() {
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.my_sub_parner_pop_menu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets a PopupWindow close on outside touches on older
		// Android releases.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button button = (Button) view.findViewById(R.id.edit_position);
		Button bt2 = (Button) view.findViewById(R.id.delect_position);
		Button button1 = (Button) view.findViewById(R.id.top_position);
		Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		bt2.setText("取消报名");
		
		LinearLayout item1 = (LinearLayout) view.findViewById(R.id.item1);
		LinearLayout item3 = (LinearLayout) view.findViewById(R.id.item3);
		item1.setVisibility(View.GONE);
		item3.setVisibility(View.GONE);

		// 点击背景关闭
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 设置按钮监听
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示").setMessage("您确定取消该报名吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
		// 取消按钮
		bt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Posts the entry id with the login credentials to the unsign endpoint behind a progress
	 * dialog. On status "0" it removes the id from the application's jianban set, removes the bean
	 * from dataList and refreshes the list. Any other status only shows a failure toast.
	 */
	private void delete() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jianban_id", current_bean.getId());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.lift-service.example:7084/index.php?r=jianban/unsign";
		dialog.setMessage("取消中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {
					// The dialog is cancelled before parsing, so it closes even when the JSON
					// cannot be read.
					dialog.cancel();
					String json = data.getJson();
					JSONObject obj = null;
					try {
						obj = new JSONObject(json);
						if (obj.getJSONObject("status").getString("code")
								.equals("0")) {
							Toast.makeText(getActivity(),
									"取消捡伴成功！", Toast.LENGTH_SHORT)
									.show();
							myApplication.getJianbanArr().remove(current_bean.getId());
							dataList.remove(current_bean);
							// Keeps paging aligned after a removal. With one load-more done, the
							// offset is 10. Cancelling an entry makes it 9, so the next load-more
							// asks from 19, which picks up the entry that moved down one place on
							// the server.
							page_offset--;
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(),
									"取消捡伴失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dialog.cancel();
					Toast.makeText(getActivity(), "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads the first page behind the progress dialog. It fills dataList and either shows the list
	 * or shows the empty view.
	 */
	private void getDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.lift-service.example:7084/index.php?r=jianban/mysignedjianbanlist";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {
					dialog.cancel();
					String json = data.getJson();
					JSONObject obj = null;
					// The refresh header is stopped before parsing, so a parse error does not
					// leave it spinning.
					list.stopRefresh();
					try {
						obj = new JSONObject(json);
						if (obj.getJSONObject("status").getString("code")
								.equals("0")) {
							list.setRefreshTime(getTime());
							String list_arr = obj.getJSONObject("data").getString("signedjianban");
							// The array is compared as raw text, so only an exactly empty "[]"
							// selects the empty view.
							if (!list_arr.equals("[]")) {
								empty.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								ArrayList<HomeLiftBean> dataList_temp = HomeLiftBean.newInstanceList(list_arr);
								dataList.addAll(dataList_temp);
								if (dataList.size() > 0 && dataList != null) {
									// onRefresh clears dataList before calling here, so its size
									// equals this page's count. For example, 10 items enables
									// load-more, while 7 turns it off.
									if(dataList.size() == page_size) {
										list.setPullLoadEnable(true);
										list.setAutoLoadEnable(true);
									} else {
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
									
									adapter.setData(dataList);
									// Setting the adapter again makes the list redraw from the
									// newly filled dataList.
									list.setAdapter(adapter);
								}
							} else {
								empty.setVisibility(View.VISIBLE);
								list.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dialog.cancel();
					Toast.makeText(getActivity(), "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Fetches the next page with no dialog. It appends the results to dataList, stops the
	 * load-more footer, and sets whether more can load from this page's size alone.
	 */
	private void getMoreDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.lift-service.example:7084/index.php?r=jianban/mysignedjianbanlist";
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {
					String json = data.getJson();
					JSONObject obj = null;
					try {
						obj = new JSONObject(json);
						if (obj.getJSONObject("status").getString("code")
								.equals("0")) {
							String list_arr = obj.getJSONObject("data").getString("signedjianban");
							if (!list_arr.equals("[]")) {
								ArrayList<HomeLiftBean> dataList_temp = HomeLiftBean.newInstanceList(list_arr);
								dataList.addAll(dataList_temp);
								if (dataList.size() > 0 && dataList != null) {
									list.stopLoadMore();
									// a full page means more may follow
									if(dataList_temp.size() == page_size) {
										list.setPullLoadEnable(true);
										list.setAutoLoadEnable(true);
									} else {
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
									
									adapter.notifyDataSetChanged();
								}
							} else {
								// An empty page ends paging by turning load-more off.
								list.stopLoadMore();
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						list.stopLoadMore();
						// Rolls back the advance made in onLoadMore so a retry asks for the same
						// page. For example, offset 20 goes back to 10.
						page_offset = page_offset - page_size;
					}
				} else {
					list.stopLoadMore();
					page_offset = page_offset - page_size;
				}
			}
		});
	}

	/**
	 * Formats the current time as month-day hour:minute for the list's last-refresh label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending refresh or load-more runnables so they do not fire after the fragment
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRefresh() {
		// Clears loaded data and resets the offset before reloading, so the first page is not
		// appended to stale entries.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
				// The offset advances before the request. getMoreDataList undoes this if the
				// request fails or the reply cannot be parsed.
				page_offset = page_offset + page_size;
				getMoreDataList();
			}
		}, 100);
	}
}
