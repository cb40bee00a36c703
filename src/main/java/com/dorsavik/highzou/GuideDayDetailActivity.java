/*
 * Shows one day of a travel guide's route. It reads the day's identifiers and a JSON array
 * describing every route day from the launching Intent or from saved state, then builds a dropdown
 * of days. It fetches the selected day's detail JSON and renders sights, tips, specialties, food,
 * hotels, restaurants and a comment block into home_box. Picking a day in the dropdown rewrites
 * id, position and index_day, then calls loadData again, which clears and rebuilds the content.
 * Tapping a comment opens a bottom sheet whose options depend on the logged-in member, leading to
 * a reply or a deletion. The drive-route search callback draws the first returned path on the map.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.telvarex.amap.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.telvarex.adapter.GuideDetailCommentListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.FlowLayout;
import com.telvarex.custom.MyListView;
import com.telvarex.custom.ToastUtil;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDayDetailActivity extends SlidingActivity implements
		OnClickListener, OnRouteSearchListener {
	private TextView title, routeintro;
	private RelativeLayout go, route_day, guide_route;
	private MapView mapView;
	private AMap aMap;
	private ImageView back;
	/**
	 * id is the route-day id appended to the detail URL and sent with comment intents. index_day
	 * is the displayed day number. route_data is the JSON array that feeds the day dropdown.
	 * routeDay is the current day's label. position is the day's index in that array, kept as a
	 * string. data_str holds the last successful response and stays null until a load succeeds.
	 * data is the raw extra forwarded to GuideRouteActivity.
	 */
	private String id, guide_id, index_day, route_data, routeDay, position,
			data_str, data;
	/**
	 * Shared by loadData and delectComment: each shows it before its request and cancels it in the
	 * response callback.
	 */
	private ProgressDialog dialog;
	private MyApplication myApplication;
	private LinearLayout home_box;
	private MyListView list;
	private RouteSearch routeSearch;
	private UiSettings mUiSettings;

	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	/**
	 * Holds the last drive result accepted by onDriveRouteSearched, meaning one with at least one
	 * path.
	 */
	private DriveRouteResult driveRouteResult;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Host prefix joined to each image file name from the sight data; it is also passed to the
	 * zoom activity as img_host_url.
	 */
	private String img_url;
	private TextView day_index;
	private TextView day_val;
	private LinearLayout ll_popup;
	/**
	 * Day-picker dropdown opened from route_day. Its row container ll_popup is filled once by
	 * instancePopView.
	 */
	private PopupWindow pop = null;
	/**
	 * Passed as the route mode to every DriveRouteQuery built in searchRouteResult.
	 */
	private int drivingMode = 0;

	/**
	 * Dim layer shown while the comment action sheet is open; the sheet's dismiss listener hides
	 * it again.
	 */
	private FrameLayout overlay;
	private View popupView;
	private PopupWindow mPopupWindow;
	private ListView lv;
	private GuideDetailCommentListAdapter listAdapter;
	/**
	 * The comments currently shown. It is replaced on each successful load, and a deleted comment
	 * is removed from it locally.
	 */
	private ArrayList<GuideDetailCommentBean> dataList;
	private RelativeLayout to_comment_list;
	private TextView do_comment;
	private TextView empty_comment;
	private View comment_view;
	private TextView comment_count;
	/**
	 * Set when a comment row is tapped, then read by the reply branch and by delectComment.
	 */
	private GuideDetailCommentBean current_comment;
	/**
	 * Waypoint list of the form searchRouteResult accepts as its byPoint argument.
	 */
	private ArrayList<LatLonPoint> byPoints = new ArrayList<LatLonPoint>();
	private View sharepopupView;
	private PopupWindow sharePopupWindow;
	private ScrollView scrollView;
	private int RELOAD = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_day_detail_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A null bundle means a fresh launch, so values come from Intent extras. Otherwise they
		// come from the keys written in onSaveInstanceState. The day number is the extra "index"
		// on launch but the key "index_day" on restore.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			guide_id = getIntent().getStringExtra("guide_id");
			index_day = getIntent().getStringExtra("index");
			route_data = getIntent().getStringExtra("route_data");
			routeDay = getIntent().getStringExtra("routeDay");
			position = getIntent().getStringExtra("position");
			data = getIntent().getStringExtra("data");
		} else {
			id = savedInstanceState.getString("id");
			guide_id = savedInstanceState.getString("guide_id");
			index_day = savedInstanceState.getString("index_day");
			route_data = savedInstanceState.getString("route_data");
			routeDay = savedInstanceState.getString("routeDay");
			position = savedInstanceState.getString("position");
			data = savedInstanceState.getString("data");
		}
		// Created before loadData runs, because loadData shows this dialog immediately.
		dialog = new ProgressDialog(this);

		img_url = "http://api.example:7081/";

		myApplication = (MyApplication) getApplicationContext();

		// Order matters: initView finds day_index, day_val and ll_popup, which instancePopView
		// writes into. It also sets up home_box and comment_view, which the render after loadData
		// fills.
		initView();
		instancePopView();
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate's restore branch, or a recreated
		// activity loses its day.
		outState.putString("id", id);
		outState.putString("guide_id", guide_id);
		outState.putString("index_day", index_day);
		outState.putString("route_data", route_data);
		outState.putString("routeDay", routeDay);
		outState.putString("position", position);
		outState.putString("data", data);
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		routeintro = (TextView) findViewById(R.id.routedayintro);
		// The title shows the day number inside a fixed "day N" label, the same format the
		// dropdown rows use.
		title.setText("第" + index_day + "天");
		home_box = (LinearLayout) findViewById(R.id.home_box);

		guide_route = (RelativeLayout) findViewById(R.id.guide_route);
		route_day = (RelativeLayout) findViewById(R.id.route_day);
		day_index = (TextView) findViewById(R.id.day_index);
		day_val = (TextView) findViewById(R.id.day_route);
		overlay = (FrameLayout) findViewById(R.id.overlay);
		go = (RelativeLayout) findViewById(R.id.go);

		// Opening the route view waits until data_str is non-null, that is, until one detail load
		// has succeeded. Before that, taps do nothing.
		guide_route.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideDayDetailActivity.this,
						GuideRouteActivity.class);
				if (data_str != null) {
					intent.putExtra("data", data);
					intent.putExtra("type", "route");
					intent.putExtra("position", position);
					intent.putExtra("index_day", index_day);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
			}
		});

		pop = new PopupWindow(GuideDayDetailActivity.this);

		View view = getLayoutInflater().inflate(
				R.layout.guide_detail_dayroute_popview, null);
		dp2px(300);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				300));
		ll_popup = (LinearLayout) view.findViewById(R.id.route_box);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// Giving the popup a background lets the outside-touch setting below dismiss it on older
		// Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		// Tapping the popup's root frame, outside the day rows, closes the dropdown.
		FrameLayout parent = (FrameLayout) view.findViewById(R.id.parent);

		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Bottom action sheet for a tapped comment. The constructor's last argument makes it
		// focusable, so it takes touches until dismissed.
		popupView = View.inflate(this, R.layout.photo_select, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		lv = (ListView) popupView.findViewById(R.id.listview);
		// Every way the sheet closes, whether an item tap or a touch outside, runs this listener,
		// so the dim overlay never stays behind.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});

		// Backing rows for the action sheet. The comment-row listener clears and refills the list
		// on every tap, and simperAdapter renders each map's itemText.
		final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
		HashMap map = new HashMap<String, Object>();
		final SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps,
				R.layout.phone_select_item, new String[] { "itemText" },
				new int[] { R.id.item_text });
		lv.setAdapter(simperAdapter);

		// Dispatches on the tapped row's text. Reply opens WriteCommentActivity as a re_comment
		// carrying the tapped comment's id and author name, or opens LoginActivity when no login
		// key is set. Delete calls delectComment. Any other label, the cancel row, just hides the
		// overlay.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mPopupWindow.dismiss();
				String type = ((HashMap) arg0.getItemAtPosition(arg2))
						.get("itemText").toString();
				if (type.equals("回复")) {
					if (!myApplication.getLoginKey().equals("")
							&& myApplication.getLoginKey() != null) {
						Intent intent = new Intent(GuideDayDetailActivity.this,
								WriteCommentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "re_comment");
						intent.putExtra("comment_id", current_comment.getId());
						intent.putExtra("re_name",
								current_comment.getUser_name());
						intent.putExtra("url",
								"http://api.example:7084/index.php?r=routedaycomment/routedaycommentwrite");
						intent.putExtra("comment_type", "route");
						IntentUtils.getInstance().startActivity(
								GuideDayDetailActivity.this, intent);
					} else {
						Intent intent = new Intent(GuideDayDetailActivity.this,
								LoginActivity.class);
						IntentUtils.getInstance().startActivity(
								GuideDayDetailActivity.this, intent);
					}
				} else if (type.equals("删除")) {
					delectComment();
				} else {
					overlay.setVisibility(View.GONE);
				}
			}
		});

		// Inflated once and re-added at the end of every render. home_box.removeAllViews in
		// instanView detaches it first, so adding it again is legal.
		comment_view = getLayoutInflater().inflate(R.layout.guide_detail_comment, null);
		comment_count = (TextView) comment_view.findViewById(R.id.comment_count);
		to_comment_list = (RelativeLayout) comment_view.findViewById(R.id.to_comment_list);
		do_comment = (TextView) comment_view.findViewById(R.id.do_comment);
		empty_comment = (TextView) comment_view.findViewById(R.id.empty_comment);
		listAdapter = new GuideDetailCommentListAdapter(GuideDayDetailActivity.this);
		dataList = new ArrayList<GuideDetailCommentBean>();
		list = (MyListView) comment_view.findViewById(R.id.list);
		list.setAdapter(listAdapter);
		// Starts the adapter on an empty list so the comment list can be measured before any data
		// arrives.
		listAdapter.setData(dataList);
		// Builds the sheet's options for the tapped comment. If the member id is non-empty and
		// equals the comment's user_id or re_user_id, the sheet offers delete, reply and cancel.
		// Otherwise it offers only reply and cancel. Example: member "42" tapping a comment with
		// user_id "42" gets three rows.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hashMaps.clear();
				String member_id = myApplication.getMemberID();
				current_comment = (GuideDetailCommentBean) list
						.getItemAtPosition(position);
				if (current_comment.getUser_id().equals(member_id) && !member_id.equals("")) {
					HashMap map0 = new HashMap<String, Object>();
					map0.put("itemText", "删除");
					HashMap map1 = new HashMap<String, Object>();
					map1.put("itemText", "回复");
					HashMap map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map0);
					hashMaps.add(map1);
					hashMaps.add(map2);
				} else if (current_comment.getRe_user_id().equals(member_id) && !member_id.equals("")) {
					HashMap map0 = new HashMap<String, Object>();
					map0.put("itemText", "删除");
					HashMap map1 = new HashMap<String, Object>();
					map1.put("itemText", "回复");
					HashMap map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map0);
					hashMaps.add(map1);
					hashMaps.add(map2);
				} else {
					HashMap map1 = new HashMap<String, Object>();
					map1.put("itemText", "回复");
					HashMap map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map1);
					hashMaps.add(map2);
				}
				// The adapter is refreshed before the sheet is shown, so it opens with the rows
				// just built.
				simperAdapter.notifyDataSetChanged();
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				overlay.setVisibility(View.VISIBLE);
			}
		});

		// Writes a top-level comment, so comment_id and re_name are sent empty. Without a login
		// key it opens LoginActivity instead.
		do_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.getLoginKey().equals("")
						&& myApplication.getLoginKey() != null) {
					Intent intent = new Intent(GuideDayDetailActivity.this,
							WriteCommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", "comment");
					intent.putExtra("comment_id", "");
					intent.putExtra("re_name", "");
					intent.putExtra("url", "http://api.example:7084/index.php?r=routedaycomment/routedaycommentwrite");
					intent.putExtra("comment_type", "route");
					IntentUtils.getInstance().startActivity(GuideDayDetailActivity.this, intent);
				} else {
					Intent intent = new Intent(GuideDayDetailActivity.this,LoginActivity.class);
					IntentUtils.getInstance().startActivity(GuideDayDetailActivity.this, intent);
				}
			}
		});

		// These three views are dispatched by id in onClick(View) below.
		back.setOnClickListener(this);
		route_day.setOnClickListener(this);
		go.setOnClickListener(this);
	}

	/**
	 * Adds one row to ll_popup for each entry of route_data. It runs once, from onCreate, so
	 * switching days later reuses these rows.
	 */
	private void instancePopView() {
		day_index.setText("第" + index_day + "天");
		day_val.setText(routeDay);
		try {
			// Malformed JSON throws JSONException to the catch below. Rows appended before the
			// failing entry stay in the dropdown.
			JSONArray route_arr = new JSONArray(route_data);
			int size = route_arr == null ? 0 : route_arr.length();
			// Running total of stay values, so each row's label is a cumulative day number. For
			// entries with stay 2 and 1, row 0 reads day 1, pre_day becomes 2, and row 1 reads day
			// 3.
			int pre_day = 0;
			for (int i = 0; i < size; i++) {
				JSONObject route_obj = route_arr.optJSONObject(i);
				View view = getLayoutInflater().inflate(
						R.layout.guide_detail_route_textview1, null);
				TextView day = (TextView) view.findViewById(R.id.day);
				TextView item = (TextView) view.findViewById(R.id.day_route);
				View topLine = view.findViewById(R.id.line_top);
				TextView bottomLine = (TextView) view
						.findViewById(R.id.line_bottom);
				// Connector lines: the first row hides its top line and the last row hides its
				// bottom line. A single row hides both, through the check below, which overrides
				// these branches.
				if (i == 0) {
					topLine.setVisibility(View.GONE);
				} else if (i == size - 1) {
					bottomLine.setVisibility(View.GONE);
				} else {
					topLine.setVisibility(View.VISIBLE);
					bottomLine.setVisibility(View.VISIBLE);
				}
				if (size == 1) {
					topLine.setVisibility(View.GONE);
					bottomLine.setVisibility(View.GONE);
				}
				day.setText("第" + String.valueOf(pre_day + 1) + "天");
				// getString throws if DayRange or timecost is missing, which ends the loop through
				// the catch and drops the remaining rows.
				String length_str = "（" + route_obj.getString("DayRange") + "公里，"
						+ route_obj.getString("timecost") + "小时 ）";
				String route = route_obj.optString("RouteDay");
				// The distance and time suffix is wrapped in a font tag so Html.fromHtml renders
				// it grey after the route name.
				item.setText(Html.fromHtml(route + "<font color='#979797'>"
						+ length_str + "</font>"));
				// Per-row values are copied into finals so each click listener keeps its own day
				// id, number and index.
				final String day_id = route_obj.getString("RouteDay_id");
				final String index_day = String.valueOf(pre_day + 1);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches the screen to the tapped day. It updates position, id and the
						// index_day field (shadowed here by the local of the same name), refreshes
						// both labels, closes the dropdown and reloads that day's detail.
						position = index + "";
						id = day_id;
						GuideDayDetailActivity.this.index_day = index_day;
						title.setText("第" + index_day + "天");
						day_index.setText("第" + index_day + "天");
						day_val.setText(route_obj.optString("RouteDay"));
						pop.dismiss();
						ll_popup.clearAnimation();
						loadData();
					}
				});
				// stay must be an integer string for parseInt. Its value advances the label of the
				// next row.
				pre_day = pre_day + Integer.parseInt(route_obj.optString("stay"));
				ll_popup.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the detail for the current id. The callback cancels the dialog on any result, but
	 * stores and renders the JSON only on HTTP 200. On any other code the previous content stays
	 * on screen.
	 */
	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://api.example:7084/index.php?r=guide/route&routeid=" + id;
		RemoteDataHandler.asyncDataStringGet(url,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							data_str = json;
							instanView(json);
						}
					}
				});
	}

	private void instanView(String data) {
		// Cleared first so that a reload after a day switch or a comment change replaces the
		// content instead of appending to it.
		home_box.removeAllViews();
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONObject obj1 = jsonObj.getJSONObject("status");
			// Content is rendered only when status.code is "0". Otherwise home_box stays empty
			// after the clear above.
			if (obj1.getString("code").equals("0")) {
				JSONObject obj = jsonObj.getJSONObject("data");
				routeintro.setText(obj.optString("routedayintro"));
				JSONArray sight_arr = obj.optJSONArray("sight");
				int size = sight_arr == null ? 0 : sight_arr.length();
				for (int i = 0; i < size; i++) {
					JSONObject sight_obj = sight_arr.optJSONObject(i);
					View scenic_view = getLayoutInflater().inflate(R.layout.guide_day_detail_scenic, null);
					TextView scenic_name = (TextView) scenic_view.findViewById(R.id.scenic_name);
					TextView scenic_intro = (TextView) scenic_view.findViewById(R.id.scenic_intro);
					TextView img_count = (TextView) scenic_view.findViewById(R.id.img_count);
					RoundedImageView img = (RoundedImageView) scenic_view.findViewById(R.id.img);
					scenic_name.setText(sight_obj.optString("SightName"));
					String intro = sight_obj.optString("sightdescr");
					String recom = sight_obj.optString("SightRecom");
					// Description and recommendation are joined with a CRLF into one text block.
					scenic_intro.setText(intro + "\r\n" + recom);
					// sightimg is a comma-separated list of file names. Splitting an empty string
					// yields one empty element, which the check below rejects. Example:
					// "a.jpg,b.jpg" shows count 2 and loads img_url plus "a.jpg".
					String[] img_arr = sight_obj.optString("sightimg").split(
							",");
					if (img_arr.length > 0 && img_arr[0].length() > 0) {
						img_count.setText(String.valueOf(img_arr.length));
						imageLoader.displayImage(img_url
								+ img_arr[0], img,
								options, animateFirstListener);
						// The zoom viewer receives the full comma list and opens at index 0.
						String sightimg = sight_obj.optString("sightimg");
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(GuideDayDetailActivity.this, ImageZoomPlayActivity.class);
								intent.putExtra("img", sightimg);
								intent.putExtra("position", "0");
								intent.putExtra("img_host_url", img_url);
								startActivity(intent);
								overridePendingTransition(0, 0);
							}
						});
						
					}
					home_box.addView(scenic_view);
				}
				// Tips, specialty and food sections use the same layout with a fixed heading, and
				// each is added only when its text is non-empty.
				if (obj.optString("tips").length() > 0) {
					View view = getLayoutInflater().inflate(
							R.layout.guide_day_detail_cate, null);
					TextView name = (TextView) view.findViewById(R.id.tab_name);
					TextView val = (TextView) view.findViewById(R.id.connent);
					name.setText("小贴士");
					val.setText(obj.optString("tips"));
					home_box.addView(view);
				}
				if (obj.optString("specialty").length() > 0) {
					View view = getLayoutInflater().inflate(
							R.layout.guide_day_detail_cate, null);
					TextView name = (TextView) view.findViewById(R.id.tab_name);
					TextView val = (TextView) view.findViewById(R.id.connent);
					name.setText("特产");
					val.setText(obj.optString("specialty"));
					home_box.addView(view);
				}
				if (obj.optString("cate").length() > 0) {
					View view = getLayoutInflater().inflate(
							R.layout.guide_day_detail_cate, null);
					TextView name = (TextView) view.findViewById(R.id.tab_name);
					TextView val = (TextView) view.findViewById(R.id.connent);
					name.setText("特色美食");
					val.setText(obj.optString("cate"));
					home_box.addView(view);
				}
				// optString is non-empty for any present value, but optJSONArray returns null
				// unless the value is an array. A non-array value gives inn_size 0, and the check
				// below keeps the empty section off the screen.
				if (obj.optString("inn").length() > 0) {
					JSONArray inn_arr = obj.optJSONArray("inn");
					int inn_size = inn_arr == null ? 0 : inn_arr.length();
					View view = getLayoutInflater().inflate(
							R.layout.guide_day_detail_hotel, null);
					TextView name = (TextView) view.findViewById(R.id.tab_name);
					LinearLayout hotel_box = (LinearLayout) view.findViewById(R.id.guide_day_detail_hotel);
					name.setText("当地酒店");
					for (int i = 0; i < inn_size; i++) {
						JSONObject inn_obj = inn_arr.optJSONObject(i);
						View view_cell = getLayoutInflater().inflate(R.layout.guide_day_detail_hotel_item, null);
						TextView hotel_name = (TextView) view_cell
								.findViewById(R.id.hotel_name);
						TextView hotel_address = (TextView) view_cell
								.findViewById(R.id.hotel_address);
						FlowLayout phone_box = (FlowLayout) view_cell
								.findViewById(R.id.phone_box);
						// getString throws if innname, addr or phone is missing. The exception
						// ends rendering through the outer catch, so later sections and the
						// comment block are not added.
						hotel_name.setText("" + inn_obj.getString("innname"));
						hotel_address.setText(inn_obj.getString("addr"));
						String phone_str = inn_obj.getString("phone");
						String[] phone_arr;
						// Numbers are split on ASCII ';' when present, otherwise on the full-width
						// '；'. A string with neither becomes a single number. Example: "123;456"
						// gives two tappable numbers.
						if (phone_str.contains(";")) {
							phone_arr = phone_str.split(";");
						} else {
							phone_arr = phone_str.split("；");
						}
						int phone_size = phone_arr.length;
						for (int j = 0; j < phone_size; j++) {
							final String phone_num = phone_arr[j];
							TextView phone_text = new TextView(this);
							LinearLayout.LayoutParams layoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							phone_text.setLayoutParams(layoutParams);
							phone_text.setText(phone_arr[j]);
							phone_text.setTextSize(14);
							phone_text.setTextColor(getResources().getColor(
									R.color.home_parner_seat));
							// Tapping a number starts ACTION_CALL with a tel: URI. On Android this
							// dials directly and needs the CALL_PHONE permission.
							phone_text.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent phoneIntent = new Intent(
											"android.intent.action.CALL", Uri
													.parse("tel:" + phone_num));
									startActivity(phoneIntent);
								}
							});
							phone_box.addView(phone_text);
							// A two-space spacer is added only between numbers, never after the
							// last one.
							final TextView gap_text = new TextView(this);
							LinearLayout.LayoutParams layoutParams1 = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							gap_text.setLayoutParams(layoutParams1);
							gap_text.setText("  ");
							gap_text.setTextSize(14);
							gap_text.setTextColor(getResources().getColor(
									R.color.home_parner_seat));

							if (j < phone_size - 1) {
								phone_box.addView(gap_text);
							}
						}
						hotel_box.addView(view_cell);
					}
					if (inn_size>0) {
						home_box.addView(view);
					}
				}
				// Restaurants reuse the hotel layouts and splitting rules. Only the name key,
				// restaurantname, and the heading differ.
				if (obj.optString("resta").length() > 0) {
					JSONArray resta_arr = obj.optJSONArray("resta");
					int resta_size = resta_arr == null ? 0 : resta_arr.length();
					View view = getLayoutInflater().inflate(
							R.layout.guide_day_detail_hotel, null);
					TextView name = (TextView) view.findViewById(R.id.tab_name);
					LinearLayout hotel_box = (LinearLayout) view.findViewById(R.id.guide_day_detail_hotel);
					name.setText("当地饭店");
					for (int i = 0; i < resta_size; i++) {
						JSONObject inn_obj = resta_arr.optJSONObject(i);
						View view_cell = getLayoutInflater().inflate(
								R.layout.guide_day_detail_hotel_item, null);
						TextView hotel_name = (TextView) view_cell.findViewById(R.id.hotel_name);
						TextView hotel_address = (TextView) view_cell
								.findViewById(R.id.hotel_address);
						FlowLayout phone_box = (FlowLayout) view_cell
								.findViewById(R.id.phone_box);
						hotel_name.setText("" + inn_obj.getString("restaurantname"));
						hotel_address.setText(inn_obj.getString("addr"));
						String phone_str = inn_obj.getString("phone");
						String[] phone_arr;
						if (phone_str.contains(";")) {
							phone_arr = phone_str.split(";");
						} else {
							phone_arr = phone_str.split("；");
						}
						int phone_size = phone_arr.length;
						for (int j = 0; j < phone_size; j++) {
							final String phone_num = phone_arr[j];
							TextView phone_text = new TextView(this);
							LinearLayout.LayoutParams layoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							phone_text.setLayoutParams(layoutParams);
							phone_text.setText(phone_arr[j]);
							phone_text.setTextSize(14);
							phone_text.setTextColor(getResources().getColor(
									R.color.home_parner_seat));
							phone_text
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent phoneIntent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:"
															+ phone_num));
											startActivity(phoneIntent);
										}
									});
							phone_box.addView(phone_text);
							final TextView gap_text = new TextView(this);
							LinearLayout.LayoutParams layoutParams1 = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							gap_text.setLayoutParams(layoutParams1);
							gap_text.setText("  ");
							gap_text.setTextSize(14);
							gap_text.setTextColor(getResources().getColor(
									R.color.home_parner_seat));

							if (j < phone_size - 1) {
								phone_box.addView(gap_text);
							}
						}
						hotel_box.addView(view_cell);
					}
					if (resta_size>0) {
						home_box.addView(view);
					}
				}
				
				/** 评论 */
				dataList = GuideDetailCommentBean.newInstanceList(obj.optString("comment"));
				listAdapter.setData(dataList);
				list.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				initComment();
				home_box.addView(comment_view);
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sets the count label and one of three states. With 1 to 4 comments the list shows and the
	 * full-list link is hidden. With 5 or more both show. With 0 only the empty notice shows.
	 * Example: 7 comments shows "(7)" in the label and the link.
	 */
	private void initComment() {
		comment_count.setText("(" + dataList.size() + ")条评论");
		if (dataList.size() < 5 && dataList.size() != 0) {
			empty_comment.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.GONE);
		} else if (dataList.size() != 0 && !dataList.isEmpty()) {
			empty_comment.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.VISIBLE);
			// The listener is set again on each render. It reads id when tapped, so it follows the
			// day currently shown.
			to_comment_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuideDayDetailActivity.this,GuideDetailCommentListActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("url", "http://api.example:7084/index.php?r=routedaycomment/routedaycommentlist");
					intent.putExtra("comment_type", "route");
					IntentUtils.getInstance().startActivity(GuideDayDetailActivity.this, intent);
				}
			});
		} else {
			empty_comment.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			to_comment_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the member id and current_comment's id to the remove endpoint. HTTP failures only
	 * close the dialog.
	 */
	private void delectComment() {
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://api.example:7084/index.php?r=routedaycomment/routedaycommentremove";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("comment_id", current_comment.getId());
		RemoteDataHandler.asyncPostDataString(url, params,new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject obj = new JSONObject(json);
								JSONObject obj1 = obj.getJSONObject("status");
								// On success the comment is removed from dataList in place and the
								// count and visibility are recomputed, with no refetch. Any other
								// status shows the server's status_des.
								if (obj1.getString("code").equals("0")) {
									Toast.makeText(GuideDayDetailActivity.this, "删除评论成功", Toast.LENGTH_SHORT).show();
									dataList.remove(current_comment);
									listAdapter.notifyDataSetChanged();
									initComment();
								} else {
									Toast.makeText(GuideDayDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * The back icon finishes with the left-slide animation, also used by the back key. route_day
	 * drops the day picker below itself. go opens StartActivity with guide_id and the title extra
	 * from the launching Intent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.route_day:
			pop.setAnimationStyle(R.style.anim_menu_topbar);
			int height100 = dp2px(100);
			pop.showAsDropDown(route_day, 0, 0);
			break;
		case R.id.go:
			Intent intentGO = new Intent(GuideDayDetailActivity.this,StartActivity.class);
			intentGO.putExtra("id", guide_id);
			intentGO.putExtra("title", getIntent().getStringExtra("title"));
			IntentUtils.getInstance().startActivity(GuideDayDetailActivity.this, intentGO);
			break;
		}
	}

	/**
	 * Converts density-independent pixels using the display metrics. Example: 100 dp at density
	 * 2.0 gives 200 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int rCode) {
	}

	/**
	 * The code treats 1000 as success. A non-empty path list clears the map, draws the first path
	 * with node icons hidden and zooms to fit it. 1802 and 3003 show the network and key error
	 * strings. Any other code shows the no-result text followed by the code.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, aMap, drivePath, driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				// Removing, then adding, leaves exactly this overlay's path and markers drawn.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 1802) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 3003) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil.show(this, getString(R.string.no_result) + rCode);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int rCode) {
	}

	/**
	 * Builds a drive query from start, end, drivingMode and the waypoints, with no avoid polygons
	 * and an empty avoid-road name. The result arrives later in onDriveRouteSearched.
	 */
	public void searchRouteResult(LatLonPoint startPoint,
			LatLonPoint endPoint, ArrayList<LatLonPoint> byPoint) {
		FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
		DriveRouteQuery query = new DriveRouteQuery(fromAndTo, drivingMode,
				byPoint, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key itself so the exit uses the same slide animation as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading so one request to reload causes only one fetch.
		if (myApplication.isReloadComment) {
			myApplication.isReloadComment = false;
			loadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
