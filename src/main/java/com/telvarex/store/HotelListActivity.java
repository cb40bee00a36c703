/*
 * Fetches the lodging list for the app's current city from a remote endpoint and shows it in an
 * XListView with paging. onCreate sets up the views and calls loadData for the first page.
 * onLoadMore moves page_offset forward by page_size and calls getMore, which appends the next
 * page. onRefresh clears the list, resets the offset and runs loadData again. dataList is handed
 * to the adapter once, and both callbacks append to it and then call notifyDataSetChanged. Tapping
 * a row opens HotelDetailActivity with that row's id and shop_id.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.StoreHotelListAdapter;
import com.telvarex.bean.StoreHotelBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住宿列表
 * 
 */
public class HotelListActivity extends SlidingActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private MyApplication myApplication;
	private ProgressDialog dialog;
	private TextView title;
	private String type = "";
	private String url = "";
	/**
	 * Sent as "size" by getMore and compared with row counts to decide whether another page may
	 * exist.
	 */
	private int page_size = 10; // 单页数量
	/**
	 * Starts at 0 and grows by page_size on each load-more (0, 10, 20 with the default size);
	 * onRefresh sets it back to 0.
	 */
	private int page_offset = 0;// 偏移量
	private ImageView back;
	private RelativeLayout empty;
	/**
	 * Handed to the adapter once in onCreate and afterwards only cleared or appended to, never
	 * reassigned.
	 */
	private ArrayList<StoreHotelBean> dataList;
	private XListView listView;
	private StoreHotelListAdapter adapter;
	/**
	 * Runs the refresh and load-more actions on the UI thread after a 1000 ms delay.
	 */
	private Handler mHandler;
	// 播放图片用到的类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 配置对像
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	// 这个类为了记录图片是否已经加载过
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_list);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// On first launch type comes from the intent's "type" extra; on recreation it comes from
		// the saved bundle.
		if (savedInstanceState == null) {
			type = getIntent().getStringExtra("type");
		} else {
			type = savedInstanceState.getString("type");
		}
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		listView = (XListView) findViewById(R.id.list_view);
		empty = (RelativeLayout) findViewById(R.id.empty);
		// Every pull and auto-load mode starts off; the first-page callback turns load-more on
		// only when that page fills page_size.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		dialog = new ProgressDialog(HotelListActivity.this);
		mHandler = new Handler();
		url = "http://info.shop.example:7084/index.php?r=book/innlist";
		title.setText("住宿");// 设置标题	
		dataList = new ArrayList<StoreHotelBean>();
		adapter = new StoreHotelListAdapter(HotelListActivity.this);
		listView.setAdapter(adapter);
		adapter.setData(dataList);

		// The tapped bean is read from the list view by position, and its id and shop_id go to the
		// detail screen.
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						StoreHotelBean bean = (StoreHotelBean) listView
								.getItemAtPosition(position);
						Intent intent = new Intent(HotelListActivity.this,
								HotelDetailActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("shop_id", bean.getShop_id());
						IntentUtils.getInstance().startActivity(
								HotelListActivity.this, intent);
					}
				});
		back.setOnClickListener(this);
		// Requests the first page as soon as the screen is built.
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("type", type);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 加载页面数据
	 */
	private void loadData() {
		// Posts only city_id, with no size or offset. The callback closes the progress dialog
		// before it checks anything.
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", myApplication.cityId);
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						// Only a response code of 200 is parsed; any other code just closes the
						// dialog and leaves the list as it was.
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								String innlist;
								JSONObject status = jsonObj
										.getJSONObject("status");
								String code = status.getString("code");
								// Only status code "0" updates the list and stamps the refresh
								// time; any other code leaves the screen unchanged.
								if (code.equals("0")) {
									listView.setRefreshTime(getTime());
									// 数据数组
									JSONObject dataObj = jsonObj
											.getJSONObject("data");
									innlist = dataObj.getString("innlist");
									// The raw innlist text is compared with "[]", so only that
									// exact string counts as empty and shows the empty view.
									if (!innlist.equals("[]")) {
										listView.setVisibility(View.VISIBLE);
										empty.setVisibility(View.GONE);
										ArrayList<StoreHotelBean> hotelList = StoreHotelBean
												.newInstanceList(innlist);
										dataList.addAll(hotelList);
										if(dataList.size()>0&&(dataList != null)){
									        listView.stopLoadMore();
									        // With page_size 10, a first page of 10 rows turns
									        // load-more on, while 7 rows turn it off because no
									        // further page is expected.
									        if (dataList.size() == page_size) {
										        listView.setPullLoadEnable(true);
										        listView.setAutoLoadEnable(true);
									        } else {
										        listView.setPullLoadEnable(false);
										        listView.setAutoLoadEnable(false);
									        }
									        adapter.notifyDataSetChanged();
								        }
									} else {
										listView.setVisibility(View.GONE);
										empty.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								// Malformed JSON or a missing "status" or "data" key lands here,
								// and the empty view replaces the list.
								e.printStackTrace();
								listView.setVisibility(View.GONE);
								empty.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * 加载更多
	 */
	private void getMore() {
		// Sends the size and offset along with city_id; for the second page that is size=10 and
		// offset=10.
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", myApplication.cityId);
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						// Called before any check, so the load-more footer resets even when the
						// request fails.
						listView.stopLoadMore();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								String innlist;
								JSONObject status = jsonObj
										.getJSONObject("status");
								String code = status.getString("code");
								if (code.equals("0")) {
									// 数据数组
									JSONObject dataObj = jsonObj
											.getJSONObject("data");
									innlist = dataObj.getString("innlist");
									if (!innlist.equals("[]")) {
										ArrayList<StoreHotelBean> productList = StoreHotelBean
												.newInstanceList(innlist);
										dataList.addAll(productList);
										if(dataList.size()>0&&(dataList != null)){
											// 本页满页时允许继续加载
											if (productList.size() == page_size) {
										        listView.setPullLoadEnable(true);
										        listView.setAutoLoadEnable(true);
									        } else {
										        listView.setPullLoadEnable(false);
										        listView.setAutoLoadEnable(false);
									        }
									        adapter.notifyDataSetChanged();
								        }
									} else {
										// An empty page turns paging off and keeps the rows
										// already shown.
										listView.setPullLoadEnable(false);
										listView.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								// A parse failure is only logged, and the rows already loaded stay
								// visible.
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Formats the current time as month-day hour:minute on a 24-hour clock; it is shown as the
	 * list's refresh time.
	 */
	private String getTime() {
		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		// new Date()为获取当前系统时间
		return df.format(new Date());
	}

	@Override
	public void onRefresh() {
		// After 1000 ms the data and offset are cleared, then the first page is requested again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 需要进行下拉刷新的页面刷新代码
				dataList.clear();
				page_offset = 0;
				loadData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The offset is advanced before the request, so the first load-more asks for offset 10
		// when page_size is 10.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 加载下一页
				page_offset = page_offset + page_size;
				getMore();
			}
		}, 1000);
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		// The back arrow closes the screen with the left-slide animation.
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Back closes the screen with the same animation and returns false; every other key goes to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
