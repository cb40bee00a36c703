/*
 * Shows the current guide's itinerary as one vertical list. loadData posts the guide id held in
 * the shared MyApplication, and a 200 response goes to initView. Loading happens on view creation,
 * on restore, after a guide is picked from the collection screen, and on resume or a broadcast
 * with action "1" when the guide id has changed. initView clears the home container and rebuilds
 * it: a header, then for each day a block of hotels and restaurants, the weather cards and sight
 * cards for that day, and a closing view after the last day. current_id remembers the id last
 * reloaded for, so resume and broadcasts reload only on change.
 */
package com.telvarex.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.ParseWeatherXml;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.store.FoodDetailActivity;
import com.telvarex.store.HotelDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.MyCollectGuideActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RouteActivity;
import com.dorsavik.highzou.SightDetailActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartFragment extends Fragment implements OnClickListener {
	/**
	 * Shared application object; it supplies the guide id and title, the avatar path, the login
	 * key and the cached weather_list that this fragment reads and writes.
	 */
	private MyApplication myApplication;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LinearLayout home;
	private ImageView back;

	private TextView title;

	private ProgressDialog dialog;
	/**
	 * Set only when weather_list was still null at view creation; otherwise it stays null.
	 */
	private ParseWeatherXml weather_data;

	/**
	 * Starts empty, so the first onResume reloads whenever the application already holds a
	 * non-empty guide id, in addition to the load in onCreateView.
	 */
	private String current_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View viewLayout = inflater.inflate(R.layout.start_view, container,
				false);
		this.myApplication = (MyApplication) getActivity()
				.getApplicationContext();

		this.dialog = new ProgressDialog(getActivity());

		this.home = (LinearLayout) viewLayout.findViewById(R.id.home);
		this.back = (ImageView) viewLayout.findViewById(R.id.imageBack);
		this.title = (TextView) viewLayout.findViewById(R.id.title);

		this.back.setVisibility(View.GONE);

		// The weather table is parsed once per application and reused by later instances; it must
		// exist before loadData, since initView reads weather_list.size().
		if (this.myApplication.weather_list == null) {
			this.weather_data = new ParseWeatherXml(getActivity());
			this.myApplication.weather_list = this.weather_data.getData();
		}

		loadData();

		return viewLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A restored fragment loads again here, on top of the load already started in
		// onCreateView.
		if (savedInstanceState != null) {
			this.loadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so broadcasts can trigger reloads
		// for the fragment's whole lifetime, not only while it is visible.
		registerBoradcastReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();

		// equals is called on the application's id, so current_guide_id must be non-null here.
		if (!this.myApplication.current_guide_id.equals(this.current_id)) {
			this.current_id = this.myApplication.current_guide_id;
			this.loadData();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog in case a request is still pending when the fragment is
		// destroyed.
		this.dialog.dismiss();
		getActivity().unregisterReceiver(this.mBroadcastReceiver);
	}

	/**
	 * Applies the same rule as onResume: only action "1" is handled, and it reloads only when the
	 * application's guide id differs from current_id.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("1")) {
				if (!StartFragment.this.myApplication.current_guide_id
						.equals(current_id)) {
					current_id = myApplication.current_guide_id;
					loadData();
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("1");
		// 注册广播
		getActivity().registerReceiver(this.mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * The title is set even for an empty guide id; in that case no request is sent and the views
	 * already in home stay as they are.
	 */
	private void loadData() {

		this.title.setText(this.myApplication.current_guide_title);

		String url = "http://app.example:7084/index.php?r=highgo/guide";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guideid", this.myApplication.current_guide_id);

		if (!this.myApplication.current_guide_id.equals("")) {

			this.dialog.setMessage("加载中...");
			this.dialog.show();

			RemoteDataHandler.asyncPostDataString(url, params,
					new RemoteDataHandler.Callback() {

						@Override
						public void dataLoaded(ResponseData data) {

							// The dialog is cancelled before any other check, so it closes for
							// every response code and also when the fragment has already left its
							// activity.
							StartFragment.this.dialog.cancel();
							// The fragment may have left its activity while the request ran.
							if (getActivity() == null) {
								return;
							}

							// Code 200 hands the JSON body to initView, 408 shows a timeout toast,
							// and any other code shows a generic failure toast.
							if (data.getCode() == 200) {
								String json = data.getJson();

								initView(json);
							} else if (data.getCode() == 408) {
								Toast.makeText(getActivity(), "连接超时，请重试！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "请求失败，请重试！",
										Toast.LENGTH_LONG).show();
							}

						}
					});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in the change-route listener,
		// which returns the picked guide's id as the extra "id". current_id is not updated here,
		// so the following onResume sees a new id and loads once more.
		if (requestCode == 1) {
			if (resultCode == getActivity().RESULT_OK) {
				this.myApplication.current_guide_id = data
						.getStringExtra("id");
				this.loadData();
			}
		}

	}

	/**
	 * Rebuilds the list only when status.code is "0". A JSONException, including one from any
	 * missing key, is printed and ends the build at that point, leaving in home whatever views
	 * were already added.
	 */
	private void initView(String data) {

		try {
			String sightName = "";
			JSONObject jsonObj = new JSONObject(data);
			JSONObject obj1 = jsonObj.getJSONObject("status");
			String code = obj1.getString("code");

			if (code.equals("0")) {

				// Without clearing first, each reload would add the new itinerary below the old
				// one.
				this.home.removeAllViews();

				View head_view = getActivity().getLayoutInflater().inflate(
						R.layout.start_head_view, null);

				RoundedImageView user_head = (RoundedImageView) head_view
						.findViewById(R.id.user_head);

				// The avatar path is appended to a fixed host; an empty path leaves the layout's
				// default image in place.
				if (!this.myApplication.memberAvatar.equals("")) {

					this.imageLoader.displayImage(
							"http://app.example:7082"
									+ this.myApplication.memberAvatar,
							user_head, options, animateFirstListener);
				}

				TextView change_route = (TextView) head_view
						.findViewById(R.id.change_route);

				change_route.setOnClickListener(new OnClickListener() {

					Intent intent;

					@Override
					public void onClick(View v) {

						// With no login key (null or empty), the link opens the login screen.
						// Otherwise it opens the collected guides in pick mode ("type" = "getId")
						// so that onActivityResult receives the choice.
						if (myApplication.getLoginKey() == null
								|| myApplication.getLoginKey().equals("")) {

							intent = new Intent(getActivity(),
									LoginActivity.class);

							IntentUtils.getInstance().startActivity(
									getActivity(), intent);

						} else {

							intent = new Intent(getActivity(),
									MyCollectGuideActivity.class);

							intent.putExtra("type", "getId");

							startActivityForResult(intent, 1);

						}

						// The slide transition is applied in both branches.
						getActivity().overridePendingTransition(
								R.anim.activity_slide_right_in,
								R.anim.activity_slide_right_out);

					}
				});

				this.home.addView(head_view);

				JSONObject obj = jsonObj.getJSONObject("data");

				// 节点列表
				JSONArray nodes_arr = obj.getJSONArray("nodes");
				// 日期索引列表和每天酒店、餐厅列表
				JSONArray day_arr = obj.getJSONArray("day_inn_restaurant");

				int size = day_arr.length();
				int size1 = nodes_arr.length();

				// For each day, views are added in this order: the day block with its hotels and
				// restaurants, then, scanning every node in array order, a weather card for each
				// city node and a sight card for each sight node whose dayindex matches this day.
				// The node array is scanned once per day.
				for (int i = 0; i < size; i++) {

					JSONObject day_obj = day_arr.getJSONObject(i);

					// Days are matched to nodes by exact string comparison, e.g. day "2" picks
					// only nodes whose dayindex is exactly "2".
					final String day_index = day_obj.getString("dayindex");

					View day_view = getActivity().getLayoutInflater().inflate(
							R.layout.start_day_index, null);

					TextView day = (TextView) day_view.findViewById(R.id.day);

					day.setText("第" + day_index + "天");

					LinearLayout hotel_box = (LinearLayout) day_view
							.findViewById(R.id.hotel_box);
					LinearLayout layout = (LinearLayout) day_view
							.findViewById(R.id.resaurant_box);
					LinearLayout layout1 = (LinearLayout) day_view
							.findViewById(R.id.sight_box);

					// 存储每段行程临近那天的餐厅和酒店列表
					JSONArray restaurant_arr = day_obj
							.getJSONArray("inn_restaurant");

					// 每一天的酒店和餐厅
					int restaurant_size = restaurant_arr.length();
					for (int j = 0; j < restaurant_size; j++) {

						JSONObject restaurant_obj = restaurant_arr
								.getJSONObject(j);

						// Only items of type "inn" and "restaurant" get a row, opening the hotel
						// or food detail screen respectively; any other type is skipped. Both
						// kinds of row are added to hotel_box.
						if (restaurant_obj.getString("type").equals("inn")) {

							View hotel_view = getActivity().getLayoutInflater()
									.inflate(R.layout.start_hotel_view, null);

							TextView hotel_name = (TextView) hotel_view
									.findViewById(R.id.hotel_name);

							hotel_name.setText(restaurant_obj.getString("name"));

							// optString yields an empty id instead of throwing when "id" is
							// missing, unlike "name", which uses getString and would abort
							// initView.
							final String id = restaurant_obj.optString("id");
							hotel_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intentHotel = new Intent(
											getActivity(),
											HotelDetailActivity.class);
									intentHotel.putExtra("id", id);

									IntentUtils.getInstance().startActivity(
											getActivity(), intentHotel);
								}
							});

							hotel_box.addView(hotel_view);
						}

						if (restaurant_obj.getString("type").equals(
								"restaurant")) {

							View hotel_view = getActivity().getLayoutInflater()
									.inflate(R.layout.start_restaurant_view,
											null);

							TextView hotel_name = (TextView) hotel_view
									.findViewById(R.id.restaurant_name);

							hotel_name.setText(restaurant_obj.getString("name"));

							final String id = restaurant_obj.optString("id");
							hotel_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intentHotel = new Intent(
											getActivity(),
											FoodDetailActivity.class);
									intentHotel.putExtra("id", id);

									IntentUtils.getInstance().startActivity(
											getActivity(), intentHotel);
								}
							});

							hotel_box.addView(hotel_view);
						}

					}

					home.addView(day_view);

					// nodetype "0" produces a weather card and "2" a sight card; other node types
					// add nothing.
					for (int k = 0; k < size1; k++) {

						JSONObject node_obj = nodes_arr.getJSONObject(k);

						// 0 城市节点
						if (node_obj.getString("nodetype").equals("0")) {

							if (day_index.equals(node_obj
									.getString("dayindex"))) {
								// 显示天气

								View weather_view = getActivity()
										.getLayoutInflater().inflate(
												R.layout.start_weather_view,
												null);

								TextView city = (TextView) weather_view
										.findViewById(R.id.city);

								TextView weather1_val = (TextView) weather_view
										.findViewById(R.id.weather1_val);
								TextView weather2_val = (TextView) weather_view
										.findViewById(R.id.weather2_val);
								TextView weather3_val = (TextView) weather_view
										.findViewById(R.id.weather3_val);
								TextView weather4_val = (TextView) weather_view
										.findViewById(R.id.weather4_val);
								ImageView weather1_img = (ImageView) weather_view
										.findViewById(R.id.weather1);

								ImageView weather2_img = (ImageView) weather_view
										.findViewById(R.id.weather2);
								ImageView weather3_img = (ImageView) weather_view
										.findViewById(R.id.weather3);
								ImageView weather4_img = (ImageView) weather_view
										.findViewById(R.id.weather4);

								TextView temperature1 = (TextView) weather_view
										.findViewById(R.id.temperature1);
								TextView temperature2 = (TextView) weather_view
										.findViewById(R.id.temperature2);

								JSONArray weather1_arr = node_obj
										.getJSONArray("weather1");
								JSONArray weather2_arr = node_obj
										.getJSONArray("weather2");

								// Only the first element of each weather array is read. weather1
								// fills the first two icons and labels and temperature1; weather2
								// fills the last two icons and labels and temperature2.
								JSONObject weather1 = weather1_arr
										.getJSONObject(0);
								JSONObject weather2 = weather2_arr
										.getJSONObject(0);

								String nightweather = weather1
										.getString("nightweather");
								String dayweather = weather1
										.getString("dayweather");
								// An icon's drawable name is "w" followed by the weather code,
								// e.g. code "3" looks up drawable "w3". When getReId returns 0 the
								// image keeps its layout background.
								String weather_img_path1 = "w" + dayweather;
								String weather_img_path2 = "w" + nightweather;
								if (getReId(weather_img_path1) != 0) {
									weather1_img
											.setBackgroundResource(getReId(weather_img_path1));
								}

								if (getReId(weather_img_path2) != 0) {
									weather2_img
											.setBackgroundResource(getReId(weather_img_path2));

								}

								int size3 = this.myApplication.weather_list
										.size();

								String nightweather2 = weather2
										.getString("nightweather");
								String dayweather2 = weather2
										.getString("dayweather");
								String weather_img_path3 = "w" + dayweather2;
								String weather_img_path4 = "w" + nightweather2;

								if (getReId(weather_img_path3) != 0) {
									weather3_img
											.setBackgroundResource(getReId(weather_img_path3));
								}

								if (getReId(weather_img_path4) != 0) {
									weather4_img
											.setBackgroundResource(getReId(weather_img_path4));
								}

								// Each of the four codes is compared with the "id" of every
								// weather_list entry, and the matching entry's "val" becomes the
								// label. With no match the label keeps its layout text; with
								// several matches the last one wins.
								for (int ii = 0; ii < size3; ii++) {
									if (this.myApplication.weather_list.get(ii)
											.get("id").equals(dayweather)) {
										weather1_val
												.setText(this.myApplication.weather_list
														.get(ii).get("val"));
									}

									if (this.myApplication.weather_list.get(ii)
											.get("id").equals(nightweather)) {
										weather2_val
												.setText(this.myApplication.weather_list
														.get(ii).get("val"));
									}

									if (this.myApplication.weather_list.get(ii)
											.get("id").equals(dayweather2)) {
										weather3_val
												.setText(this.myApplication.weather_list
														.get(ii).get("val"));
									}

									if (this.myApplication.weather_list.get(ii)
											.get("id").equals(nightweather2)) {
										weather4_val
												.setText(this.myApplication.weather_list
														.get(ii).get("val"));
									}
								}

								city.setText(node_obj.getString("nodename"));

								// Temperatures read night to day, e.g. nighttemp "5" and daytemp
								// "12" give "5℃ ~ 12℃".
								temperature1.setText(weather1
										.getString("nighttemp")
										+ "℃ ~ "
										+ weather1.getString("daytemp") + "℃");

								temperature2.setText(weather2
										.getString("nighttemp")
										+ "℃ ~ "
										+ weather2.getString("daytemp") + "℃");

								home.addView(weather_view);
							}

						}

						// 2 景点节点
						if (node_obj.getString("nodetype").equals("2")) {

							if (day_index.equals(node_obj
									.getString("dayindex"))) {

								// sightName persists across all days and nodes, so a sight is
								// skipped only when its name equals the last sight card rendered.
								// For example, nodes named A, A, B, A give cards A, B, A.
								if (sightName.equals(node_obj
										.getString("nodename"))) {

								} else {

									sightName = node_obj.getString("nodename");

									View sight_view = getActivity()
											.getLayoutInflater()
											.inflate(R.layout.start_sight_view,
													null);

									TextView sight_name = (TextView) sight_view
											.findViewById(R.id.sight_name);

									RoundedImageView sight_img = (RoundedImageView) sight_view
											.findViewById(R.id.sight_img);

									RelativeLayout nav = (RelativeLayout) sight_view
											.findViewById(R.id.sight_nav);

									RelativeLayout info = (RelativeLayout) sight_view
											.findViewById(R.id.sight_info);

									// The coordinate is read as "lon,lat": part 0 becomes the
									// longitude and part 1 the latitude, e.g. "120.1,30.2" gives
									// lat 30.2 and lon 120.1. With fewer than two parts the
									// navigation area gets no listener. Parsing happens only on
									// click.
									final String[] coordinate = node_obj
											.getString("coordinate").split(",");

									final String sight_id = node_obj
											.getString("object_id");

									if (coordinate.length > 1) {

										nav.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														getActivity(),
														RouteActivity.class);

												intent.putExtra(
														"end_point_lat",
														Double.parseDouble(coordinate[1]));
												intent.putExtra(
														"end_point_lon",
														Double.parseDouble(coordinate[0]));

												startActivity(intent);

												getActivity()
														.overridePendingTransition(
																R.anim.activity_slide_right_in,
																R.anim.activity_slide_right_out);

											}
										});

									}

									// The image and the info area both open the same sight detail
									// screen with the node's object_id.
									sight_img
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {

													Intent intent = new Intent(
															getActivity(),
															SightDetailActivity.class);
													intent.putExtra("id",
															sight_id);
													IntentUtils.getInstance()
															.startActivity(
																	getActivity(),
																	intent);
												}
											});

									info.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											Intent intent = new Intent(
													getActivity(),
													SightDetailActivity.class);
											intent.putExtra("id", sight_id);
											IntentUtils.getInstance()
													.startActivity(
															getActivity(),
															intent);
										}
									});

									// The node's imgsrc is appended to a fixed image host.
									imageLoader.displayImage(
											"http://app.example:7081/"
													+ node_obj
															.getString("imgsrc"),
											sight_img, options,
											animateFirstListener);

									sight_name.setText(node_obj
											.getString("nodename"));

									home.addView(sight_view);

								}

							}

						}

					}

					// The closing view follows only the last day; with zero days, home holds just
					// the header.
					if (i == size - 1) {

						View last_view = getActivity().getLayoutInflater()
								.inflate(R.layout.start_last_view, null);

						home.addView(last_view);

					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 按名称查找drawable资源id，找不到时返回0
	private int getReId(String reString) {
		// Returns the drawable id for a name, or 0 when it is not found.
		// getResourcesForApplication serves only as a check that the package exists, and a
		// NameNotFoundException yields 0. getIdentifier also returns 0 when no drawable has that
		// name.
		PackageManager pm = getActivity().getPackageManager();
		try {
			pm.getResourcesForApplication("com.dorsavik.highzou");
			return getResources().getIdentifier(reString, "drawable",
					"com.dorsavik.highzou");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Empty; every view built here has its own anonymous listener.
	 */
	@Override
	public void onClick(View v) {
	}

}
