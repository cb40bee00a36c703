/*
 * Shows sights near the user on an AMap map with a swipeable card pager beneath it, and keeps the
 * two in step. A single location fix records the user's position, zooms the map and triggers the
 * first search. After that, camera moves decide from the distance moved and the map scale whether
 * to search again. Each search replaces all markers and pager pages and builds them in data_arr
 * order, so a marker's stored index is also its page index. Tapping a marker or swiping a page
 * hides that sight's marker under a separate selection marker. The isLoad flag keeps the resulting
 * camera moves from searching until the user touches the map.
 */
package com.telvarex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.telvarex.adapter.ViewPagerAdapter2;
import com.telvarex.bean.HomeNearBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyViewPager2;
import com.telvarex.custom.ScanRadar;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RouteActivity;
import com.dorsavik.highzou.SightDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNearFragment extends Fragment implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener{
	private View view;
	private MapView mapView;
	private AMap aMap;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * User position from the location fix; it is used only to show each sight's distance on its
	 * card.
	 */
	private  double current_lat;
	private  double current_lon;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ArrayList<HomeNearBean> data_arr;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Center of the most recent search; camera moves are measured from here to decide whether to
	 * search again.
	 */
	private double last_center_lat;
	private double last_center_lon;
	private double load_lat;
	private double load_lon;
	private ProgressDialog dialog;
	private ScanRadar radar;
	private ViewPagerAdapter2 viewPagerAdater;
	private MyViewPager2 viewpager;
	/**
	 * Search level sent as "rang". It starts at 20, is raised to 20–50 as the map scale grows
	 * coarser, and drops to 10 only at the finest scale.
	 */
	private int range = 20;
	private ArrayList<View> viewpagerlist = new ArrayList<View>();
	private Marker click_marker; //点击标记
	/**
	 * Sight markers in data_arr order; the index stored on each marker through setObject matches
	 * its position here.
	 */
	private ArrayList<Marker> marker_arr = new ArrayList<Marker>();
	private Marker select_marker; //当前选中标记
	private double last_map_zoom;
	/**
	 * Gate for loadData: a map touch sets it true, and a marker click or page selection sets it
	 * false so their camera animation does not start a search.
	 */
	private boolean isLoad = true;
	private HomeNearBean current_sight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept, so later calls return the same tree with its map and
		// listeners intact.
		if(view==null){
			view = inflater.inflate(R.layout.home_near_map_view, container,false);
			dialog = new ProgressDialog(getActivity());
			mapView = (MapView)view.findViewById(R.id.map);
			// MapView needs onCreate forwarded before use; the lifecycle methods below forward the
			// rest of its calls.
			mapView.onCreate(savedInstanceState);
			radar = (ScanRadar)view.findViewById(R.id.radar);
			viewpager = (MyViewPager2)view.findViewById(R.id.sight_viewpager);
		    viewpager.setPageMargin(20);
		    viewPagerAdater = new ViewPagerAdapter2(getActivity());
		    viewpager.setAdapter(viewPagerAdater);
		    // A page click opens the detail screen for the sight at that index, which relies on
		    // pages and data_arr sharing order.
		    viewPagerAdater.setOnSelectListener(new ViewPagerAdapter2.OnSelectListener() {	
				@Override
				public void getValue(int item_num) {
					current_sight = data_arr.get(item_num);
					Intent intent = new Intent(getActivity(),SightDetailActivity.class);
					intent.putExtra("id", current_sight.getId());
					IntentUtils.getInstance().startActivity(getActivity(), intent);
				}
			});
			// init must run before the listeners below are set, since aMap stays null until it
			// does.
			init();	
			
			aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {	
				@Override
				public void onTouch(MotionEvent event) {
					// A user touch re-enables searching after a marker click or page selection
					// disabled it.
					isLoad = true;
				}
			});
			
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {  
                
                @Override  
                public void onCameraChangeFinish(CameraPosition position) { 
                	// Distance in meters from the last search center to the new camera center.
                	// Each branch that fires moves the search center and calls loadData, which
                	// still does nothing while isLoad is false.
                	float dis = AMapUtils.calculateLineDistance(new LatLng(last_center_lat,last_center_lon), position.target);
                	// A move of 1–2 km reloads only at range 10; larger moves reload if the range
                	// is below a bound that grows with the distance. For example, 2.5 km with
                	// range 20 reloads (20 < 30), while 1.5 km with range 20 falls through to the
                	// scale check.
                	if(1000<=dis&&dis<=2000&&range==10){
                		last_center_lat = position.target.latitude;
                		last_center_lon = position.target.longitude;
                		loadData();
                		
                	}else if(2000<dis&&dis<=3000&&range<30){
                		last_center_lat = position.target.latitude;
                		last_center_lon = position.target.longitude;
                		loadData();
                	}else if(3000<dis&&dis<=4000&&range<40){
                		last_center_lat = position.target.latitude;
                		last_center_lon = position.target.longitude;
                		loadData();
                	}else if(4000<dis&&dis<=5000&&range<50){
                		last_center_lat = position.target.latitude;
                		last_center_lon = position.target.longitude;
                		loadData();
                	}else if(5000<dis&&range<60){
                		last_center_lat = position.target.latitude;
                		last_center_lon = position.target.longitude;
                		loadData();
                	}else{
                		
                		// With no qualifying move, the map scale sets the range. Scale up to 20
                		// gives range 10 with no search, and coarser scales raise the range to 20,
                		// 30, 40 or 50, searching only when it grows. For example, scale 45 with
                		// range 20 sets 30 and searches, while scale 45 again keeps 30 and does
                		// not.
                		float mapPixel = aMap.getScalePerPixel();
                            if (0 < mapPixel && mapPixel <= 20) {
                            	range = 10;
                            } else if (20 < mapPixel && mapPixel <= 40) {
                        		if(range<20){
                    				range = 20;
                        			loadData();
                        		}
                            } else if (40 < mapPixel && mapPixel <= 60) {
                    			if(range<30){
                        			range = 30;
                        			loadData();
                        		}
                            } else if (60 < mapPixel && mapPixel < 80) {
                    			if(range<40){
                        			range = 40;
                        			loadData();
                        		}
                            }else{
                				if(range<50){
                        			range = 50;
                        			loadData();
                        		}
                           }
                	}
                	
                }  
                  
                @Override  
                public void onCameraChange(CameraPosition cameraPosition) {  
                  
                }  
            });
						
		}
		return view;
	}
	
	
	private void init() {
		// Fetches and configures the map only once; any later call does nothing.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	
   /**
    * 搜索返回数据
    */
	private void loadData(){
		// Skipped entirely while isLoad is false; the radar animation runs from here until the
		// response arrives.
		if(isLoad){
			radar.setVisibility(View.VISIBLE);
	    	radar.start();
	    	HashMap<String, String> params = new HashMap<String, String>();
	    	// The search is centered on last_center rather than the user's position, so panning
	    	// searches around the new map center.
	    	params.put("longitude", String.valueOf(last_center_lon));
			params.put("latitude",String.valueOf(last_center_lat));
			params.put("rang",range+"");
			String url = "http://info.example:7084/index.php?r=zhoubian/searchlist";
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					radar.setVisibility(View.GONE);
					radar.stop();
					// the fragment may have left its activity while the search ran
					if(getActivity()==null){
						return;
					}
					if(data.getCode()==200){
					   String json = data.getJson();
					   try {
						   JSONObject jsonObj = new JSONObject(json);
						   JSONObject statusObj = jsonObj.getJSONObject("status");
						   // Status code "0" means success; otherwise the server's status_des text
						   // is shown.
						   if(statusObj.optString("code").equals("0")){
							    // An empty list keeps the previous markers and pages on screen and
							    // only shows a toast.
							    if(jsonObj.optString("data").equals("[]")){
							    	Toast.makeText(getActivity(), "附近暂无景点", Toast.LENGTH_SHORT).show();
							    }else{
							    	data_arr  = HomeNearBean.newInstanceList(jsonObj.optString("data"));
									// Old pages, markers and all map overlays are dropped before
									// the new list is drawn, so nothing from the previous search
									// stays on the map.
									viewpagerlist.clear();
									marker_arr.clear();
									aMap.clear();
									int sight_size = data_arr.size();
									for (int i = 0; i < sight_size; i++) {
										final HomeNearBean item = data_arr.get(i);
										LatLng point = new LatLng(item.getLat(), item.getLon());
										Marker marker =  aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
												.position(point).icon(BitmapDescriptorFactory
												.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_near_sight_marker))));
										// The stored index lets onMarkerClick find the sight and
										// its page; the selection marker is added without one.
										marker.setObject(i);
										marker_arr.add(marker);
										
										View view = getActivity().getLayoutInflater().inflate(R.layout.home_near_sight_pager_item, null);
										TextView name = (TextView)view.findViewById(R.id.name);				
										TextView comment_count = (TextView)view.findViewById(R.id.comment_count);
										TextView distance = (TextView)view.findViewById(R.id.distance);
										TextView comment_text = (TextView)view.findViewById(R.id.comment_text);
										final ImageView img = (ImageView)view.findViewById(R.id.img);
										ImageView nav = (ImageView)view.findViewById(R.id.nav);
										nav.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(getActivity(),RouteActivity.class);
												intent.putExtra("end_point_lat", item.getLat());
												intent.putExtra("end_point_lon", item.getLon());
												startActivity(intent);
												getActivity().overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
											}
										});
										name.setText(item.getName());
										comment_count.setText(item.getComment_count());
										// Sights with no comments hide both the count and its
										// label.
										if(item.getComment_count().equals("0")){
											comment_text.setVisibility(View.GONE);
											comment_count.setVisibility(View.GONE);
										}
										// Distance is measured from the user's fix, not the search
										// center, and shown in kilometers with two decimals. For
										// example, 1234.5 m gives "1.23KM".
										String dis = String.format("%.2f", AMapUtils.calculateLineDistance(new LatLng(current_lat, current_lon), point)/1000)+"KM";
										// Only non-empty image URLs are loaded; otherwise the
										// layout's own image stays.
										if(!item.getImg().equals("")){
											imageLoader.displayImage(item.getImg(), img, options, animateFirstListener);
										}
										distance.setText(dis);
										viewpagerlist.add(view);
									}
									viewPagerAdater.setViewSource(viewpagerlist);
									// Setting the adapter again makes the pager rebuild its pages
									// from the new list.
									viewpager.setAdapter(viewPagerAdater);
									MyPageChangeListener listener = new MyPageChangeListener();
									// A new listener is set after each search; it reads data_arr
									// and marker_arr when a page is selected, so it follows the
									// latest result.
									viewpager.setOnPageChangeListener(listener);
							    }
						   }else{  
							    Toast.makeText(getActivity(), statusObj.optString("status_des"), Toast.LENGTH_LONG).show();
						   }
					   } catch (JSONException e1) {
							e1.printStackTrace();
					   }
					}else if(data.getCode()==408){
						Toast.makeText(getActivity(), "连接超时，请重试！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity(), "请求失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
	}
	
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			int size = data_arr.size();
			// Disables searching so the camera animation below does not trigger loadData.
			isLoad = false;
			// The swap drops the old selection marker and reveals the sight marker it was
			// covering. It then hides the new sight's marker and puts a selection marker on the
			// same spot.
			if(select_marker!=null){
				select_marker.remove();
			}
			if(click_marker!=null){
				click_marker.setVisible(true);
			}
			click_marker = marker_arr.get(arg0);
			click_marker.setVisible(false);
			current_sight = data_arr.get(arg0);
			LatLng point = new LatLng(current_sight.getLat(),current_sight.getLon());
			select_marker = aMap.addMarker(new MarkerOptions()
			.position(point)
			.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_near_select_marker))));
			// Centers on the sight over 500 ms, keeping the current zoom, with tilt 30 and bearing
			// 0.
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, aMap.getCameraPosition().zoom, 30, 0)), 500, null);
			
		}
		
	}


	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.home_near_location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// With this fragment as location source, enabling the location layer below makes the map
		// call activate, which starts the fix handled in onLocationChanged.
		aMap.setLocationSource(this);
		aMap.setOnMarkerClickListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 是否可触发定位并显示定位层
		aMap.setMyLocationEnabled(true);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// onPause destroys the client and sets it to null, so after a pause nothing restarts here;
		// a new client comes only from activate.
		if(mlocationClient!=null){
			mlocationClient.startLocation();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location and releases the client every time the fragment pauses.
		deactivate();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	
	//定位回调接口
	@Override
	public void onLocationChanged(final AMapLocation amapLocation) {
		// Only error code 0 counts as a fix; failures are logged and leave all positions
		// unchanged.
		if (mListener != null&&amapLocation!=null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				current_lat = amapLocation.getLatitude();
				current_lon = amapLocation.getLongitude();
				last_center_lat = amapLocation.getLatitude();
				last_center_lon = amapLocation.getLongitude();
				// Location stops after the first fix, so later searches come only from camera
				// moves.
				mlocationClient.stopLocation();
				last_map_zoom = aMap.getCameraPosition().zoom;
				// Zoom 12 is set before the first search, which is centered on the fix just
				// stored.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
				loadData();
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
			}
		}
	}

	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map's listener is kept for forwarding fixes; a client is created and started only
		// when none exists.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}


	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mListener makes onLocationChanged ignore any late fix.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Disables searching before the selection moves the camera.
		isLoad = false;
		// the selection marker carries no index: it stands over the sight already selected
		if (marker.getObject() == null) {
			return false;
		}
		int current_index = (Integer) marker.getObject();
		current_sight = data_arr.get(current_index);
		marker.setVisible(false);
		LatLng point = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);
		if(select_marker!=null){
			select_marker.remove();
		}
		if(click_marker!=null){
			click_marker.setVisible(true);
		}
		select_marker = aMap.addMarker(new MarkerOptions()
				.position(point)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_near_select_marker))));
		click_marker = marker;
		
		// When the index differs from the current page, the pager's page change runs
		// onPageSelected, which repeats the marker swap and centers the camera on this sight.
		viewpager.setCurrentItem(current_index);
		// Returning false leaves the map's default marker handling in place.
		return false;
	}
}
