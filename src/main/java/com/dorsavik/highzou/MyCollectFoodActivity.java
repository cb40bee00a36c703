/*
 * Shows the signed-in user's favorite restaurants as a paged, swipeable list and lets them open,
 * pin or remove each one. getDataList posts the page size, the current row count as offset, and
 * the login token and member id, then appends the parsed rows to dataList and hands that list to
 * the adapter. Scrolling to the bottom while more is true fetches the next page. A swipe action
 * stores its row in currentBean before setTop or delete runs, and their callbacks read that field
 * again when the response arrives. Pinning clears the list and reloads from offset zero, while
 * deleting drops the row locally.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.MyCollectSightListAdapter;
import com.telvarex.adapter.StoreOrderListAdapter;
import com.telvarex.bean.MyCollectSightBean;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.store.FoodDetailActivity;
import com.telvarex.swipelistview.SwipeMenu;
import com.telvarex.swipelistview.SwipeMenuCreator;
import com.telvarex.swipelistview.SwipeMenuItem;
import com.telvarex.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc  : 收藏的餐饮界面
 */
public class MyCollectFoodActivity extends SlidingActivity implements View.OnClickListener{
	
	private MyCollectSightListAdapter adapter;
	/**
	 * Row picked from the swipe menu; written in onMenuItemClick just before setTop or delete,
	 * whose asynchronous callbacks read it again.
	 */
	private MyCollectSightBean currentBean;
	private SwipeMenuListView list;
	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	private MyApplication myApplication;
	private LinearLayout empty_box;
	
	/**
	 * Every row loaded so far, in server order; its size is sent as the offset of the next page
	 * request.
	 */
	private ArrayList<MyCollectSightBean> dataList;
	/**
	 * Rows asked for per request; a reply holding exactly this many rows is taken to mean another
	 * page may follow.
	 */
	private int page_size = 10;
	/**
	 * Set only after a non-empty page arrives, true when that page was full; scrolling to the
	 * bottom loads more only while it is true.
	 */
	private boolean more = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_sight_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication = (MyApplication) getApplicationContext();
		back = (ImageView)findViewById(R.id.imageBack);
		title = (TextView)findViewById(R.id.title);
		dialog = new ProgressDialog(this);
		title.setText("餐饮");
		list = (SwipeMenuListView)findViewById(R.id.list_view);
		empty_box = (LinearLayout)findViewById(R.id.empty_box);
		dataList = new ArrayList<MyCollectSightBean>();
		adapter = new MyCollectSightListAdapter(this);
		// The adapter reports a plain position that is looked up directly in dataList, so adapter
		// rows must keep the same order as dataList.
		adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
			@Override
			public void ActionClickListener(int postion) {
				MyCollectSightBean bean = dataList.get(postion);
				Intent intent=new Intent(MyCollectFoodActivity.this,FoodDetailActivity.class);
				intent.putExtra("id", bean.getId());
				if(intent!=null){
					IntentUtils.getInstance().startActivity(MyCollectFoodActivity.this, intent);
				}		
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id extra carries the restaurant_id parsed in getDataList, which the detail
				// screen receives.
				MyCollectSightBean bean = (MyCollectSightBean)list.getItemAtPosition(position);
				Intent intent=new Intent(MyCollectFoodActivity.this,FoodDetailActivity.class);
				intent.putExtra("id", bean.getId());
				if(intent!=null){
					IntentUtils.getInstance().startActivity(MyCollectFoodActivity.this, intent);
				}		
			}
		});
		list.setAdapter(adapter);

		// Items are added in order, so the pin item becomes index 0 and the delete item index 1 in
		// onMenuItemClick below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201,201,206)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("顶置");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249,63,37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		list.setMenuCreator(creator);

		// listener menu item click event
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Stored in a field rather than passed on, because setTop and delete take no
				// arguments and their callbacks need the row later.
				currentBean = (MyCollectSightBean)list.getItemAtPosition(position);
				switch (index) {
				case 0:
					setTop();
					break;
				case 1:
					delete();
					break;
				}
			}
		});
		
		// set SwipeListener
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}
			
			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCollectSightBean bean = (MyCollectSightBean)list.getItemAtPosition(position);
				Intent intent=new Intent(MyCollectFoodActivity.this,FoodDetailActivity.class);
				intent.putExtra("id", bean.getId());
				if(intent!=null){
					IntentUtils.getInstance().startActivity(MyCollectFoodActivity.this, intent);
				}		
			}
		});
		// Only when scrolling stops at the end: with 10 rows and no headers or footers, a last
		// visible position of 9 gives 9 >= 9 - 0, so the next page loads if more is true.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (list.getLastVisiblePosition() - list.getHeaderViewsCount()
							- list.getFooterViewsCount() >= adapter.getCount() - 1) {
						// 加载更多功能的代码
						if (more) {
							getDataList();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		back.setOnClickListener(this);
		// First load runs with an empty dataList, so the request starts at offset 0.
		getDataList();
	}
	
	/**
	 * desc: 获取餐饮收藏列表数据
	 */
	private void getDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		// Offset grows with each appended page: after two full pages of 10 it is 20, so the server
		// returns rows 20 to 29.
		params.put("offset", String.valueOf(dataList.size()));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.api.example:7084/index.php?r=favorite/favoriterestaurantlist";
		dialog.setMessage("加载中...");
		// The dialog stays up until the callback cancels it as its first step, whatever the
		// outcome.
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						// Success needs both a response code of 200 and a status code string of
						// "0" in the JSON body; any other status leaves the list as it was.
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);

								JSONObject obj1 = jsonObj.getJSONObject("status");
								if (obj1.getString("code").equals("0")) // 根据返回码进行判断
								{
									JSONObject obj2 = jsonObj.getJSONObject("data");
									
									String list_arr = obj2.getString("favoriterestaurantlist");
									// An empty page is recognised by comparing the raw array text
									// with "[]" before parsing it.
									if(!list_arr.equals("[]")) {
										list.setVisibility(View.VISIBLE);
										empty_box.setVisibility(View.GONE);
										ArrayList<MyCollectSightBean> dataList1 = new ArrayList<MyCollectSightBean>();
										JSONArray arr = new JSONArray(list_arr);								
										int size = arr == null ? 0 : arr.length();							
										for (int i = 0; i < size; i++) {
											JSONObject obj = arr.getJSONObject(i);
											String id = obj.optString("restaurant_id");
											String name = obj.optString("restaurantname");
											String addr = obj.optString("addr");
											String collect_id = obj.optString("favorite_id");
											String ad = obj.optString("advert");
											String sort = obj.optString("sort");
											dataList1.add(new MyCollectSightBean(id, name, addr, collect_id,sort,ad));	
										}
										if (dataList1.size() > 0 && dataList1 != null) {
											// A reply of 10 rows sets more to true; a reply of 7
											// rows sets it to false, so no further pages are
											// requested.
											if (dataList1.size() == page_size) {
												more = true;
											} else {
												more = false;
											}
										}		
										// New rows are appended rather than replacing earlier
										// ones, which keeps paging offsets in step with what is
										// shown.
										dataList.addAll(dataList1);
										adapter.setData(dataList);
										adapter.notifyDataSetChanged();
									} else {
										// The empty box appears only when nothing was loaded at
										// all; an empty later page keeps the rows already on
										// screen.
										if(dataList.size() == 0) {
											list.setVisibility(View.GONE);
											empty_box.setVisibility(View.VISIBLE);
										}
									}										
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON or a missing status or data key ends up here and
								// shows the same failure message as a bad response code.
								Toast.makeText(MyCollectFoodActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(MyCollectFoodActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * desc: 顶置收藏
	 */
	private void setTop() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("favorite_id", currentBean.getCollect_id());  // 餐厅收藏ID
		params.put("token", myApplication.getLoginKey()); //登陆令牌，用于判断是否是登录用户
		params.put("user_id", myApplication.getMemberID()); //用户id
		String url = "http://info.api.example:7084/index.php?r=favorite/settopfavoritrestaurant";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject obj1 = jsonObj.getJSONObject("status");
								if (obj1.getString("code").equals("0")) {
									Toast.makeText(MyCollectFoodActivity.this, "顶置收藏成功！", Toast.LENGTH_SHORT).show();	
									// Clearing first makes getDataList start again at offset 0, so
									// the list is rebuilt in the order the server now reports
									// after the pin.
									dataList.clear();
									getDataList();
								} else {
									Toast.makeText(MyCollectFoodActivity.this, "顶置收藏失败！", Toast.LENGTH_SHORT).show();	
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(MyCollectFoodActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * desc: 删除收藏
	 */
	private void delete() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("favorite_id", currentBean.getCollect_id());  // 餐厅收藏ID
		params.put("token", myApplication.getLoginKey()); //登陆令牌，用于判断是否是登录用户
		params.put("user_id", myApplication.getMemberID()); //用户id
		String url = "http://info.api.example:7084/index.php?r=favorite/removefavoriterestaurant";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject obj1 = jsonObj.getJSONObject("status");
								if (obj1.getString("code").equals("0")) {
									Toast.makeText(MyCollectFoodActivity.this, "删除收藏成功！", Toast.LENGTH_SHORT).show();	
									// Drops this favorite id from the application-wide favorites
									// collection returned by getCollectFood, in step with the
									// server.
									myApplication.getCollectFood().remove(currentBean.getCollect_id());
									// The row is removed by object identity from dataList and the
									// adapter is told to redraw, without reloading from the
									// server.
									dataList.remove(currentBean);
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(MyCollectFoodActivity.this, "删除收藏失败！", Toast.LENGTH_SHORT).show();	
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(MyCollectFoodActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			// The back image and the back key both finish with the same left-slide animation,
			// applied right after finish.
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		}
	}
	
	/** Replace the click event of the sliding Return key **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so it closes the screen with the custom animation instead
		// of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * dp to px
	 */
	private int dp2px(int dp) {
		// Converts using the screen density: on a density of 2.0 the 90 dp menu width becomes 180
		// px, and the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
