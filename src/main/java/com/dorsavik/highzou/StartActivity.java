/*
 * Shows one travel guide as a scrolling day-by-day itinerary. It takes the guide id and title from
 * the launching intent or the saved state, and stores them on the shared MyApplication object. It
 * then posts the id to the server and turns the JSON reply into stacked views: a header, then for
 * each day its hotels and restaurants, weather cards and sight cards, then a closing view. The
 * header's change-route link opens a guide picker for a result, and the result triggers a full
 * reload. Weather text comes from the application-wide weather_list, which is parsed once and then
 * reused.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.ParseWeatherXml;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.RemoteDataHandler.Callback;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.store.FoodDetailActivity;
import com.telvarex.store.HotelDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most taps open another screen through IntentUtils or startActivity. The guide id and title are
 * shared with other screens through MyApplication's current_guide_id and current_guide_title.
 */
public class StartActivity extends SlidingActivity implements OnClickListener {
	/**
	 * The same loader, options and listener render both the header avatar and every sight image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Holds the guide whose itinerary is shown; onActivityResult replaces it when the user picks
	 * another route.
	 */
	private String id = "";//攻略id
	private String title_str = "";
	private LinearLayout home;
	private ImageView back;
	private TextView title;
	/**
	 * Used only to fill myApplication.weather_list the first time any instance finds it null.
	 */
	private ParseWeatherXml weather_data;
	private MyApplication myApplication;
	/**
	 * A single dialog is reused for every load; loadData shows it and the callback cancels it.
	 */
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication = (MyApplication) getApplicationContext();
		id = getIntent().getStringExtra("id");
		title_str = getIntent().getStringExtra("title");
		// After recreation the saved bundle wins over the intent, so a guide picked through
		// onActivityResult survives a rotation.
		if(savedInstanceState==null){
			id = getIntent().getStringExtra("id");
			title_str = getIntent().getStringExtra("title");
		}else{
			id = savedInstanceState.getString("id");
			title_str = savedInstanceState.getString("title");
		}
		// Published on the application so the header title in initView and the picker result flow
		// read the same values.
		myApplication.current_guide_id = id;
		myApplication.current_guide_title = title_str;
		dialog = new ProgressDialog(this);
		home = (LinearLayout) findViewById(R.id.home);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		title.setText(title_str);
		// Parsed at most once per process; later instances reuse the cached list of weather code
		// maps.
		if(myApplication.weather_list == null){
			weather_data = new ParseWeatherXml(this);
			myApplication.weather_list = weather_data.getData();
		}
		loadData();
		back.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys must match the ones onCreate reads back from savedInstanceState.
		outState.putString("id", id);
		outState.putString("title", title_str);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Posts the current id as guideid and shows the dialog until the callback runs. Only an HTTP
	 * 200 reply reaches initView, so on any other code the views already on screen stay unchanged.
	 */
	private void loadData(){
		String url = "http://info.example:7084/index.php?r=highgo/guide";
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("guideid", id);
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode() == 200){
					String json = data.getJson();
					initView(json);
					dialog.cancel();
				}else{
					dialog.cancel();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in the change_route handler. The
		// returned id replaces the current one and is saved as the user's guide, with the title
		// that the picker left in current_guide_title.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			id = data.getStringExtra("id");
			myApplication.current_guide_id = id;
			title_str = myApplication.current_guide_title;
			myApplication.setMyGuide(id);
			myApplication.setMyGuideTitle(myApplication.current_guide_title);
			loadData();
		}	
	}
	
	/**
	 * Rebuilds the whole list from the reply, but only when status.code is the string "0"; any
	 * other status leaves the screen as it was. A JSONException stops the build where it occurs,
	 * so views added before the bad field stay visible.
	 */
	private void initView(String data){
		// The title comes from current_guide_title, not title_str, so after a route change it
		// shows the title the picker stored.
		title.setText(myApplication.current_guide_title);
		try {
			String sightName = "";
			JSONObject jsonObj = new JSONObject(data);
			JSONObject obj1 = jsonObj.getJSONObject("status");
			if(obj1.getString("code").equals("0")){
				// Clearing first makes a reload after a route change replace the itinerary instead
				// of appending a second copy.
				home.removeAllViews();
				View head_view = getLayoutInflater().inflate(R.layout.start_head_view, null);
				RoundedImageView user_head = (RoundedImageView)head_view.findViewById(R.id.user_head);
				// With an empty avatar path the layout's default image stays; otherwise the path
				// is appended to the image host.
				if(!myApplication.memberAvatar.equals("")){
					imageLoader.displayImage("http://info.example:7082"+myApplication.memberAvatar, user_head, options, animateFirstListener);
				}
				TextView change_route = (TextView)head_view.findViewById(R.id.change_route);
				change_route.setOnClickListener(new OnClickListener() {
					Intent intent;
					@Override
					public void onClick(View v) {
						// Users who are not logged in go to the login screen. Logged-in users get
						// the guide picker with type getId and request code 1, which
						// onActivityResult handles.
						if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
							intent = new Intent(StartActivity.this, LoginActivity.class);
							IntentUtils.getInstance().startActivity(StartActivity.this, intent);
						}else{
							intent = new Intent(StartActivity.this, MyCollectGuideActivity.class);
							intent.putExtra("type", "getId");
							startActivityForResult(intent, 1);
						}
						
						// The slide animation is applied in both branches.
						overridePendingTransition(R.anim.activity_slide_right_in,
								R.anim.activity_slide_right_out);
					}
				});
				home.addView(head_view);
				// day_inn_restaurant holds one entry per day, with its lodging and dining items.
				// nodes is a flat list for all days, and each node carries the dayindex it belongs
				// to.
				JSONObject obj = jsonObj.getJSONObject("data");
				JSONArray nodes_arr = obj.getJSONArray("nodes");
				JSONArray day_arr = obj.getJSONArray("day_inn_restaurant");
				int size = day_arr.length();
				int size1 = nodes_arr.length();
				// For each day the order is: the day block with its hotel and restaurant rows,
				// then weather and sight cards in nodes order, then, after the final day only, the
				// closing view.
				for(int i=0;i<size;i++){
					JSONObject day_obj = day_arr.getJSONObject(i);
					final String day_index = day_obj.getString("dayindex");
					View day_view = getLayoutInflater().inflate(R.layout.start_day_index, null);
					TextView day = (TextView)day_view.findViewById(R.id.day);
					day.setText("第"+day_index+"天");
					LinearLayout hotel_box = (LinearLayout)day_view.findViewById(R.id.hotel_box);
					LinearLayout layout = (LinearLayout)day_view.findViewById(R.id.resaurant_box);
					LinearLayout layout1 = (LinearLayout)day_view.findViewById(R.id.sight_box);
					JSONArray restaurant_arr = day_obj.getJSONArray("inn_restaurant");
					int restaurant_size = restaurant_arr.length();
					for(int j=0;j<restaurant_size;j++){
						JSONObject restaurant_obj = restaurant_arr.getJSONObject(j);
						// Items of type inn open HotelDetailActivity and items of type restaurant
						// open FoodDetailActivity. Both kinds are added to hotel_box in array
						// order, and any other type is skipped.
						if(restaurant_obj.getString("type").equals("inn")){
							View hotel_view = getLayoutInflater().inflate(R.layout.start_hotel_view, null);
							TextView hotel_name = (TextView)hotel_view.findViewById(R.id.hotel_name);
							hotel_name.setText(restaurant_obj.getString("name"));
							// This local shadows the guide id field, so each listener captures its
							// own item id. optString gives an empty string when the key is absent.
							final String id = restaurant_obj.optString("id");
							hotel_view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentHotel = new Intent(StartActivity.this,HotelDetailActivity.class);
									intentHotel.putExtra("id", id);
									IntentUtils.getInstance().startActivity(StartActivity.this, intentHotel);
								}
							});
							hotel_box.addView(hotel_view);
						}
						if(restaurant_obj.getString("type").equals("restaurant")){
							View hotel_view = getLayoutInflater().inflate(R.layout.start_restaurant_view, null);
							TextView hotel_name = (TextView)hotel_view.findViewById(R.id.restaurant_name);
							hotel_name.setText(restaurant_obj.getString("name"));
							final String id = restaurant_obj.optString("id");
							hotel_view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentHotel = new Intent(StartActivity.this,FoodDetailActivity.class);
									intentHotel.putExtra("id", id);
									IntentUtils.getInstance().startActivity(StartActivity.this, intentHotel);
								}
							});
							hotel_box.addView(hotel_view);
						}
					}
					home.addView(day_view);
					// Every node is scanned once per day, so the work grows with days times nodes.
					// Only nodes whose dayindex equals this day's are drawn.
					for(int k=0;k<size1;k++){
						final JSONObject node_obj = nodes_arr.getJSONObject(k);
						// Node type "0" is a weather node and becomes one weather card.
						if(node_obj.getString("nodetype").equals("0")){
							if(day_index.equals(node_obj.getString("dayindex"))){
								View weather_view = getLayoutInflater().inflate(R.layout.start_weather_view, null);
								TextView city = (TextView)weather_view.findViewById(R.id.city);
								TextView weather1_val = (TextView)weather_view.findViewById(R.id.weather1_val);
								TextView weather2_val = (TextView)weather_view.findViewById(R.id.weather2_val);
								TextView weather3_val = (TextView)weather_view.findViewById(R.id.weather3_val);
								TextView weather4_val = (TextView)weather_view.findViewById(R.id.weather4_val);
								ImageView weather1_img = (ImageView)weather_view.findViewById(R.id.weather1);
								ImageView weather2_img = (ImageView)weather_view.findViewById(R.id.weather2);
								ImageView weather3_img = (ImageView)weather_view.findViewById(R.id.weather3);
								ImageView weather4_img = (ImageView)weather_view.findViewById(R.id.weather4);
								
								TextView temperature1 = (TextView)weather_view.findViewById(R.id.temperature1);
								TextView temperature2 = (TextView)weather_view.findViewById(R.id.temperature2);
								JSONArray weather1_arr = node_obj.getJSONArray("weather1");
								JSONArray weather2_arr = node_obj.getJSONArray("weather2");
								// Only the first element of weather1 and of weather2 is read.
								// weather1 feeds icons one and two (day, night), and weather2
								// feeds icons three and four.
								JSONObject weather1 = weather1_arr.getJSONObject(0);
								JSONObject weather2 = weather2_arr.getJSONObject(0);
								final String nightweather1 = weather1.getString("nightweather");
								final String dayweather1 = weather1.getString("dayweather");
								// Icon names are "w" plus the weather code, so code 3 looks up
								// drawable w3. When getReId returns 0 the view keeps its layout
								// background.
								final String weather1_img_path = "w"+dayweather1;
								final String weather2_img_path = "w"+nightweather1;
								if(getReId(weather1_img_path) != 0){
									weather1_img.setBackgroundResource(getReId(weather1_img_path));
								}
								if(getReId(weather2_img_path) != 0){
									weather2_img.setBackgroundResource(getReId(weather2_img_path));
								}
								int weather_list_size = myApplication.weather_list.size();
								final String nightweather2 = weather2.getString("nightweather");
								final String dayweather2 = weather2.getString("dayweather");
								final String weather3_img_path = "w"+dayweather2;
								final String weather4_img_path = "w"+nightweather2;
								if(getReId(weather3_img_path) != 0){
									weather3_img.setBackgroundResource(getReId(weather3_img_path));
								}
								if(getReId(weather4_img_path) != 0){
									weather4_img.setBackgroundResource(getReId(weather4_img_path));
								}
								// Each list entry is a map with id and val. Every entry is
								// compared with all four codes, so if two entries share an id, the
								// later one's text wins.
								for(int ii=0;ii<weather_list_size;ii++){
									if(myApplication.weather_list.get(ii).get("id").equals(dayweather1)){
										weather1_val.setText(myApplication.weather_list.get(ii).get("val"));
									}
									if(myApplication.weather_list.get(ii).get("id").equals(nightweather1)){
										weather2_val.setText(myApplication.weather_list.get(ii).get("val"));
									}
									if(myApplication.weather_list.get(ii).get("id").equals(dayweather2)){
										weather3_val.setText(myApplication.weather_list.get(ii).get("val"));
									}
									if(myApplication.weather_list.get(ii).get("id").equals(nightweather2)){
										weather4_val.setText(myApplication.weather_list.get(ii).get("val"));
									}
								}
								city.setText(node_obj.getString("nodename"));
								// Shown as night then day, e.g. nighttemp 5 and daytemp 12 give
								// "5℃ ~ 12℃".
								temperature1.setText(weather1.getString("nighttemp")+"℃ ~ "+weather1.getString("daytemp")+"℃");
								temperature2.setText(weather2.getString("nighttemp")+"℃ ~ "+weather2.getString("daytemp")+"℃");
								home.addView(weather_view);
							}
						}
						// Node type "2" is a sight and becomes a sight card.
						if(node_obj.getString("nodetype").equals("2")){
							if(day_index.equals(node_obj.getString("dayindex"))){
								// sightName is declared outside the day loop and compared only
								// with the last shown sight. A run such as A, A, B shows A once
								// and B once, A, B, A shows A twice, and a sight that ends one day
								// and opens the next appears only on the first day.
								if(!sightName.equals(node_obj.getString("nodename"))){
									sightName = node_obj.getString("nodename");
									View sight_view = getLayoutInflater().inflate(R.layout.start_sight_view, null);
									TextView sight_name = (TextView)sight_view.findViewById(R.id.sight_name);
									RoundedImageView sight_img = (RoundedImageView)sight_view.findViewById(R.id.sight_img);
									RelativeLayout nav = (RelativeLayout)sight_view.findViewById(R.id.sight_nav);
									RelativeLayout info = (RelativeLayout)sight_view.findViewById(R.id.sight_info);
									// The coordinate string is read as "lon,lat": "120.1,30.2"
									// sends lat 30.2 and lon 120.1 to RouteActivity. With fewer
									// than two parts the navigate area gets no listener.
									final String coordinate[] = node_obj.getString("coordinate").split(",");
									final String sight_id = node_obj.getString("object_id");
									if(coordinate.length > 1){
										nav.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(StartActivity.this, RouteActivity.class);
												intent.putExtra("end_point_lat",Double.parseDouble(coordinate[1]));
												intent.putExtra("end_point_lon", Double.parseDouble(coordinate[0]));
												startActivity(intent);
												overridePendingTransition(R.anim.activity_slide_right_in,
														R.anim.activity_slide_right_out);
											}
										});
									}
									// The image and the info area both open SightDetailActivity
									// with the node's object_id.
									sight_img.setOnClickListener(new OnClickListener() {	
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(StartActivity.this,SightDetailActivity.class);
											intent.putExtra("id", sight_id);
											IntentUtils.getInstance().startActivity(StartActivity.this, intent);
										}
									});
									info.setOnClickListener(new OnClickListener() {	
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(StartActivity.this,SightDetailActivity.class);
											intent.putExtra("id", sight_id);
											IntentUtils.getInstance().startActivity(StartActivity.this, intent);
										}
									});
									imageLoader.displayImage("http://info.example:7081/"+node_obj.getString("imgsrc"), sight_img, options, animateFirstListener);
									sight_name.setText(node_obj.getString("nodename"));
									home.addView(sight_view);
								}
							}
						}
					}
					// Only after the last day; an empty day array leaves just the header on
					// screen.
					if(i == size-1){
						View last_view = getLayoutInflater().inflate(R.layout.start_last_view, null);
						home.addView(last_view);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 得到资源ID 
	 * @param name 资源名 
	 * @return 资源ID 
	 */ 
	private int getReId(String name) { 
	    // getResourcesForApplication only checks that the package is installed, and
	    // NameNotFoundException maps to 0. getIdentifier also returns 0 for a missing drawable, so
	    // callers treat 0 as meaning no icon.
	    PackageManager pm = this.getPackageManager();  
	    int id;  
	    try {  
	            pm.getResourcesForApplication("com.dorsavik.highzou");  
	            id = getResources().getIdentifier(name, "drawable", "com.dorsavik.highzou"); 
	    } catch (PackageManager.NameNotFoundException e) {  
	            e.printStackTrace();  
	            id = 0;
	    }  
	    return id; 
	} 

	@Override
	public void onClick(View v) {
		// Only the back image registers this activity as its listener; the other views use their
		// own anonymous listeners.
		switch (v.getId()) {
		case R.id.imageBack:
			this.finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the same left-slide animation as the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			// Returning false reports the key event as not consumed after the activity has already
			// been finished.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
}
