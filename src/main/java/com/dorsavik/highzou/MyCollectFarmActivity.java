/*
 * Shows the signed-in member's favorited farm resorts in a paged list whose rows can be swiped to
 * pin or delete them, and tapped to open a detail screen. onCreate wires the list, its swipe menu
 * and its scroll listener, then calls getDataList for the first page. Later pages load when
 * scrolling stops at the last row while more is true. All three server requests send the login key
 * and member id from MyApplication and share one progress dialog. A swipe action first stores its
 * row in currentBean, which setTop and delete then read.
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
import com.telvarex.store.FarmDetailActivity;
import com.telvarex.swipelistview.SwipeMenu;
import com.telvarex.swipelistview.SwipeMenuCreator;
import com.telvarex.swipelistview.SwipeMenuItem;
import com.telvarex.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectFarmActivity extends SlidingActivity implements View.OnClickListener{

	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	
	private SwipeMenuListView list;
	private MyCollectSightListAdapter adapter;
	/**
	 * Rows from every page loaded so far. Its size is the offset for the next request, so it
	 * should only grow by appended pages or be cleared before a full reload.
	 */
	private ArrayList<MyCollectSightBean> dataList;

	/**
	 * Rows asked for per request. A reply with exactly this many rows is taken as a sign that
	 * another page may exist.
	 */
	private int page_size = 10;
	/**
	 * Starts false and is set only after a non-empty page arrives, so scrolling fetches nothing
	 * more unless the last page was full.
	 */
	private boolean more = false;
	
	private LinearLayout empty_box;
	private MyApplication myApplication;
	/**
	 * The row whose swipe menu was tapped last. delete's callback reads it again when the reply
	 * arrives, to remove that row locally.
	 */
	private MyCollectSightBean currentBean;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_collect_sight_view);
		myApplication = (MyApplication) getApplicationContext();
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		dialog = new ProgressDialog(this);
		
		title.setText("农庄");
		
		list = (SwipeMenuListView) findViewById(R.id.list_view);
		empty_box = (LinearLayout) findViewById(R.id.empty_box);
		dataList = new ArrayList<MyCollectSightBean>();
		adapter = new MyCollectSightListAdapter(this);
		// The adapter reports an action tap by row position, and that position indexes dataList
		// directly. The adapter's data is set only from this same list.
		adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener(){
			@Override
			public void ActionClickListener(int postion) {
				MyCollectSightBean bean = dataList.get(postion);

				Intent intent = new Intent(MyCollectFarmActivity.this, FarmDetailActivity.class);
				intent.putExtra("id", bean.getId());
				if (intent != null) {
					IntentUtils.getInstance().startActivity(MyCollectFarmActivity.this, intent);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	MyCollectSightBean bean = (MyCollectSightBean) list.getItemAtPosition(position);
				Intent intent = new Intent(MyCollectFarmActivity.this, FarmDetailActivity.class);
				intent.putExtra("id", bean.getId());
				if (intent != null) {
					IntentUtils.getInstance().startActivity(MyCollectFarmActivity.this, intent);
				}
            }

        });
		list.setAdapter(adapter);
		
		// Builds each row's swipe menu with two items in a fixed order: index 0 pins the favorite
		// and index 1 deletes it. The switch in the menu click listener depends on this order.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,0xCE)));
                // Widths are given in dp and converted with dp2px, so items keep the same physical
                // size on screens of any density.
                openItem.setWidth(dp2px(90));
                openItem.setTitle("顶置");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        
        list.setMenuCreator(creator);

        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// The row is stored before setTop or delete runs, because both build their request
            	// from currentBean.
            	currentBean = (MyCollectSightBean) list.getItemAtPosition(position);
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

        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyCollectSightBean bean = (MyCollectSightBean) list.getItemAtPosition(position);
                Intent intent = new Intent(MyCollectFarmActivity.this, FarmDetailActivity.class);
                intent.putExtra("id", bean.getId());
                IntentUtils.getInstance().startActivity(MyCollectFarmActivity.this, intent);
            }
        });
        
        // Load more when scrolling stops at the end of the list
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Compares the last visible position, less header and footer counts, with the
					// last adapter index. For example, with no headers or footers and 10 rows,
					// stopping with position 9 visible gives 9 >= 9 and loads the next page if
					// more is true.
					if (list.getLastVisiblePosition() - list.getHeaderViewsCount()
							- list.getFooterViewsCount() >= adapter.getCount() - 1) {
						if (more) {
							getDataList();
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		back.setOnClickListener(this);
		
		getDataList();
	}

	/**
	 * Asks for the next page starting at the number of rows already held. For example, after 20
	 * rows it sends size 10 and offset 20. A reply is parsed only when the response code is 200
	 * and status.code is "0". Parsed rows are appended, the adapter is refreshed and more is
	 * recomputed.
	 */
	private void getDataList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(dataList.size()));
		
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		
		String url = "http://api.example:7084/index.php?r=favorite/favoritefarmresortlist";
		dialog.setMessage("加载中...");
		dialog.show();
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode() == 200){
					dialog.cancel();
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						if(obj1.getString("code").equals("0")){
							
							// The array is first read as text so that an empty array can be
							// spotted by comparing strings. In that case the empty box is shown
							// only when no rows were loaded before, so an empty later page keeps
							// the rows already on screen.
							String list_arr = jsonObj.getJSONObject("data").getString("favoritefarmresortlist");
							if(!list_arr.equals("[]")){
								empty_box.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								// This local list shadows the field. It collects only this page,
								// which is then appended to the field through the qualified
								// reference below.
								ArrayList<MyCollectSightBean> dataList = new ArrayList<MyCollectSightBean>(); 
								JSONArray arr = new JSONArray(list_arr);
								int size = (arr == null) ? 0 : arr.length();
								for (int i = 0; i < size; i++) {
									JSONObject obj = arr.getJSONObject(i);
									// optString is used so that a missing key in one entry does
									// not throw and drop the whole page.
									String id = obj.optString("farmresort_id");
									String name = obj.optString("farmresortname");
									String addr = obj.optString("addr");
									String collect_id = obj.optString("favorite_id");
									String ad = obj.optString("advert");
									String sort = obj.optString("sort");
									dataList.add(new MyCollectSightBean(id, name,addr,collect_id,sort,ad));
								}
								if(dataList.size() > 0 && dataList != null){
									// For example, a page of 10 rows with page_size 10 sets more
									// to true, and a page of 7 sets it to false, which ends
									// paging.
									if(dataList.size() == page_size){
										more = true;
									}else{
										more = false;
									}
								}
								MyCollectFarmActivity.this.dataList.addAll(dataList);
								adapter.setData(MyCollectFarmActivity.this.dataList);
								adapter.notifyDataSetChanged();
							}else{
								if(MyCollectFarmActivity.this.dataList.size() == 0){
									empty_box.setVisibility(View.VISIBLE);
									list.setVisibility(View.GONE);
								}
							}
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed shows the failure toast; the dialog was
						// already cancelled above.
						e.printStackTrace();
						Toast.makeText(MyCollectFarmActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
				}else{
					dialog.cancel();
					Toast.makeText(MyCollectFarmActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
        });
	}
	
	/**
	 * Sends currentBean's favorite id to the pin endpoint. On success it reloads the whole list so
	 * the rows show the server's new order.
	 */
	private void setTop(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("favorite_id", currentBean.getCollect_id());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		
		String url = "http://api.example:7084/index.php?r=favorite/settopfavoritefarmresort";
		dialog.setMessage("加载中...");
		dialog.show();
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode() == 200){
					dialog.cancel();
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						if(obj1.getString("code").equals("0")){
							Toast.makeText(MyCollectFarmActivity.this, "顶置收藏成功！", Toast.LENGTH_SHORT).show();
							// The list must be cleared before getDataList, because the offset
							// comes from dataList.size(). Without it the reload would start past
							// the rows already held and duplicate or skip entries.
							dataList.clear();
							getDataList();
						}else{
							Toast.makeText(MyCollectFarmActivity.this, "顶置收藏失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialog.cancel();
					Toast.makeText(MyCollectFarmActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
        });
	}
	
	/**
	 * Sends currentBean's favorite id to the removal endpoint. On success it removes that id from
	 * the application-wide collection from getCollectFarm, drops the row from dataList and
	 * refreshes the adapter, with no reload.
	 */
	private void delete(){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("favorite_id", currentBean.getCollect_id());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		
		String url = "http://api.example:7084/index.php?r=favorite/removefavoritefarmresort";
		dialog.setMessage("加载中...");
		dialog.show();
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode() == 200){
					dialog.cancel();
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						if(obj1.getString("code").equals("0")){
							Toast.makeText(MyCollectFarmActivity.this, "删除收藏成功！", Toast.LENGTH_SHORT).show();
							myApplication.getCollectFarm().remove(currentBean.getCollect_id());
							// Removing the row also lowers dataList.size() by one, so the next
							// page's offset shrinks to match the server's list, which has lost
							// this entry.
							dataList.remove(currentBean);
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(MyCollectFarmActivity.this, "删除收藏失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialog.cancel();
					Toast.makeText(MyCollectFarmActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
        });
	}
	
	/**
	 * Only the back image is registered with this listener. It closes the screen with the same
	 * left-slide animation the back key uses.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and returns false after finishing with the slide animation.
		// Every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Converts density-independent pixels with the screen's display metrics, and the cast
	 * truncates any fraction. For example, at a density of 2.0, 90 dp gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
