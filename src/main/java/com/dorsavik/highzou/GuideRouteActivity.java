/*
 * Displays a trip itinerary on an AMap map, lets the user switch between the whole route and
 * single days, and passes a chosen stop on to navigation. onCreate reads an itinerary JSON string,
 * a mode and a day position from the intent or from saved state, then builds the popups and the
 * map, and initData parses the JSON into day, route and stop lists with one bottom-bar button per
 * day. Picking a day goes through initItem, which clears the map, turns a "lon,lat;..." string
 * into a driving query through initCoordinate and searchRouteResult, and places stop markers. The
 * asynchronous search result arrives in onDriveRouteSearched and is drawn on the main thread by
 * mapHandler. Tapping a marker's info window opens a menu of installed external map apps, while
 * the nav icon opens RouteActivity with the last selected stop.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.telvarex.amap.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.telvarex.adapter.GuideRouteDayListAdapter;
import com.telvarex.adapter.GuideRouteNameListAdapter;
import com.telvarex.bean.GuideNavRoutenodecoordinateBean;
import com.telvarex.bean.GuideRouteNavCoordinateBean;
import com.telvarex.bean.GuideRouteNavDayBean;
import com.telvarex.bean.GuideRouteNavNameBean;
import com.telvarex.custom.ToastUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, drive-route results, marker clicks and info-window
 * clicks, and it also supplies the info-window content for markers.
 */
public class GuideRouteActivity extends Activity implements
		View.OnClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {

	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private ProgressDialog dialog;
	/**
	 * startPoint and endPoint hold the ends of the most recent route query. endPoint is later
	 * overwritten by an info-window click and is the destination handed to the external map apps.
	 * mEndPoint is the stop sent to RouteActivity from the nav icon.
	 */
	private LatLonPoint startPoint, endPoint, mEndPoint;
	private int drivingMode = 0;
	/**
	 * Via points between the first and last coordinate of the route being searched. The list is
	 * cleared and refilled on each initCoordinate call, so it only ever holds one query's points.
	 */
	private ArrayList<LatLonPoint> byPoints = new ArrayList();
	private ImageView back, nav;
	private TextView day_index, day, name, navigation;
	private ListView day_list, name_list, select_nav_list;

	/**
	 * Parsed from the "route" array, with an extra whole-route entry inserted at index 0. Element
	 * i therefore lines up with btn_arr element i and with row i of the day popup.
	 */
	private ArrayList<GuideRouteNavDayBean> day_arr;
	/**
	 * Per-day route coordinate strings, looked up in initItem by comparing each entry's day index
	 * with the selected day's.
	 */
	private ArrayList<GuideRouteNavCoordinateBean> coordinate_arr;
	/**
	 * Per-day stop lists, looked up in initItem by day id; the matching entry's node string
	 * becomes node_data.
	 */
	private ArrayList<GuideNavRoutenodecoordinateBean> name_coordinate_arr;
	/**
	 * Stops of the day currently shown. initItem replaces this list wholesale and also hands it to
	 * nameAdapter.
	 */
	private ArrayList<GuideRouteNavNameBean> node_data;

	private GuideRouteNameListAdapter nameAdapter;
	private GuideRouteDayListAdapter dayAdapter;

	private LinearLayout sight_box_sc;
	/**
	 * Coordinate string for the whole trip, used for the position 0 entry and for detail mode.
	 */
	private String coordinate = "";
	private FrameLayout overlay;
	private PopupWindow mPopupWindow1, mPopupWindow2, nav_PopupWindow;
	private View popupView1, popupView2, nav_popupView;
	/**
	 * data is the itinerary JSON with a top-level "data" object. A type of "detail" opens on the
	 * whole route; any other value opens on the day given by position, a decimal string parsed
	 * into day_position.
	 */
	private String data, type, position;
	private int day_position;

	/**
	 * Day buttons in creation order. Each button's click handler walks this list to reset every
	 * colour before it highlights itself.
	 */
	private ArrayList<Button> btn_arr = new ArrayList<Button>();
	/**
	 * Set in onDestroy so that a route result arriving afterwards is ignored.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_route_view);

		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// On a fresh start the values come from the intent. After recreation they come from the
		// bundle written in onSaveInstanceState, so the intent is not read again.
		if (savedInstanceState == null) {
			data = getIntent().getStringExtra("data");
			type = getIntent().getStringExtra("type");
			position = getIntent().getStringExtra("position");
			// Integer.parseInt throws if the position extra is absent or is not a decimal integer,
			// so callers must always supply it.
			day_position = Integer.parseInt(position);
		} else {
			data = savedInstanceState.getString("data");
			type = savedInstanceState.getString("type");
			position = savedInstanceState.getString("position");
			day_position = savedInstanceState.getInt("day_position");
		}

		mapView = (MapView) findViewById(R.id.map);
		// The map view must receive onCreate before initView calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// initPopView runs first because it finds day_list and name_list inside the popup layouts,
		// and those lists get adapters below. initView then supplies the aMap, dialog and
		// sight_box_sc that initData relies on.
		initPopView();
		initView();

		// The adapters and lists are created before initData because initData, through initItem,
		// pushes stop data into nameAdapter.
		dayAdapter = new GuideRouteDayListAdapter(this);
		nameAdapter = new GuideRouteNameListAdapter(this);

		day_arr = new ArrayList<GuideRouteNavDayBean>();
		coordinate_arr = new ArrayList<GuideRouteNavCoordinateBean>();
		name_coordinate_arr = new ArrayList<GuideNavRoutenodecoordinateBean>();
		node_data = new ArrayList<GuideRouteNavNameBean>();

		initData();
		// This is set after initData because initData replaces day_arr with a freshly parsed list;
		// binding earlier would leave the adapter on the old empty list.
		dayAdapter.setData(day_arr);
		day_list.setAdapter(dayAdapter);
		name_list.setAdapter(nameAdapter);

		type.equals("detail");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The map view saves its own state into the same bundle, alongside the four values
		// restored in onCreate.
		mapView.onSaveInstanceState(outState);

		outState.putString("data", data);
		outState.putString("type", type);
		outState.putString("position", position);
		outState.putInt("day_position", day_position);
	}

	/**
	 * 初始化 AMap 对象
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.imageBack);
		dialog = new ProgressDialog(this);

		day_index = (TextView) findViewById(R.id.day_index);
		sight_box_sc = (LinearLayout) findViewById(R.id.sight_box_sc);

		// aMap is the map that all later route overlays and markers are drawn on. Zoom buttons are
		// hidden, while the my-location button and location dot are enabled.
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);

		// Search results are delivered to this activity through onDriveRouteSearched.
		routeSearch = new RouteSearch(this);
		routeSearch
				.setRouteSearchListener(this);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationStyle(myLocationStyle);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		day = (TextView) findViewById(R.id.day);
		name = (TextView) findViewById(R.id.name);
		nav = (ImageView) findViewById(R.id.nav);

		back.setOnClickListener(this);
		day.setOnClickListener(this);
		name.setOnClickListener(this);
		nav.setOnClickListener(this);
		day_index.setOnClickListener(this);
	}

	/**
	 * 初始化 PopupWindow 对象
	 */
	private void initPopView() {

		// The overlay frame is shown while the nav popup or the bottom day popup is open, and
		// their dismiss listeners hide it again.
		overlay = (FrameLayout) findViewById(R.id.overlay);

		// 导航弹出部分
		nav_popupView = View.inflate(this, R.layout.nav_popview, null);
		// The popup is focusable, so it takes touch and key events while it is shown.
		nav_PopupWindow = new PopupWindow(nav_popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		nav_PopupWindow.setTouchable(true);
		nav_PopupWindow.setOutsideTouchable(true);
		// An empty bitmap drawable gives the popup a background, which is what lets an outside
		// touch or the back key dismiss it.
		nav_PopupWindow.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		nav_PopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		nav_PopupWindow.getContentView().setFocusableInTouchMode(true);
		nav_PopupWindow.getContentView().setFocusable(true);

		select_nav_list = (ListView) nav_popupView.findViewById(R.id.listview);
		nav_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				overlay.setVisibility(View.GONE);
			}
		});

		ArrayList<HashMap<String, Object>> listDate = new ArrayList();
		HashMap<String, Object> itemmap = new HashMap<String, Object>();
		itemmap.put("itemText", "高德地图导航");
		HashMap<String, Object> itemphone = new HashMap<String, Object>();
		itemphone.put("itemText", "百度地图导航");
		HashMap<String, Object> itemcancel = new HashMap<String, Object>();
		itemcancel.put("itemText", "取消");

		// 判断应用是否已经安装
		boolean is_gaode_map = new File("/data/data/com.autonavi.minimap").exists();
		boolean is_baidu_map = new File("/data/data/com.baidu.BaiduMap").exists();

		if (is_gaode_map) {
			listDate.add(itemmap);
		}
		if (is_baidu_map) {
			listDate.add(itemphone);
		}
		listDate.add(itemcancel);

		SimpleAdapter simperAdapter = new SimpleAdapter(this, listDate,
				R.layout.phone_select_item, new String[] { "itemText" },
				new int[] { R.id.item_text });
		select_nav_list.setAdapter(simperAdapter);
		select_nav_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Rows are told apart by their label text, and a cancel tap only dismisses the
				// popup. Both app rows navigate to endPoint, which an earlier route search or
				// info-window click must have set.
				nav_PopupWindow.dismiss();
				overlay.setVisibility(View.GONE);
				HashMap<String, Object> map = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				String type = map.get("itemText").toString();
				if (type.equals("高德地图导航")) {
					try {
						// Intent.getIntent parses the URI string into an intent. A malformed
						// string raises URISyntaxException, which is printed, and no activity is
						// started.
						Intent intent = Intent
								.getIntent("androidamap://navi?sourceApplication=com.dorsavik.highzou&poiname=&lat="
										+ String.valueOf(endPoint.getLatitude())
										+ "&lon="
										+ String.valueOf(endPoint
										.getLongitude())
										+ "&dev=1&style=2");
						startActivity(intent); // 启动导航
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (type.equals("百度地图导航")) {
					try {
						Intent intent = Intent
								.getIntent("intent://map/marker?" +
										"location="
										+ String.valueOf(endPoint.getLatitude())
										+ ","
										+ String.valueOf(endPoint.getLongitude())
										+ "&title=我的位置&" +
										"content=&src=com.dorsavik.highzou" +
										"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(intent); // 启动导航
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// 天数弹出部分：选中一天与点它的底部按钮相同
		popupView1 = View.inflate(this, R.layout.nav_popview, null);
		mPopupWindow1 = new PopupWindow(popupView1,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow1.setOutsideTouchable(true);
		mPopupWindow1.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		mPopupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
		// Day rows and day buttons both follow day_arr order, so tapping row arg2 clicks button
		// arg2 and gives the same highlight and initItem call as tapping the button directly.
		day_list = (ListView) popupView1.findViewById(R.id.listview);
		day_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				mPopupWindow1.dismiss();
				btn_arr.get(arg2).performClick();
			}
		});

		// 途经点弹出部分：当天的途经点
		popupView2 = View.inflate(this, R.layout.nav_popview, null);
		// This popup wraps its content width and has no dismiss listener, because the overlay is
		// not shown when it opens.
		mPopupWindow2 = new PopupWindow(popupView2,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow2.setOutsideTouchable(true);
		mPopupWindow2.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		name_list = (ListView) popupView2.findViewById(R.id.listview);
	}

	/**
	 * 初始化 方法
	 */

	private void initData2() {

		// Fills the bottom bar from the "sight", "inn" and "resta" arrays instead of the route
		// data. Each entry becomes a stop button that only sets mEndPoint when tapped.
		day_index.setText("第" + getIntent().getStringExtra("index_day") + "天");

		try {
			JSONObject json_obj = new JSONObject(data);
			JSONObject obj = json_obj.getJSONObject("data");

			coordinate = obj.optString("coordinate");
			if (coordinate.length() > 0) {
				initCoordinate(coordinate);
			}

			// 设置途径点的 头部数据
			String sight = obj.optString("sight");
			// An array string of exactly "[]" is skipped. Any other text is parsed, and JSONArray
			// throws JSONException if it is not an array, which ends the whole method.
			if (!sight.equals("[]")) {
				JSONArray arr = new JSONArray(sight); // 把reponse字符串转换为JsonArray
				int size = 0;
				if (arr == null) {
					size = 0;
				} else {
					size = arr.length();
				}
				for (int i = 0; i < size; i++) {
					JSONObject obj_item = arr.getJSONObject(i);
					String name = obj_item.optString("SightName");
					String lon = obj_item.optString("longitude");
					String lat = obj_item.optString("latitude");
					node_data.add(new GuideRouteNavNameBean(name, lon, lat));
				}
			}
			String inn = obj.optString("inn");
			if (!inn.equals("[]")) {
				JSONArray arr = new JSONArray(inn); // 把reponse字符串转换为JsonArray
				int size = 0;
				if (arr == null) {
					size = 0;
				} else {
					size = arr.length();
				}

				for (int i = 0; i < size; i++) {
					JSONObject obj_item = arr.getJSONObject(i);
					String name = obj_item.optString("innname");
					String lon = obj_item.optString("longitude");
					String lat = obj_item.optString("latitude");
					node_data.add(new GuideRouteNavNameBean(name, lon, lat));
				}
			}

			String resta = obj.optString("resta");
			if (!resta.equals("[]")) {
				JSONArray arr = new JSONArray(resta); // 把reponse字符串转换为JsonArray
				int size = 0;
				if (arr == null) {
					size = 0;
				} else {
					size = arr.length();
				}

				for (int i = 0; i < size; i++) {
					JSONObject obj_item = arr.getJSONObject(i);
					String name = obj_item.optString("restaurantname");
					String lon = obj_item.optString("longitude");
					String lat = obj_item.optString("latitude");
					node_data.add(new GuideRouteNavNameBean(name, lon, lat));
				}
			}
			// 设置下方的列表内容
			if (node_data.size() > 0) {
				int node_size = node_data.size();
				for (int i = 0; i < node_size; i++) {
					// Despite its name, day_index here is the stop's index into node_data,
					// captured for the click handler.
					final int day_index = i;
					View view_sight = View.inflate(this,
							R.layout.map_route_sight_item, null);
					final Button rb = (Button) view_sight
							.findViewById(R.id.sight_name);
					rb.setText(node_data.get(i).getName());

					btn_arr.add(rb);

					rb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							for (int i = 0; i < btn_arr.size(); i++) {
								Button abb = btn_arr.get(i);
								abb.setTextColor(getResources().getColor(
										R.color.c38));
							}
							rb.setTextColor(getResources().getColor(
									R.color.home_tab_on));
							GuideRouteNavNameBean bean = node_data
									.get(day_index);

							// Stop coordinates are stored as strings, and Double.parseDouble
							// throws on empty or non-numeric text.
							mEndPoint = new LatLonPoint(Double.parseDouble(bean
									.getLat()), Double.parseDouble(bean.getLon()));
						}
					});
					// Each button is a 50dp square converted to pixels for the device.
					int w = dp2px(50);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w, w);
					rb.setLayoutParams(params);

					sight_box_sc.addView(view_sight);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses the itinerary JSON once. It builds day_arr and its buttons, loads the per-day
	 * coordinate and stop lists, then shows either the whole route or the starting day. getString
	 * throws if "route", "daycoordinate" or "routenodecoordinate" is absent, and any JSONException
	 * abandons the rest of the setup.
	 */
	private void initData() {

		try {
			JSONObject json_obj = new JSONObject(data);
			JSONObject obj = json_obj.getJSONObject("data");

			if (!obj.getString("route").equals("[]")) {
				day_arr = GuideRouteNavDayBean.newInstanceList(obj.getString("route"));
				// The whole-route entry goes at index 0, which shifts real days up by one. Its
				// label is shown as is, while real days get their number wrapped in the day text.
				day_arr.add(0, new GuideRouteNavDayBean("总路线", "***"));
				int day_size = day_arr.size();

				for (int i = 0; i < day_size; i++) {
					// index and bean are captured on each pass so that each button's click handler
					// opens its own day.
					final int index = i;
					final GuideRouteNavDayBean bean = day_arr.get(i);
					View view_sight = View.inflate(this,
							R.layout.map_route_sight_item, null);
					final Button rb = (Button) view_sight
							.findViewById(R.id.sight_name);

					if (i == 0) {
						rb.setText(bean.getDay_index());
					} else {
						rb.setText("第" + bean.getDay_index() + "天");
					}

					btn_arr.add(rb);

					rb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							for (int i = 0; i < btn_arr.size(); i++) {
								Button abb = btn_arr.get(i);
								abb.setTextColor(getResources().getColor(
										R.color.c38));
							}
							rb.setTextColor(getResources().getColor(
									R.color.home_tab_on));

							initItem(index, bean);
						}
					});
					// 根据不同的 type 处理 按钮样式
					if (type.equals("detail")) {
						if (i == 0) {
							rb.setTextColor(getResources().getColor(
									R.color.home_tab_on));
						}
					} else {
						// day_position counts real days from zero. So day_position 0 highlights
						// button 1, the first day after the whole-route entry.
						if (day_position + 1 == i) {
							rb.setTextColor(getResources().getColor(
									R.color.home_tab_on));
						}
					}

					int w = dp2px(50);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w, w);
					rb.setLayoutParams(params);

					sight_box_sc.addView(view_sight);
				}
			}

			// 设置当前天数的 线路 协议头：coordinate
			if (!obj.getString("daycoordinate").equals("[]")) {
				coordinate_arr = GuideRouteNavCoordinateBean.newInstanceList(obj
						.getString("daycoordinate"));
			}

			// 设置对应天数的 名称 + 协议头
			if (!obj.getString("routenodecoordinate").equals("[]")) {
				name_coordinate_arr = GuideNavRoutenodecoordinateBean
						.newInstanceList(obj.getString("routenodecoordinate"));
			}
			// optString returns an empty string when "coordinate" is missing, and the length check
			// below treats that as no route.
			coordinate = obj.optString("coordinate");

			if (type.equals("detail")) {
				day_index.setText("总路线");
				if (coordinate.length() > 0) {
					initCoordinate(coordinate);
				}
			} else {
				// Non-detail mode needs at least day_position + 1 real days, otherwise get throws.
				// For example, day_position 2 opens day_arr element 3.
				GuideRouteNavDayBean bean = day_arr.get(day_position + 1);
				initItem(day_position + 1, bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the map for one day_arr entry. Position 0 plans the whole trip; any other position
	 * plans that day's route and places its stop markers.
	 */
	private void initItem(int position, GuideRouteNavDayBean bean) {

		// Clearing removes the previous day's markers and overlays before new ones are added.
		aMap.clear();// 清理数据

		String index = bean.getDay_index();
		String day_id = bean.getDay_id();

		if (position == 0) {
			initCoordinate(coordinate);
		} else {
			// 初始化路线
			if (coordinate_arr.size() > 0) {
				for (int i = 0; i < coordinate_arr.size(); i++) {
					// Matching is by string equality, and every entry with a matching day index
					// starts its own search.
					if (index.equals(coordinate_arr.get(i).getDay_index())) {
						initCoordinate(coordinate_arr.get(i).getCoorinate());
					}
				}
			}
		}
		if (position != 0) {
			// 初始化途径点
			if (name_coordinate_arr.size() > 0) {

				for (int i = 0; i < name_coordinate_arr.size(); i++) {
					// Stops are found by day id, not day index. node_data is replaced so that the
					// name popup and later taps see this day's stops.
					if (day_id.equals(name_coordinate_arr.get(i).getDay_id())) {
						node_data = GuideRouteNavNameBean
								.newInstanceList(name_coordinate_arr.get(i)
										.getNode());
						nameAdapter.setData(node_data);
						nameAdapter.notifyDataSetChanged();

						if (node_data.size() == 0) {
							// With no stops, the name label shows a placeholder and no markers are
							// placed.
							name.setText("***");
						} else {

							// Only the first stop's name is checked. If it is empty, no markers
							// are drawn for the day.
							if(!node_data.get(0).getName().equals("")){//判断是否数据为空

								int node_size = node_data.size();
								for (int n = 0; n < node_size; n++) {
									final GuideRouteNavNameBean bean2 = node_data.get(n);

										// mEndPoint is overwritten on each pass, so after the loop
										// it holds the last stop; with three stops it ends as the
										// third.
										mEndPoint = new LatLonPoint(Double.parseDouble(bean2.getLat()),Double.parseDouble(bean2.getLon()));
										LatLng point = new LatLng(Double.parseDouble(bean2.getLat()),Double.parseDouble(bean2.getLon()));
										final Marker marker = aMap.addMarker(new MarkerOptions()
												.anchor(0.5f, 0.5f)
												.position(point)
												.title(bean2.getName())
												.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
														.decodeResource(getResources(),R.drawable.map_sight_marker))));
										// Only the first marker opens its info window, so one
										// label is visible after loading.
										if (n == 0) {
											marker.showInfoWindow();
										}
								}

							}

						}
					}
				}
			}
		}

	}


	/**
	 * 构造路线点
	 */
	private void initCoordinate(String coordinate) {
		// Splits "lon,lat;lon,lat;..." into points, longitude first. For
		// "120.1,30.2;120.3,30.4;120.5,30.6" the start is latitude 30.2, longitude 120.1; the end
		// is 30.6, 120.5; and the single via point is 30.4, 120.3. A string with fewer than two
		// points starts no search.
		byPoints.clear();
		String[] coordinate_arr = coordinate.split(";");
		if (coordinate_arr.length > 1) {

			String[] start_point = coordinate_arr[0].split(",");
			String[] end_point = coordinate_arr[coordinate_arr.length - 1]
					.split(",");

			// Only the start latitude text is checked with isDouble. On failure a toast reports
			// that planning failed and no search runs.
			if (GuideRouteActivity.isDouble(start_point[1])) {

				startPoint = new LatLonPoint(Double.parseDouble(start_point[1]),
						Double.parseDouble(start_point[0]));
				endPoint = new LatLonPoint(Double.parseDouble(end_point[1]),
						Double.parseDouble(end_point[0]));

				int coorSize = coordinate_arr.length;

				// 中间的点作为途经点
				if (coorSize > 2) {
					for (int i = 1; i < (coorSize - 1); i++) {
						String[] point_arr = coordinate_arr[i].split(",");
						// Middle entries without exactly one comma are skipped rather than parsed.
						if(point_arr.length==2){
							LatLonPoint point = new LatLonPoint(Double.parseDouble(point_arr[1]),Double.parseDouble(point_arr[0]));
							byPoints.add(point);
						}
					}
				}

				searchRouteResult(startPoint, endPoint, byPoints);
			} else {
				Toast.makeText(GuideRouteActivity.this, "路线规划失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	public static boolean isDouble(String str) {
		// Accepts an optional leading sign followed by any run of digits and dots. So "30.25" and
		// "-1.5" pass while "30a" fails, but the pattern does not check that the text is a
		// well-formed number.
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
		return pattern.matcher(str).matches();
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint,
								  ArrayList<LatLonPoint> byPoint) {
		// The progress dialog stays up until onDriveRouteSearched or mapHandler cancels it.
		dialog.setMessage("路线加载中...");
		dialog.show();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, 0, byPoint, null, "");// 参数依次为：起点和终点、驾车模式、途经点、避让区域、避让道路

		// This call returns at once, and the result arrives through onDriveRouteSearched.
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * Draws the route result stored in driveRouteResult. onDriveRouteSearched sets that field just
	 * before sending message 1, and only that code is handled.
	 */
	Handler mapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Only the first returned path is drawn, even when the search returns more than
				// one.
				final DrivePath drivePath = driveRouteResult.getPaths().get(0);
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						GuideRouteActivity.this,
						aMap,
						drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.setNodeIconVisibility(false);// 隐藏节点图标
				drivingRouteOverlay.removeFromMap();// 先移除再添加
				drivingRouteOverlay.addToMap();
				// zoomToSpan moves the camera to fit the drawn route, and the dialog closes only
				// after drawing.
				drivingRouteOverlay.zoomToSpan();
				dialog.cancel();
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Dropping pending messages keeps the handler from drawing onto a destroyed map.
		mapHandler.removeCallbacksAndMessages(null);
		dialog.dismiss();
		mapView.onDestroy();
	}

	/**
	 * dip转为PX
	 */
	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels and truncates the result; 50dp at density
		// 2.0 gives 100.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Results that arrive after onDestroy are dropped, since the dialog and map are gone by
		// then.
		if (destroyed) {
			return;
		}
		// 1000 is handled as success, yet even then an empty path list is reported as no result.
		// Every other branch closes the dialog and shows a toast.
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// The result is kept in a field and drawn on the main thread through mapHandler.
				driveRouteResult = result;
				Message msg = Message.obtain();
				msg.what = 1;
				mapHandler.sendMessage(msg);
			} else {
				dialog.cancel();
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 3003) {
			ToastUtil.show(this, "步行算路起点、终点距离过长导致算路失败。");
			dialog.cancel();
		} else if (rCode == 1802) {
			ToastUtil.show(this, R.string.error_network);
			dialog.cancel();
		} else {
			ToastUtil.show(this, R.string.no_result);
			dialog.cancel();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back icon and the hardware back key both finish the activity with the same slide
			// animation.
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
				break;
			case R.id.day_index:
				// The bottom-anchored day popup also shows the overlay, and its dismiss listener
				// hides it again.
				overlay.setVisibility(View.VISIBLE);
				mPopupWindow1.setAnimationStyle(R.style.anim_menu_bottombar);
				mPopupWindow1.showAtLocation(popupView1, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.day:
				mPopupWindow1.setAnimationStyle(R.style.anim_menu_bottombar);
				// The drop-down variants anchor below the tapped label, shifted 50 pixels left and
				// 10 down, and do not show the overlay.
				mPopupWindow1.showAsDropDown(day, -50, 10);
				break;
			case R.id.name:
				mPopupWindow2.showAsDropDown(name, -50, 10);
				break;
			case R.id.nav:
				// mEndPoint is only set after a day with stops is shown or a stop button is
				// tapped. Until then a toast asks the user to choose an end point.
				if(mEndPoint!=null){
					Intent intent = new Intent(this, RouteActivity.class);
					intent.putExtra("end_point_lat", mEndPoint.getLatitude());
					intent.putExtra("end_point_lon", mEndPoint.getLongitude());
					startActivity(intent);
					this.overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
				}else{
					Toast.makeText(GuideRouteActivity.this,"请选择终点",Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			// The activity is finished here with the custom animation, and the method returns
			// false instead of passing the key to the superclass.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the default display width in pixels through the deprecated Display.getWidth.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		return width;
	}

	private UiSettings mUiSettings;
	private Marker startMk;
	private Marker mGPSMarker;

	/**
	 * Returning false keeps the map's default marker-click behaviour, such as showing the info
	 * window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// 当点击这个标记你想要改变操作的事件

		return false;

	}


	@Override
	public void onInfoWindowClick(Marker marker) {
		// The tapped marker becomes the destination for the external navigation menu, replacing
		// the end of the last planned route.
		endPoint = new LatLonPoint(marker.getPosition().latitude,marker.getPosition().longitude);
		nav_PopupWindow.showAtLocation(nav_popupView, Gravity.BOTTOM, 0, 0);
		overlay.setVisibility(View.VISIBLE);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// 自定义标记物的样式 view
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_map_info, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * Returning null from getInfoWindow makes the map use its default window frame, filled with
	 * the view from getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Copies the marker title into the title text view, or clears the view when the marker has no
	 * title.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}

	}


}
