/*
 * Shows the signed-in user's own jianban entries as a paged list loaded from the server, and lets
 * the user edit, delete or pin any entry. onCreateView builds the popup menu, the adapter, the
 * progress dialog and the handler, then loads the first page; every later step relies on these
 * existing. Adapter buttons, long clicks and popup buttons first store the chosen item in
 * current_bean, and setTop, delete and edit then act on it. page_offset follows the list through
 * first loads, load-more, deletes and failed loads. Results come back through RemoteDataHandler
 * callbacks, which update dataList, the adapter and the list's load-more state.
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

import com.telvarex.adapter.MyLiftListAdapter;
import com.telvarex.adapter.MyParnerListAdapter;
import com.telvarex.adapter.StoreOrderListAdapter;
import com.telvarex.bean.HomeLiftBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.EditSubLiftActivity;
import com.dorsavik.highzou.LiftDetailActivity;
import com.dorsavik.highzou.MyLiftActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubLiftFragment extends Fragment implements XListView.IXListViewListener {

	private XListView list; // 捡伴列表
	private LinearLayout header;
	private RelativeLayout empty; // 未查询到数据

	/**
	 * Delays refresh and load-more by one second; its pending runnables are dropped in onDestroy.
	 */
	private Handler mHandler;
	private int page_size = 10;
	/**
	 * Offset sent with the next page request: raised by page_size on load-more, lowered by one per
	 * delete, set back on a failed load-more and reset to 0 on refresh.
	 */
	private int page_offset = 0;

	private ProgressDialog dialog;

	/**
	 * Every loaded item in display order; adapter positions index into it, and setTop and delete
	 * find their target here by reference.
	 */
	ArrayList<HomeLiftBean> dataList; // 捡伴列表数据
	private MyLiftListAdapter adapter; // 捡伴列表适配器

	private ImageView back; // 返回
	private TextView title; // 标题

	private MyApplication myApplication;
	/**
	 * The cast in onCreateView means this fragment only works inside MyLiftActivity, whose overlay
	 * is shown whenever the popup opens.
	 */
	private MyLiftActivity parent_activity; // 父Activity
	private PopupWindow pop = null;
	private LinearLayout ll_popup;

	/**
	 * Item the next setTop, delete or edit call acts on; it stays null until a row is selected, so
	 * those calls need a selection first.
	 */
	private HomeLiftBean current_bean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.my_collect_list, container,
				false);
		parent_activity = (MyLiftActivity) getActivity();
		initView(view);
		popMenuView();
		adapter = new MyLiftListAdapter(getActivity(), true);
		dataList = new ArrayList<HomeLiftBean>();
		// The row's action button pins the entry straight away, with no popup and no confirmation.
		adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
			@Override
			public void ActionClickListener(int postion) {
				current_bean = dataList.get(postion);
				setTop();
			}
		});

		// The row's more button opens the same bottom popup as a long click, but anchored to the
		// list instead of the row.
		adapter.setOnMoreClickListener(new MyParnerListAdapter.OnMoreClickListener() {
			@Override
			public void MoreClickListener(int postion) {
				current_bean = dataList.get(postion);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.activity_translate_in));
				pop.setAnimationStyle(R.style.anim_menu_bottombar);
				pop.showAtLocation(list, Gravity.BOTTOM, 0, 0);
				parent_activity.showOverlay();
			}
		});

		// The adapter is attached before any data arrives; getDataList hands it the items and
		// attaches it again once the first page loads.
		list.setAdapter(adapter);
		dialog = new ProgressDialog(getActivity());
		mHandler = new Handler();
		getDataList();
		return view;
	}

	private void initView(View view) {
		header = (LinearLayout) view.findViewById(R.id.header);
		header.setVisibility(View.GONE);
		list = (XListView) view.findViewById(R.id.list_view);
		empty = (RelativeLayout) view.findViewById(R.id.empty);
		// Refresh and load-more start off; getDataList turns load-more on only when the first page
		// comes back full.
		list.setPullRefreshEnable(false);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
		// The item is read through the list, and returning true consumes the long press so the
		// plain click handler does not also run.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				current_bean = (HomeLiftBean) list
						.getItemAtPosition(position);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.activity_translate_in));
				pop.setAnimationStyle(R.style.anim_menu_bottombar);
				pop.showAtLocation(itemView, Gravity.BOTTOM, 0, 0);
				parent_activity.showOverlay();
				return true;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				parent_activity.hideOverlay();
				// This local hides the field, so opening the detail screen leaves the popup's
				// selection unchanged.
				HomeLiftBean current_bean = (HomeLiftBean) list
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						LiftDetailActivity.class);
				intent.putExtra("id", current_bean.getId());
				IntentUtils.getInstance().startActivity(getActivity(), intent);
			}
		});

	}

	/**
	 * 设置popWindow
	 */
	private void popMenuView() {
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.my_sub_parner_pop_menu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a non-null background for outside touches and the back key to close
		// it, which goes with setOutsideTouchable below.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		LinearLayout layout_top = (LinearLayout) view
				.findViewById(R.id.item3);
		// The item3 row is hidden in this menu; pinning is still offered through the top_position
		// button.
		layout_top.setVisibility(View.GONE);
		Button bt1 = (Button) view.findViewById(R.id.edit_position);
		Button bt2 = (Button) view.findViewById(R.id.delect_position);
		Button bt3 = (Button) view.findViewById(R.id.top_position);
		Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the menu closes it, the same way Cancel does.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				parent_activity.hideOverlay();
			}
		});

		// 编辑
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent_activity.hideOverlay();
				pop.dismiss();
				ll_popup.clearAnimation();
				edit();
			}
		});

		// 删除
		bt2.setOnClickListener(new View.OnClickListener() {
			// Every menu button closes the popup, stops its slide animation and removes the
			// overlay before doing anything else, so the overlay never stays behind.
			@Override
			public void onClick(View v) {
				parent_activity.hideOverlay();
				pop.dismiss();
				ll_popup.clearAnimation();
				// Deleting needs a second confirmation; delete() runs only from the positive
				// button, and the negative button just lets the dialog close.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("提示").setMessage("您确定删除该选项吗？");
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

		// 提顶
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent_activity.hideOverlay();
				pop.dismiss();
				ll_popup.clearAnimation();
				setTop();
			}
		});

		// 取消
		bt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent_activity.hideOverlay();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	// 提交提顶
	private void setTop() {
		// Sends the pin request for current_bean; the local list is not reordered, and only a
		// toast reports the result.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jianban_id", current_bean.getId());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=jianban/settopjianban";
		dialog.setMessage("顶置中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// The progress dialog is cancelled before the response is checked, so it
						// closes in every branch, including a JSON parse error that is only
						// logged.
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson(); // 返回的数据
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								// A success needs both HTTP 200 and status.code equal to the
								// string "0".
								if (jsonObj.getJSONObject("status")
										.getString("code").equals("0")) {
									Toast.makeText(myApplication, "顶置捡伴成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(myApplication, "顶置捡伴失败！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(myApplication, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	// 提交删除捡伴
	private void delete() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jianban_id", current_bean.getId());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=jianban/removejianban";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson(); // 返回的数据
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								if (jsonObj.getJSONObject("status")
										.getString("code").equals("0")) {
									Toast.makeText(myApplication, "删除捡伴成功！",
											Toast.LENGTH_SHORT).show();
									// After a confirmed delete, the id is also removed from the
									// application-wide jianban collection so other screens stop
									// listing it.
									myApplication.getJianbanArr().remove(
											current_bean.getId());
									dataList.remove(current_bean);
									// The server list has shifted up by one, so the offset moves
									// back one as well. For example, with only the first page
									// loaded the offset goes from 0 to -1, and the next load-more
									// asks for 9, where the old 11th item now is.
									page_offset--;
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(myApplication, "删除捡伴失败！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(myApplication, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 编辑
	private void edit() {
		Intent intent = new Intent(getActivity(), EditSubLiftActivity.class);
		intent.putExtra("id", current_bean.getId());
		IntentUtils.getInstance().startActivity(getActivity(), intent);
	}

	// 加载第一页数据
	private void getDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=jianban/myjianbanlist";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson(); // 返回的数据
							JSONObject jsonObj;
							// Refresh is stopped whenever HTTP 200 comes back, even if the JSON
							// later fails to parse.
							list.stopRefresh();
							try {
								jsonObj = new JSONObject(json);
								if (jsonObj.getJSONObject("status")
										.getString("code").equals("0")) {
									list.setRefreshTime(getTime());
									String list_arr = jsonObj
											.getString("data");
									// An empty page is found by comparing the raw "data" text with
									// "[]"; then the empty view replaces the list.
									if (!list_arr.equals("[]")) {
										empty.setVisibility(View.GONE);
										list.setVisibility(View.VISIBLE);
										ArrayList<HomeLiftBean> dataList_temp = HomeLiftBean
												.newInstanceList(list_arr);
										// Appends rather than replaces; onRefresh clears dataList
										// before calling here, so a refresh does not duplicate
										// rows.
										dataList.addAll(dataList_temp);
										if ((dataList.size() > 0)
												&& (dataList != null)) {
											// A full first page may have more behind it. For
											// example, 10 items with page_size 10 turns load-more
											// on, while 7 items turns it off.
											if (dataList.size() == page_size) {
												list.setPullLoadEnable(true);
												list.setAutoLoadEnable(true);
											} else {
												list.setPullLoadEnable(false);
												list.setAutoLoadEnable(false);
											}
											adapter.setData(dataList);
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
							Toast.makeText(myApplication, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Fetches the page at the already advanced page_offset with no progress dialog, since the
	 * list's load-more footer shows progress instead.
	 */
	private void getMoreDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=jianban/myjianbanlist";
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) {
							String json = data.getJson(); // 返回的数据
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(json);
								if (jsonObj.getJSONObject("status")
										.getString("code").equals("0")) {
									String list_arr = jsonObj
											.getString("data");
									if (!list_arr.equals("[]")) {
										ArrayList<HomeLiftBean> dataList_temp = HomeLiftBean
												.newInstanceList(list_arr);
										dataList.addAll(dataList_temp);
										if ((dataList.size() > 0)
												&& (dataList != null)) {
											list.stopLoadMore();
											// 本页满页时还可能有下一页
											if (dataList_temp.size() == page_size) {
												list.setPullLoadEnable(true);
												list.setAutoLoadEnable(true);
											} else {
												list.setPullLoadEnable(false);
												list.setAutoLoadEnable(false);
											}
											adapter.notifyDataSetChanged();
										}
									} else {
										// An empty page means no more data, so load-more is turned
										// off for good until a refresh.
										list.stopLoadMore();
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								list.stopLoadMore();
								// The offset goes back so the next load-more asks for the same
								// page again. For example, it goes 10 to 20, the load fails, it
								// returns to 10, and the next try asks for 20 again.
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
	 * 获取时间
	 * */
	private String getTime() {
		// Gives the time as month-day plus 24-hour hour:minute, for the list's "last refreshed"
		// label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed refresh or load-more so none runs after the fragment is gone,
		// and dismisses the dialog so its window does not leak.
		mHandler.removeCallbacksAndMessages(null);
		dialog.dismiss();
	}

	@Override
	public void onRefresh() {
		// After one second, clears the items and resets the offset to 0, then reloads from the
		// first page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataList.clear();
				page_offset = 0;
				getDataList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset is raised before the request, e.g. from 0 to 10 for the second page;
				// getMoreDataList lowers it again if the load fails.
				page_offset = page_offset + page_size;
				getMoreDataList();
			}
		}, 1000);
	}
}
