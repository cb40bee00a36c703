/*
 * Builds the home screen. It gets one location fix, turns it into a city id through the local city
 * table, then posts to the recommendation endpoint and fills a pull-to-refresh scroll view with
 * sections from the reply: a banner carousel, activity cards, a sight grid and guide cards. The
 * city id and name are kept on the MyApplication object. getInfo reads the city id from there, and
 * the location callback and the city chooser result write to it, each followed by a reload.
 * onCreateView must create dbHelper, the location client and every view before getInfo runs,
 * because the callbacks use them.
 */
package com.telvarex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.telvarex.adapter.HomeMidNavAdapter;
import com.telvarex.adapter.HomeRecommendListAdapter;
import com.telvarex.adapter.ViewPagerAdapter;
import com.telvarex.bean.AdvertList;
import com.telvarex.bean.HomeMidNavBean;
import com.telvarex.bean.HomeRecommendedBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.DBHelper;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.FlowLayout;
import com.telvarex.custom.MyGridView;
import com.telvarex.custom.MyViewPager;
import com.telvarex.custom.XScrollView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.sidebanner.SlidePagerPiontsView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.store.FarmListActivity;
import com.telvarex.store.FoodDetailActivity;
import com.telvarex.store.FoodListActivity;
import com.telvarex.store.HotelDetailActivity;
import com.telvarex.store.HotelListActivity;
import com.telvarex.store.SightListActivity;
import com.telvarex.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ActivityListActivity;
import com.dorsavik.highzou.ActivityWebActivity;
import com.dorsavik.highzou.GuideActivity;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SearchActivity;
import com.dorsavik.highzou.SelectCityActivity;
import com.dorsavik.highzou.SightDetailActivity;
import com.dorsavik.highzou.TourFragmentManager;
import com.dorsavik.highzou.WebActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener,
		XScrollView.IXScrollViewListener, XScrollView.ScrollViewListener {
	private ArrayList<HomeRecommendedBean> dataList;
	private HomeRecommendListAdapter listAdapter;
	private HomeMidNavAdapter midNavAdapter;
	/**
	 * Becomes true once the first non-null fix has been handled. After that, later fixes are
	 * ignored and onCreateView will not restart location.
	 */
	private boolean isLocation = false;
	public AMapLocationClientOption mLocationOption;
	private PopupWindow mPopupWindow;
	/**
	 * Set together with RefreshTime only after a reply whose status code is "0".
	 */
	private boolean isLoaded = false;
	private long RefreshTime = 0;
    private TimeUtils timeUtil = new TimeUtils();
	private View content_view;
	private Button phone;
	private LinearLayout flipper_dot;
	private RelativeLayout header;
	private RelativeLayout textHomeSearch;
	private RelativeLayout nav_tour;
	private RelativeLayout nav_dache;
	private RelativeLayout nav_holiday;
	private RelativeLayout nav_hot_activity;
	private LinearLayout ll;
	private MyGridView list;
	private MyGridView midNav;
	private String img_url;
	private ArrayList<HomeMidNavBean> midNavData;
	private ProgressDialog dialog;
	/**
	 * These two values are sent as "size" and "offset". The offset is only ever reset to 0, by
	 * onRefresh.
	 */
	private int page_size = 20;
	private int page_offset = 0;
	private TextView city;
	private RelativeLayout city_box;
	private View popupView;
	private FrameLayout overlay;
	private ArrayList<View> dots = new ArrayList<View>();// 圆点视图集合
	/**
	 * Holds one indicator view per banner image, in the same order as imageSource. The whole list
	 * is handed to the pager so it can highlight the dot for the current page.
	 */
	private ArrayList<View> flipper_dots = new ArrayList<View>();// 圆点视图集合
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private XScrollView sv;
	private MyApplication myApplication;
	private String current_city_id = "";
	/**
	 * The client reports every 2000 ms, because single-shot mode is off. This listener acts on the
	 * first non-null fix only and stops the client straight away.
	 */
	AMapLocationListener locationListener=new AMapLocationListener(){
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null && !isLocation) {
				// Stopping before the flag is set ends the periodic updates, so the database
				// lookup and reload below run only once per fragment.
				stopLocation();
				isLocation = true;
				myApplication.current_lat = amapLocation.getLatitude();
				myApplication.current_lon=amapLocation.getLongitude();
				String code=amapLocation.getAdCode();
				String area_code="";
				String city_str=amapLocation.getCity();
				// 行政区划码取前四位补"00"得到城市级编码
				if(code!=null&&code.length()>0){
					// The city-level code is the first four digits plus "00". For example, an
					// adcode of 330106 becomes 330100.
					area_code=code.substring(0, 4)+"00";	
				}else{
					// With no adcode, the lookup falls back to matching on the city name the
					// location reported.
					city_str=amapLocation.getCity();
				}
				try {
					// createDataBase runs before the database is opened. An IOException here is
					// the only failure caught, and it also skips the reload.
					dbHelper.createDataBase();
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					Cursor cursor;
					// The value is bound as a parameter and wrapped in % on both sides. Any
					// areacode that contains the derived code, anywhere in it, therefore matches.
					if(!area_code.equals("")){
						cursor = db.rawQuery(
										"select city_id from city where areacode like ?",
										new String[] { "%" + area_code + "%" });
					}else{
						cursor = db.rawQuery(
								"select city_id from city where cityname like ?",
								new String[] { "%" + city_str + "%" });	
					}
				
					// Each matching row overwrites the stored id, so the last row wins. The stored
					// and shown name always comes from the location, not from the table. With no
					// match, the previous city and label stay as they were.
					while (cursor.moveToNext()) {
						myApplication.setCityId(cursor.getString(0));
						myApplication.setCityName(city_str);
						city.setText(city_str);
					}
					db.close();
					if (!cursor.isClosed())
						cursor.close();
					// Reloads even when nothing matched. In that case the request goes out with
					// the previously stored city id.
					getInfo();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Created in initView. It carries the delayed refresh runnables, and its queue is cleared in
	 * onDestroy.
	 */
	private Handler mHandler;
	private DBHelper dbHelper;
	/**
	 * Message code cleared from mHandler whenever the banner is rebuilt.
	 */
	private final int SHOW_NEXT = 9;
	private MyViewPager imageViewPager;
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();
	private ViewPagerAdapter viewpagerAdapter;
	private SlidePagerPiontsView viewPionts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// myApplication and dbHelper must be set before initView and getInfo, and before the
		// location callback can fire.
		View viewLayout = inflater.inflate(R.layout.home, container, false);
		myApplication = (MyApplication) getActivity().getApplicationContext();
		dbHelper = new DBHelper(getActivity());
		// The header fade distance is fixed at 100 dp here, in pixels, before any scroll event can
		// arrive.
		hideHeight = dp2px(100);
		// The client is created only once. A later onCreateView restarts it only if no fix has
		// been accepted yet.
		if (mlocationClient == null) {
			initMap();
		} else if (!isLocation) {
			mlocationClient.startLocation();
		}
		initView(viewLayout);
		// Loads straight away with whatever city id is already stored. A location-driven reload
		// may follow when the first fix arrives.
		getInfo();
		return viewLayout;
	}



	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (myApplication == null) {
			myApplication = (MyApplication) getActivity().getApplicationContext();
		}
		// Works out how long it has been since the last successful load, in milliseconds and in
		// whole minutes.
		if (isLoaded) {
			long current_time = System.currentTimeMillis();
			long time = current_time - RefreshTime;
			TimeUtils.get_minute(time); 
			long time_space = time / (1000 * 60);
		}
		// Carousel autoplay resumes only if a banner has actually been built.
		if(imageSource.size()>0&&imageViewPager!=null){
			imageViewPager.startPlay();	
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		if(imageSource.size()>0&&imageViewPager!=null){
			imageViewPager.stopPlay();	
		}
		// Location is stopped on pause. onResume does not restart it; only onCreateView does, and
		// only while no fix has been accepted.
		stopLocation();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();	
		// The client is destroyed and nulled. Its option is dropped with it.
		if(mlocationClient!=null){
			mlocationClient.onDestroy();
			mlocationClient=null;
			mLocationOption=null;
		}
		// Drops pending refresh runnables so getInfo cannot run after destruction. This relies on
		// initView having created mHandler.
		mHandler.removeCallbacksAndMessages(null);
	}
	

	/**
	 * Uses the application context so the client does not hold on to the activity. The listener is
	 * attached before startLocation so the first fix is not missed.
	 */
	private void initMap() {
		mlocationClient = new AMapLocationClient(getActivity()
				.getApplicationContext());
		// 设置定位参数
		mlocationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		mlocationClient.setLocationListener(locationListener);
		mlocationClient.startLocation();
	}
	/**
	 * Sets high-accuracy, continuous updates every 2000 ms with a 30000 ms network timeout.
	 * Address output is enabled because the listener reads the adcode and city name.
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度
		mOption.setGpsFirst(false);// 设置是否gps优先
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
		mOption.setInterval(2000);// 设置定位间隔
		mOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);// 设置是否单次定位
		mOption.setOnceLocationLatest(false);// 设置是否等待wifi刷新
		// setLocationProtocol is static, so it applies to every location client in the process,
		// not just this option.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议
		mOption.setSensorEnable(false);// 设置是否使用传感器
		mOption.setWifiScan(true); // 设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); // 设置是否使用缓存定位
		return mOption;
	}
	/**
	 * Requires mlocationClient to be non-null. It is created in onCreateView and nulled only in
	 * onDestroy.
	 */
	private void stopLocation(){	
		mlocationClient.stopLocation();
	}

	/**
	 * The scroll body is inflated separately and handed to XScrollView through setView. For that
	 * reason the nav items, the content container and later the banner views are looked up in
	 * content_view, not in the fragment layout.
	 */
	private void initView(View view) {
		header = (RelativeLayout) view.findViewById(R.id.header);
		textHomeSearch=(RelativeLayout) view.findViewById(R.id.textHomeSearch);
		city_box = (RelativeLayout) view.findViewById(R.id.city_box);
		city=(TextView) view.findViewById(R.id.city_name);
		city_box.setOnClickListener(this);
		if (!myApplication.getCityName().equals("")) {
			city.setText(myApplication.getCityName());
		}
		textHomeSearch.setOnClickListener(this);
		phone = (Button) view.findViewById(R.id.phone);
		sv = (XScrollView) view.findViewById(R.id.scroll_view);
		sv.setScrollViewListener(this);
		content_view = getActivity().getLayoutInflater().inflate(
				R.layout.recommend_scrollview_content, null);
		nav_tour =(RelativeLayout) content_view.findViewById(R.id.tour);
		nav_dache =(RelativeLayout) content_view.findViewById(R.id.dache);
		nav_hot_activity =(RelativeLayout) content_view.findViewById(R.id.hot_activity);
		ll = (LinearLayout) content_view.findViewById(R.id.content);
		dialog = new ProgressDialog(getActivity());

		sv.setView(content_view);
		// Only pull-to-refresh is enabled. Load-more and auto-load are off, so onLoadMore is not
		// expected to fire.
		sv.setPullRefreshEnable(true);
		sv.setPullLoadEnable(false);
		sv.setAutoLoadEnable(false);
		sv.setIXScrollViewListener(this);
		mHandler = new Handler();
		listAdapter = new HomeRecommendListAdapter(getActivity());
		// Prefix added to guide cover paths in getInfo. Banner and activity images use the URLs
		// exactly as the server sends them.
		img_url="http://app.example:7081/";
		overlay = (FrameLayout) view.findViewById(R.id.overlay);
		popupView = getActivity().getLayoutInflater().inflate(R.layout.home_call_phone,
				null);
		// Passing true as the last argument makes the popup focusable. Together with a non-null
		// background drawable, this is what lets outside touches and the back key dismiss it.
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		// The overlay is hidden on every dismissal path, including outside touches, not just the
		// two buttons.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
		Button call = (Button) popupView.findViewById(R.id.call);
		Button call_cancel = (Button) popupView.findViewById(R.id.cancel);
		call_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				overlay.setVisibility(View.GONE);
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				overlay.setVisibility(View.GONE);
				// ACTION_CALL places the call directly rather than opening the dialer, and it
				// needs the CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + "4000000000"));
				startActivity(phoneIntent);
			}
		});
		phone.setOnClickListener(this);
		nav_tour.setOnClickListener(this);
		nav_dache.setOnClickListener(this);
		nav_hot_activity.setOnClickListener(this);
	}


	/**
	 * Posts the paging parameters and the stored city id asynchronously, with a progress dialog
	 * shown. The callback rebuilds the content sections on success and shows a toast for HTTP
	 * failures.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		params.put("clienttype", "1");
		String url = "http://app.example:7084/index.php?r=recommend/info";
		// Recreates the dialog in case it is missing, since the callback calls cancel on it.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}
		dialog.show();
		dialog.setMessage("加载中...");
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The dialog and the refresh spinner are stopped before the detached check. This
				// way they end even if the fragment lost its activity while the request was
				// running.
				dialog.cancel();
				sv.stopRefresh();
				if (getActivity() == null) {
					return;
				}
				// Success needs both HTTP 200 and a status.code of "0". Any other status code, or
				// a JSONException, ends silently without a toast.
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						if (obj1.getString("code").equals("0")) {
							RefreshTime = System.currentTimeMillis();
							isLoaded = true;
							sv.setRefreshTime(getTime());
							sv.stopRefresh();
							// Clearing the container stops repeated loads from stacking duplicate
							// sections. The banner sits outside this container and is rebuilt only
							// when a non-empty banner arrives.
							ll.removeAllViews();
							JSONObject obj=jsonObj.getJSONObject("data");
							// optString returns "" for a missing key, and that passes this check.
							// For the gotour and hotguide sections, getJSONArray then throws, and
							// the catch abandons every section after it.
							String ad_arr=obj.optString("banner");
							if(!ad_arr.equals("[]")){
								ArrayList<AdvertList> advertList=AdvertList.newInstanceList(ad_arr);
								if(advertList.size()>0&&advertList!=null){
									initHeadImage(advertList);
								}
							}
						
							String hot_activity_arr=obj.optString("gotour");
							if(!hot_activity_arr.equals("[]")){
								// The activity section reuses the shared section layout with the
								// recommend title and icon. Each card is added to its horizontal
								// container, then the section to ll.
								View view=getActivity().getLayoutInflater().inflate(R.layout.home_recommend_hot, null);
								LinearLayout hot_view=(LinearLayout) view.findViewById(R.id.hot_view);
								TextView titleView = (TextView) view.findViewById(R.id.title);
								ImageView icon = (ImageView) view.findViewById(R.id.icon);
								titleView.setText(R.string.higo_recommend);
								icon.setBackgroundResource(R.drawable.home_higo_recomend);
								JSONArray json_arr=obj.getJSONArray("gotour");
								int size;
								if(json_arr==null)
									size=0;
								else
									size=json_arr.length();
								for(int i=0;i<size;i++){
									JSONObject obj_cell=json_arr.getJSONObject(i);
									View view_cell=getActivity().getLayoutInflater().inflate(R.layout.home_hot_activity_item, null);
									ImageView img_cell=(ImageView) view_cell.findViewById(R.id.img);
									ImageView user_head=(ImageView) view_cell.findViewById(R.id.user_head);
									TextView name=(TextView) view_cell.findViewById(R.id.name);
									TextView title=(TextView) view_cell.findViewById(R.id.title);
									TextView location=(TextView) view_cell.findViewById(R.id.location);
									title.setText(obj_cell.optString("subtitle"));
									// The location text is set only when the address is non-empty;
									// otherwise the layout's own text stays.
									if(!obj_cell.optString("addr").equals("")){
										location.setText(obj_cell.optString("addr"));
									}
									name.setText(obj_cell.optString("nickname"));
									// The avatar loads only when an icon URL is present. coverimg
									// and producttour_id are read with getString, so a card
									// missing either one throws and ends the parse.
									if(!obj_cell.optString("iconsrc").equals("")){
										imageLoader.displayImage(obj_cell.getString("iconsrc"), user_head, options, animateFirstListener);
									}
									imageLoader.displayImage(obj_cell.getString("coverimg"), img_cell, options, animateFirstListener);
									OnImageViewClick(view_cell, "activity", obj_cell.getString("producttour_id"), "");
									hot_view.addView(view_cell);
								}
								ll.addView(view);
							}
							
							// Sight entries become a grid backed by the single shared listAdapter.
							// That adapter gets the new list on every load, and a tap opens the
							// sight detail with the bean's id.
							String recommended_arr=obj.optString("sight");
							if(!recommended_arr.equals("[]")){
								ArrayList<HomeRecommendedBean> mlist=new ArrayList<HomeRecommendedBean>();
								JSONArray arr=new JSONArray(recommended_arr);
								int size;
								if(arr==null)
									size=0;
								else
									size=arr.length();
								dataList=HomeRecommendedBean.newInstanceList(recommended_arr);
								if(dataList.size()>0&&dataList!=null){
									View list_view = getActivity().getLayoutInflater().inflate(
											R.layout.home_recommend_list, null);
									list = (MyGridView) list_view.findViewById(R.id.list);
									list.setAdapter(listAdapter);
									listAdapter.setData(dataList);
									ll.addView(list_view);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
												// The item comes from the grid's adapter, so it is
												// the bean at the tapped position in dataList.
												HomeRecommendedBean bean = (HomeRecommendedBean) list
												.getItemAtPosition(position);
												if (bean != null) {
													Intent intent = new Intent(getActivity(), SightDetailActivity.class);
													intent.putExtra("id",bean.getId());
													IntentUtils.getInstance().startActivity(getActivity(), intent);
												}
										}
									});
								}
								
							}
							
							// Guide cards show title, day count, subtitle, the three counts and
							// comma-separated tags. A tap opens the guide detail for guide_id.
							String hot_guide_arr=obj.optString("hotguide");
							if(!hot_guide_arr.equals("[]")){
								View view=getActivity().getLayoutInflater().inflate(R.layout.home_recommend_hot, null);
								LinearLayout hot_view=(LinearLayout) view.findViewById(R.id.hot_view);
								TextView titleView = (TextView) view.findViewById(R.id.title);
								ImageView icon = (ImageView) view.findViewById(R.id.icon);
								icon.setBackgroundResource(R.drawable.home_hot_guide);
								JSONArray json_arr=obj.getJSONArray("hotguide");
								int size;
								if(json_arr==null)
									size=0;
								else
									size=json_arr.length();
								for(int i=0;i<size;i++){
									JSONObject obj_cell=json_arr.getJSONObject(i);
									View view_cell=getActivity().getLayoutInflater().inflate(R.layout.home_hot_guide_item, null);
									ImageView img_cell=(ImageView) view_cell.findViewById(R.id.img);
									TextView name_cell=(TextView) view_cell.findViewById(R.id.name);
									TextView day_cell=(TextView) view_cell.findViewById(R.id.day);
									TextView route=(TextView) view_cell.findViewById(R.id.route);
									TextView comment=(TextView) view_cell.findViewById(R.id.comment);
									TextView collect=(TextView) view_cell.findViewById(R.id.collect);
									TextView view_count=(TextView) view_cell.findViewById(R.id.view);
									FlowLayout tag_view = (FlowLayout) view_cell.findViewById(R.id.tag_view);
									name_cell.setText(obj_cell.optString("title"));
									// The day count is shown with the same suffix used for days
									// elsewhere in the app's Chinese text.
									day_cell.setText(obj_cell.optString("days")+"天");
									route.setText(obj_cell.optString("subtitle"));
									view_count.setText(obj_cell.optString("viewcount"));
									comment.setText(obj_cell.optString("commentcount"));
									collect.setText(obj_cell.optString("favoritecount"));
									// isClamp is a static field, so setting it changes the flag
									// for every FlowLayout, not just this card's.
									com.telvarex.custom.FlowLayout.isClamp =true;
									// Tag views are cleared before being added again.
									tag_view.removeAllViews();
									 if(!obj_cell.optString("tags").equals("")){
										 tag_view.setVisibility(View.VISIBLE);
										 // For example, "a,b,c,d" gives styles 0, 1, 2 and 0, so a
										 // and d get the tab layout, b gets tag2 and c gets tag3.
										 String[] tag_arr=obj_cell.optString("tags").split(",");
										 // 三种标签样式轮流使用
										 for (int m = 0; m < tag_arr.length; m++) {
												int style = m % 3;
												View rl = null;
												if (style == 0) {
													rl = getActivity()
															.getLayoutInflater()
															.inflate(
																	R.layout.home_recommend_tab,
																	null);
												}else if(style==1){
													rl = getActivity()
															.getLayoutInflater()
															.inflate(
																	R.layout.home_around_tag2,
																	null);
												} else {
													rl = getActivity()
															.getLayoutInflater()
															.inflate(
																	R.layout.home_around_tag3,
																	null);
												}
												TextView name = (TextView) rl
														.findViewById(R.id.name);
												name.setText(tag_arr[m]);
												tag_view.addView(rl);
											}
									 }else{
										 tag_view.setVisibility(View.GONE);
									 }
									
									// Guide covers are relative paths joined onto img_url.
									imageLoader.displayImage(img_url+obj_cell.getString("coverimg"), img_cell, options, animateFirstListener);
									OnImageViewClick(view_cell, "detail", obj_cell.getString("guide_id"),"");
									// These are overwritten on every card, so after the loop they
									// hold the last guide in the list.
									myApplication.current_guide_id=obj_cell.getString("guide_id");
									myApplication.current_guide_title=obj_cell.getString("title");
									hot_view.addView(view_cell);
								}
								ll.addView(view);
								
							}
							Iterator keyList = obj.keys();
							while (keyList.hasNext()) {
								String tempKey = keyList.next().toString();
							}
							// Returning here skips the error toasts below, which are reached only
							// for non-200 HTTP codes.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
	/**
	 * Finds the pager and dot row once, inside content_view. It then clears the previous pages,
	 * dots and pending SHOW_NEXT messages before adding one image and one dot per advert, so a
	 * rebuild never mixes old and new banners.
	 */
	public void initHeadImage(ArrayList<AdvertList> list){
		if(imageViewPager==null){
			imageViewPager=(MyViewPager) content_view.findViewById(R.id.image_viewpager);
			flipper_dot=(LinearLayout) content_view.findViewById(R.id.flipper_dot);
		}
		imageSource.clear();
		mHandler.removeMessages(SHOW_NEXT);
		imageViewPager.removeAllViews();
		flipper_dot.removeAllViews();
		flipper_dots.clear();
		for (int i = 0; i < list.size(); i++) {
			final AdvertList bean=list.get(i);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);
			LinearLayout.LayoutParams layourParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(layourParams);
			// Images go through the shared loader with the common display options and the
			// first-display listener.
			imageLoader.displayImage(bean.getImage(),imageView, options, animateFirstListener);
			imageSource.add(imageView);
			OnBannerClick(imageView,bean);
			View mdot = LayoutInflater.from(getActivity()).inflate(
					R.layout.show_dot, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			layoutParams.setMargins(5, 0, 5, 0);
			flipper_dot.addView(mdot, layoutParams);
			flipper_dots.add(mdot);
		}
		// The carousel is 234 dp high, converted to pixels. The pager gets its page count, its
		// dots and a 5000 ms auto-slide interval.
		int h=dp2px(234);
		viewpagerAdapter = new ViewPagerAdapter(getActivity());
		imageViewPager.setHeight(h);
		imageViewPager.setPagerCount(imageSource.size());
		imageViewPager.setFots(flipper_dots);
		imageViewPager.setAutoSlideDuration(5000);
		viewpagerAdapter.setImageSource(imageSource);
		imageViewPager.setAdapter(viewpagerAdapter);
		// The focused dot and autoplay are set only when there are at least two banners. A single
		// banner stays still.
		if(imageSource.size()>1){
			flipper_dots.get(imageViewPager.getCurrentItem()).setBackgroundResource(R.drawable.dot_focused);
			imageViewPager.setIsAutoPlay(true);
		}
		viewpagerAdapter.setOnSelectListener(new ViewPagerAdapter.OnSelectListener() {
			
			// The position indexes the same list the pages were built from, so it picks the tapped
			// advert. Types "1" to "6" open a web page with url and title, a guide, a sight, a
			// hotel, a food item or an activity. Any other type does nothing.
			@Override
			public void getValue(int position) {
				final AdvertList bean=list.get(position);
				if (bean.getType().equals("6")) {
					Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
					intent.putExtra("id", bean.getData());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
					return;
				} else if (bean.getType().equals("1")) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url",bean.getData());
					intent.putExtra("title", bean.getTitle());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (bean.getType().equals("2")) {
					Intent intent = new Intent(getActivity(), GuideDetailActivity.class);
					intent.putExtra("id",bean.getData());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (bean.getType().equals("3")) {
					Intent intent = new Intent(getActivity(), SightDetailActivity.class);
					intent.putExtra("id",bean.getData());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (bean.getType().equals("4")) {
					Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
					intent.putExtra("id",bean.getData());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (bean.getType().equals("5")) {
					Intent intent = new Intent(getActivity(), FoodDetailActivity.class);
					intent.putExtra("id",bean.getData());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}
			}
		});
	}
	//将dp转化为px
	private int dp2px(int dp) {
			// Density-scaled and truncated. For example, 100 dp at a density of 2.0 gives 200 px.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
			getResources().getDisplayMetrics());
	}
	
	/**
	 * Options, loader and listener are shared by every image this fragment loads.
	 */
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private void OnBannerClick(View view, final AdvertList data) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * Routes a card tap by type. Detail and activity types pass data as the id; the list types
	 * pass the type itself as an extra. In this file only "activity" and "detail" are passed in,
	 * and title is not read.
	 */
	private void OnImageViewClick(View view, final String type,
			final String data, final String title) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("more")) {
					// Broadcasts an intent whose action is the string "2".
					getActivity().sendBroadcast(new Intent("2"));
				} else if (type.equals("detail")) {
					Intent intent = new Intent(getActivity(),GuideDetailActivity.class);
					intent.putExtra("id",data);
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				} else if (type.equals("food")) {
					Intent intent = new Intent(getActivity(), FoodListActivity.class);
					intent.putExtra("type", type);
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				} else if (type.equals("farm")) {
					Intent intent = new Intent(getActivity(), FarmListActivity.class);
					intent.putExtra("type", type);
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (type.equals("hotel")) {
					Intent intent = new Intent(getActivity(), HotelListActivity.class);
					intent.putExtra("type", type);
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (type.equals("sight")) {
					Intent intent = new Intent(getActivity(), SightListActivity.class);
					intent.putExtra("type", type);
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}else if (type.equals("activity")) {
					Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
					intent.putExtra("id", data);
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}
			}
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Only a RESULT_OK for request code 1 is handled. It assumes the returned intent is
		// non-null.
		switch (requestCode) {
		// Request code 1 matches startActivityForResult in onClick.
		// The chooser is expected to return "id" and "name" extras.
		case 1:
		   if (resultCode == Activity.RESULT_OK) {
				city.setText(data.getStringExtra("name"));
				myApplication.setCityId(data.getStringExtra("id"));
				myApplication.setCityName(data.getStringExtra("name"));
				getInfo();
			}
			break;
		}
	}
	
	/**
	 * Returns the default display's width in pixels, through the deprecated Display.getWidth.
	 */
	@SuppressWarnings("deprecation")
	public static int  getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Opens screens according to the clicked view's id. The city chooser uses the fragment's
		// startActivityForResult, so the result comes back to this fragment's onActivityResult.
		// The phone button shows the bottom popup and the dimming overlay together.
		switch (v.getId()) {
		case R.id.textHomeSearch:
			intent = new Intent(getActivity(), SearchActivity.class);
			IntentUtils.getInstance().startActivity(getActivity(), intent);
			break;
		case R.id.city_box:
			intent = new Intent(getActivity(), SelectCityActivity.class);
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.activity_slide_right_in,
					R.anim.activity_slide_right_out);
			break;
		case R.id.phone:
			mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
			overlay.setVisibility(View.VISIBLE);
			break;
		case R.id.tour:
			intent = new Intent(getActivity(), GuideActivity.class);
			intent.putExtra("type", "tour");
			IntentUtils.getInstance().startActivity(getActivity(), intent);
			break;
		case R.id.dache:
			// Opens with a plain startActivity plus a slide transition, not through IntentUtils
			// like the other entries.
			intent = new Intent(getActivity(), TourFragmentManager.class);
			intent.putExtra("type", "dache");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_slide_right_in,
					R.anim.activity_slide_right_out);
			break;
		case R.id.hot_activity:
			intent = new Intent(getActivity(), ActivityListActivity.class);
			IntentUtils.getInstance().startActivity(getActivity(), intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After 500 ms, resets the offset and reloads. The refresh indicator is stopped in
		// getInfo's callback, not here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page_offset = 0;
				getInfo();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
			}
		}, 500);
	}

	/**
	 * Formats the current time as month-day hour:minute for the pull-to-refresh header.
	 */
	private String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return sdf.format(new Date());
	}

	/**
	 * The scroll distance, in pixels, over which the header goes from clear to opaque. It is set
	 * to 100 dp in onCreateView.
	 */
	private int hideHeight = 0;

	// 标题栏背景随滚动距离逐渐变为不透明
	@Override
	public void onScrollChanged(XScrollView scrollView, int l, int t, int oldl,
			int oldt) {
		// The RGB stays fixed and only alpha changes. With hideHeight at 200 px and t at 50, scale
		// is 0.25 and alpha is 63.75, truncated to 63. Past hideHeight the header is fully opaque.
		if (t <= 0) {
			header.setBackgroundColor(Color.argb(0, 246, 150, 37));
		} else if (t > 0 && t <= hideHeight) {
			float scale = (float) t / hideHeight;
			float alpha = (255 * scale);
			header.setBackgroundColor(Color.argb((int) alpha, 246, 150, 37));
		} else {
			header.setBackgroundColor(Color.argb(255, 246, 150, 37));
		}
	}
	
}
