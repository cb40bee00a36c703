/*
 * Shows a paged list of guide entries of one guide type for the app's current city. The entries
 * are fetched by POST from a remote endpoint, and tapping an entry opens the detail screen with
 * that entry's id. The type id and title come from the launching intent or from saved state, and a
 * drop-down popup menu switches to another fixed type, which reloads from the first page. Paging
 * state is shared through page_offset and page_size: refresh resets the offset and calls loadData,
 * while load-more advances it by one page before calling loadMoreData.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.HomeAroundListAdapter;
import com.telvarex.bean.HomeAroundBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's refresh and load-more listener and as the single click handler for the back
 * button, the menu button and the popup rows.
 */
public class SightClassfyListActivity extends SlidingActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * Guide type sent as "guidetype" on every request; a popup row replaces it, and it is saved
	 * across recreation.
	 */
	private String id;
	private String name;
	private ImageView back, show_menu;
	private XListView list;
	private ProgressDialog dialog;
	private ArrayList<HomeAroundBean> dataList;
	private HomeAroundListAdapter listAdapter;
	private Handler mHandler;
	private MyApplication myApplication;
	private TextView title;
	private RelativeLayout old_town,swimming,beach,good_sight,hotspring,farm;
	private View popupView;
	private PopupWindow mPopupWindow;
	/**
	 * Rows asked for per request; a response of exactly this many rows is taken to mean more may
	 * exist.
	 */
	private int page_size = 10;
	/**
	 * Row offset of the latest request, for example 20 after two load-mores from a fresh load.
	 */
	private int page_offset = 0;
	private String current_city_id = "";
	/**
	 * Screen width in pixels, cached in onCreate for the popup width and its drop-down offset.
	 */
	private int w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_classfy_list);

		// After recreation the saved values win over the intent extras, because they hold any type
		// picked from the menu after launch.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			name = getIntent().getStringExtra("name");
		} else {
			id = savedInstanceState.getString("id");
			name = savedInstanceState.getString("name");
		}

		myApplication = (MyApplication) getApplicationContext();
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		show_menu = (ImageView) findViewById(R.id.show_menu);
		list = (XListView) findViewById(R.id.list_view);
		dialog = new ProgressDialog(this);

		// Load-more stays off until a first page comes back full.
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
		mHandler = new Handler();
		dataList = new ArrayList<HomeAroundBean>();
		listAdapter = new HomeAroundListAdapter(this);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If the lookup yields no bean, the null check below ignores the tap.
				HomeAroundBean bean = (HomeAroundBean) list
						.getItemAtPosition(position);

				if (bean != null) {
					Intent intent = new Intent(SightClassfyListActivity.this,GuideDetailActivity.class);
					intent.putExtra("id",	bean.getId());
					IntentUtils.getInstance().startActivity(SightClassfyListActivity.this,	intent);
				}
			}
		});

		title.setText(name);
		loadData();
		
		w = getDeviceWidth(this);
		int h = dp2px(235);

		popupView = getLayoutInflater().inflate(R.layout.sight_list_menu, null);
		// The popup is a third of the screen plus 30 px wide and 235 dp high, for example 390 px
		// on a 1080 px screen; the last argument makes it focusable.
		mPopupWindow = new PopupWindow(popupView,w/3+30, h, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);

		old_town = (RelativeLayout) popupView.findViewById(R.id.old_town);
		swimming = (RelativeLayout) popupView.findViewById(R.id.swimming);
		good_sight = (RelativeLayout) popupView.findViewById(R.id.good_sight);
		hotspring = (RelativeLayout) popupView.findViewById(R.id.hotspring);
		beach = (RelativeLayout) popupView.findViewById(R.id.beach);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				
			}
		});

		beach.setOnClickListener(this);
		hotspring.setOnClickListener(this);
		swimming.setOnClickListener(this);
		good_sight.setOnClickListener(this);
		old_town.setOnClickListener(this);
		show_menu.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the type currently shown, including one picked from the menu, so it survives
		// recreation.
		outState.putString("id", id);
		outState.putString("name", name);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending delayed refresh or load-more runnables so none runs after the activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		dialog.dismiss();
	}

	/**
	 * Requests the first page for the current type and city, then replaces the list contents with
	 * it.
	 */
	private void loadData() {
		// a fresh load always starts at the first page
		page_offset = 0;
		// The dialog is cancelled in both the 200 and the non-200 branch of the callback.
		dialog.setMessage("加载中...");
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		params.put("guidetype", id);

		String url =  "http://api.example:7084/index.php?r=guide/guidebytype";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) { // success
							dialog.cancel();

							list.stopRefresh();
							list.setRefreshTime(getTime());

							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);

								// Old rows are dropped only after a 200 response arrives, so a
								// failed request keeps the previous list, and paging is reset to
								// off before the new rows are checked.
								dataList.clear();
								listAdapter.notifyDataSetChanged();
								list.setPullLoadEnable(false);
								list.setAutoLoadEnable(false);

								if (!jsonObj.isNull("data")) {
									String arr_str = jsonObj.getString("data");

									// An empty array leaves the list empty and paging off.
									if (!arr_str.equals("[]")) {

										ArrayList<HomeAroundBean> dataList1 = HomeAroundBean
												.newInstanceList(arr_str);

										dataList.addAll(dataList1);

										// The adapter is attached again on every first-page load,
										// and it is handed the same dataList that later pages
										// append to.
										list.setAdapter(listAdapter);
										listAdapter.setData(dataList);
										listAdapter.notifyDataSetChanged();

										// A full page means the server may hold more rows, so
										// paging is switched on. A shorter first page leaves
										// paging switched off.
										if (dataList1.size() == page_size) {
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dialog.cancel();
							list.stopRefresh();
						}
					}
				});

	}

	/**
	 * Fetches the page at page_offset, which onLoadMore has already advanced, and appends it to
	 * the existing rows.
	 */
	private void loadMoreData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		params.put("guidetype", id);

		String url =  "http://api.example:7084/index.php?r=guide/guidebytype";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						if (data.getCode() == 200) { // success
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);

								if (!jsonObj.isNull("data")) {
									String arr_str = jsonObj.getString("data");

									if (!arr_str.equals("[]")) {

										ArrayList<HomeAroundBean> dataList1 = HomeAroundBean
												.newInstanceList(arr_str);

										dataList.addAll(dataList1);

										listAdapter.notifyDataSetChanged();

										// A full page keeps paging on; a shorter page is the last
										// one, so paging is switched off.
										if (dataList1.size() == page_size) {
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										}else{
											list.setPullLoadEnable(false);
											list.stopLoadMore();
										}
									}else{
										// An empty page means no rows remain past the previous
										// page.
										list.stopLoadMore();
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Moves the offset back one page so the next load-more asks for
								// the same rows, for example 20 back to 10 and then 20 again.
								page_offset = page_offset - page_size;
								list.stopLoadMore();
							}
						} else {
							page_offset = page_offset - page_size;
							list.stopLoadMore();
						}
					}
				});

	}

	/**
	 * Label for the last refresh time, for example "03-07 14:05".
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// The reload runs 500 ms after the pull, through the Handler that onDestroy clears.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The rows are cleared right away, so the list is empty while the request is
				// pending.
				dataList.clear();
				listAdapter.notifyDataSetChanged();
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
				// The offset advances before the request; loadMoreData rolls it back if the
				// request fails.
				page_offset = page_offset + page_size;
				loadMoreData();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		// Each popup row dismisses the menu, sets a fixed type id and title, and reloads from the
		// first page.
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;

		case R.id.show_menu:
			// Opens below the menu button, shifted left by a third of the screen width.
			mPopupWindow.showAsDropDown(show_menu,-w/3,0);
			break;
		case R.id.old_town:
			mPopupWindow.dismiss();
			id = "2";
			name = "古镇古村";
			title.setText(name);
			loadData();
			break;

		case R.id.beach:
			mPopupWindow.dismiss();
			id = "1";
			name = "海滨沙滩";
			title.setText(name);
			loadData();
			break;

		case R.id.swimming:
			mPopupWindow.dismiss();
			id = "4";
			name = "玩水漂流";
			title.setText(name);
			loadData();
			break;

		case R.id.hotspring:
			mPopupWindow.dismiss();
			id = "5";
			name = "温泉度假";
			title.setText(name);
			loadData();
			break;

		case R.id.good_sight:
			mPopupWindow.dismiss();
			id = "6";
			name = "青山绿水";
			title.setText(name);
			loadData();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		// The back key finishes the activity with the same slide animation as the back button and
		// returns false; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,	R.anim.activity_left_out);
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/**
	 * Converts dp to pixels with the screen density, for example 235 dp at density 3 gives 705 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Returns the default display's width in pixels, read through the WindowManager of the given
	 * context.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		int width = display.getWidth();
		return width;
	}
}
