/*
 * Shows the detail screen for one inn, identified by the "id" extra. loadData posts that id to the
 * server and fills the header, amenity icons, bookable product list and comment preview from the
 * JSON reply. The id survives recreation through onSaveInstanceState, and loadData runs on
 * creation, on resume when the application's isReloadComment flag is set, and on an OK RELOAD
 * result. Dates chosen in SelectDateActivity set day_count and day_text, which a product tap
 * forwards to HotelPayActivity; without them the tap is refused. Commenting, replying and
 * favouriting send the user to LoginActivity first when no login key is held.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.GuideDetailCommentListAdapter;
import com.telvarex.adapter.StoreHotelDetailProductListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.bean.StoreHotelDetailProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.RemoteDataHandler.Callback;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the back arrow, comment button, favourite icon and date box all come through the
 * single onClick below, which switches on the view id.
 */
public class HotelDetailActivity extends SlidingActivity implements OnClickListener{
	private ImageView back,phone,collect;
	private TextView title,name,des,level,location,address,comment,comment_count,date,date_count,discount,price,voucher
	,empty_comment;
	private MyApplication myApplication;
	private ProgressDialog dialog;
	private ListView lv;
	private RoundedImageView img;
	private MyListView comment_list,product_list;

	private GuideDetailCommentListAdapter listAdapter;

	private ArrayList<GuideDetailCommentBean> dataList;
	
	private PopupWindow mPopupWindow;
	private View popupView;
	private FrameLayout overlay;
	/**
	 * Set when a comment row is tapped and read when "回复" (reply) is picked in the popup, so a
	 * reply always targets the most recently tapped comment.
	 */
	private GuideDetailCommentBean current_comment;
	private RelativeLayout to_comment_list,wifi_box,food_box,p_box,date_box,voucher_box;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Both start empty and are passed to SelectDateActivity as its current selection; after an OK
	 * result they hold the strings that screen returned.
	 */
	private String id,date_in = "",date_out = "";//日期in，out
	/**
	 * Request codes matched in onActivityResult: GET_DATE carries a chosen stay, RELOAD asks for
	 * the inn data to be fetched again.
	 */
	private final int GET_DATE = 1;
	private final int RELOAD = 2;

	private ArrayList<StoreHotelDetailProductBean> productDataList;
	private StoreHotelDetailProductListAdapter productListAdapter;
	/**
	 * day_text is the check-in/check-out label copied from the date view, and day_count the day
	 * count returned by the picker; an empty day_count means no stay has been chosen yet and
	 * blocks booking.
	 */
	private String day_text = "",day_count="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_hotel_detail);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A fresh launch reads the id from the intent; a recreated activity restores the copy
		// written in onSaveInstanceState, so the same inn is reloaded.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		}else{
			id = savedInstanceState.getString("id");
		}
		initView();
		loadData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag lives on the shared application object, so another screen can set it to request
		// a refresh; it is cleared after reloading so later resumes do not fetch again.
		if(myApplication.isReloadComment){
			loadData();
			myApplication.isReloadComment = false;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	private void initView(){
		title = (TextView)findViewById(R.id.title);
		back = (ImageView)findViewById(R.id.imageBack);
		title.setText("住宿");
		collect = (ImageView)findViewById(R.id.collect);
		name = (TextView)findViewById(R.id.product_name);
		des = (TextView)findViewById(R.id.intro);
		level = (TextView)findViewById(R.id.level);
		address = (TextView)findViewById(R.id.address);
		location = (TextView)findViewById(R.id.location);
		dialog = new ProgressDialog(this);
		img = (RoundedImageView)findViewById(R.id.img);
		comment = (TextView)findViewById(R.id.do_comment);
		comment_list = (MyListView)findViewById(R.id.list);
		phone = (ImageView)findViewById(R.id.phone);
		comment_count = (TextView)findViewById(R.id.comment_count);
		empty_comment = (TextView)findViewById(R.id.empty_comment);
		to_comment_list = (RelativeLayout)findViewById(R.id.to_comment_list);
		
		wifi_box = (RelativeLayout)findViewById(R.id.wifi_box);
		food_box = (RelativeLayout)findViewById(R.id.food_box);
		p_box = (RelativeLayout)findViewById(R.id.p_box);
		
		date_box = (RelativeLayout)findViewById(R.id.date_box);
		date = (TextView)findViewById(R.id.date);
		date_count = (TextView)findViewById(R.id.date_count);
		
		product_list = (MyListView)findViewById(R.id.product_list);
		
		// Tapping a product opens the payment screen with that product bean and the fixed product
		// type "inn", but only after dates have been chosen.
		product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				StoreHotelDetailProductBean  bean = (StoreHotelDetailProductBean)product_list.getItemAtPosition(position);
				Intent intent = new Intent(HotelDetailActivity.this,HotelPayActivity.class);
				intent.putExtra("pay_info", bean);
				intent.putExtra("product_type", "inn");
				
				// day_count is filled only by a GET_DATE result, so before the user picks dates
				// the tap shows "请选择日期" (choose a date) and returns without starting anything.
				if(!day_count.equals("")){
					intent.putExtra("day_count", day_count);
					intent.putExtra("day_text", day_text);
				}else{
					Toast.makeText(HotelDetailActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
					return;
				}
				IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
			}
			
		});

		
		
		// Remembers the tapped comment, then slides the reply/cancel popup up from the bottom and
		// shows the dimming overlay behind it.
		comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				current_comment = (GuideDetailCommentBean)comment_list.getItemAtPosition(position);
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				overlay.setVisibility(View.VISIBLE);
			}
		});

		overlay = (FrameLayout)findViewById(R.id.overlay);
		
		popupView = View.inflate(this, R.layout.photo_select, null);
		// The final true makes the popup focusable, so it receives key events and touches instead
		// of the activity while shown.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		// Gives the popup a non-null but empty background; on older platform versions PopupWindow
		// needs a background for outside touches to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);

		lv = (ListView)popupView.findViewById(R.id.listview);
		
		// Hides the overlay however the popup closes, whether by a row tap, an outside touch or
		// the back key.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
		// Two menu rows, "回复" (reply) and "取消" (cancel), each a map whose "itemText" value the
		// SimpleAdapter binds into R.id.item_text.
		ArrayList<HashMap<String,Object>> hashMaps = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemText", "回复");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("itemText", "取消");
		
		hashMaps.add(map);
		hashMaps.add(map2);

		SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps, R.layout.phone_select_item,
				new String[]{"itemText"}, 
				new int[]{R.id.item_text});
		
		lv.setAdapter(simperAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				mPopupWindow.dismiss();
				// The choice is decided by comparing the row's text, so the label here must stay
				// identical to the one put into the map above.
				if(((HashMap<String,Object>)arg0.getItemAtPosition(arg2)).get("itemText").toString().equals("回复")){
					// A null or empty login key counts as logged out; the reply request carries
					// the inn id, the comment's id and author name, and type "re_comment".
					if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
						Intent intent = new Intent(HotelDetailActivity.this,LoginActivity.class);
						IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
					}else{
						Intent intent = new Intent(HotelDetailActivity.this,StoreWriteCommentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "re_comment");
						intent.putExtra("comment_id",current_comment.getId());
						intent.putExtra("re_name", current_comment.getUser_name());
						intent.putExtra("comment_type", "hotel");
						IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
					}
					// Applies a slide-in transition to whichever screen was just started, login or
					// comment.
					overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
				}else{
					// Cancel only hides the overlay; the popup was already dismissed at the top of
					// this handler.
					overlay.setVisibility(View.GONE);
				}
			}
		});

		// Adapters are created once here; loadData attaches them and replaces their data on each
		// load.
		listAdapter = new GuideDetailCommentListAdapter(this);
		
		productDataList = new ArrayList<StoreHotelDetailProductBean>();
		productListAdapter = new StoreHotelDetailProductListAdapter(this);
		date_box.setOnClickListener(this);
		
		comment.setOnClickListener(this);
		back.setOnClickListener(this);
		collect.setOnClickListener(this);
	}
	/**
	 * Shows a progress dialog and posts inn_id asynchronously; the callback closes the dialog, and
	 * only an HTTP 200 reply is parsed, so any other code just closes the dialog.
	 */
	private void loadData(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.store.example:7084/index.php?r=book/inn";
		params.put("inn_id", id);
		RemoteDataHandler.asyncPostDataString(url, params, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if(data.getCode() == 200){
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						// status.code is read as a string and "0" means success; a missing
						// "status" or "data" object throws JSONException, which the catch below
						// reports as "获取数据失败" (failed to load).
						String code = json_obj.getJSONObject("status").optString("code","");
						JSONObject data_obj = json_obj.getJSONObject("data");
						if(code.equals("0")){//成功
							JSONObject obj = data_obj.getJSONObject("inn");
							// The reply gives only a path in "imgsource", so the image URL is
							// built by prefixing the image host to it.
							imageLoader.displayImage("http://shop.store.example:7082"+obj.optString("imgsource",""), img, options, animateFirstListener);
							name.setText(obj.optString("innname", ""));
							level.setText(obj.optString("sort", ""));
							des.setText(obj.optString("intro", ""));
							location.setText(obj.optString("location", ""));
							address.setText(obj.optString("addr", ""));
							
							// The favourite icon reflects the application's cached set of
							// favourited inn ids, which collect() keeps in step with the server.
							if(myApplication.getCollectHotel().contains(id)){
								collect.setImageResource(R.drawable.store_collect_on);
							}else{
								collect.setImageResource(R.drawable.store_collect_off);
							}
							
							// Each amenity row is shown only when its flag is exactly "1"; any
							// other value or a missing key hides it.
							if(obj.optString("haswifi","").equals("1")){
								wifi_box.setVisibility(View.VISIBLE);
							}else{
								wifi_box.setVisibility(View.GONE);
							}
							if(obj.optString("hasparking", "").equals("1")){
								p_box.setVisibility(View.VISIBLE);
							}else{
								p_box.setVisibility(View.GONE);
							}
							if(obj.optString("hasmeal", "").equals("1")){
								food_box.setVisibility(View.VISIBLE);
							}else{
								food_box.setVisibility(View.GONE);
							}
							
							// The dial listener is installed only when a number is present;
							// ACTION_CALL places the call directly and needs the CALL_PHONE
							// permission.
							final String phone_num = obj.optString("phone", "");
							if(!phone_num.equals("")){
								phone.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL", Uri
												.parse("tel:" + phone_num)); 
										startActivity(phoneIntent);
									}
								});
							}
							
							productDataList.clear();
							// An absent or empty "product" value leaves the list empty, so the
							// adapter still gets a non-null list.
							if(!data_obj.optString("product","").equals("")){
								productDataList =  StoreHotelDetailProductBean.newInstanceList(
										data_obj.optString("product",""));
							}
							product_list.setAdapter(productListAdapter);
							productListAdapter.setData(productDataList);
							
							
							// The header count uses the full list size, while the preview below
							// depends on that size too.
							dataList = GuideDetailCommentBean.newInstanceList(data_obj.optString("comment"));
							comment_count.setText("("+dataList.size()+"条评论)");
							comment_list.setAdapter(listAdapter);
							listAdapter.setData(dataList);
							
							// For example, 3 comments show the list alone, 0 show the empty
							// message, and 5 or more show the list plus a link to the full comment
							// list.
							if(dataList.size()<5 && dataList.size() != 0){
								comment_list.setVisibility(View.VISIBLE);
								empty_comment.setVisibility(View.GONE);
								to_comment_list.setVisibility(View.GONE);
							}else if(dataList.size() == 0 || dataList.isEmpty()){
								comment_list.setVisibility(View.GONE);
								empty_comment.setVisibility(View.VISIBLE);
								to_comment_list.setVisibility(View.GONE);
							}else{
								comment_list.setVisibility(View.VISIBLE);
								empty_comment.setVisibility(View.GONE);
								to_comment_list.setVisibility(View.VISIBLE);
								
								// The link opens StoreCommentListActivity with this inn's id, the
								// inn comment-list endpoint and comment type "hotel".
								to_comment_list.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(HotelDetailActivity.this,StoreCommentListActivity.class);
										intent.putExtra("id", id);
										intent.putExtra("url", "http://info.store.example:7084/index.php?r=inncomment/inncommentlist");
										intent.putExtra("comment_type", "hotel");
										IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
									}
								});
							}
						}else{
							Toast.makeText(HotelDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(HotelDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
	}
	
	/**
	 * Toggles the favourite state: logged-out users go to the login screen, otherwise the current
	 * cached state picks the add or remove endpoint.
	 */
	private void collect(){
		if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
			Intent intent = new Intent(HotelDetailActivity.this,LoginActivity.class);
			IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
		}else{
			dialog.setMessage("加载中...");
			dialog.show();
			String url = "";
			final int type;
			// type records which request was sent (1 = remove, 0 = add) so the callback can update
			// the cache and icon to match.
			if(myApplication.getCollectHotel().contains(id)){
				url = "http://info.store.example:7084/index.php?r=favorite/removefavoriteinn";
				type = 1;
			}else{
				url = "http://info.store.example:7084/index.php?r=favorite/addfavoriteinn";
				type = 0;
			}
			
			HashMap<String, String>  params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("inn_id", id);
			RemoteDataHandler.asyncPostDataString(url, params, new Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					dialog.cancel();
					if(data.getCode() == 200){
						String json = data.getJson();
						try {
							JSONObject obj = new JSONObject(json);
							JSONObject obj1 = obj.getJSONObject("status");
							// The local set and icon change only when the server reports code "0",
							// while status_des is shown as a toast whatever the code.
							if(obj1.getString("code").equals("0")){
								if(type == 0){
									myApplication.getCollectHotel().add(id);
									collect.setImageResource(R.drawable.store_collect_on);
								}else{
									myApplication.getCollectHotel().remove(id);
									collect.setImageResource(R.drawable.store_collect_off);
								}
							}
							Toast.makeText(HotelDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(HotelDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					}
				}

			});
			
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK date result stores both dates and the day count, then builds the label shown in
		// the date box.
		if(requestCode == GET_DATE){
			if(resultCode == RESULT_OK){
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
				SimpleDateFormat format1 = new SimpleDateFormat ("MM-dd"); 
				date_in =  data.getStringExtra("date_in");
				date_out =  data.getStringExtra("date_out");
				final String date_count =  data.getStringExtra("date_count");
				day_count = date_count;
				
				// substring(5) drops the first five characters, so a yyyy-MM-dd value keeps only
				// its month and day, followed by "入住" (check-in) and "退房" (check-out).
				date.setText(date_in.substring(5, date_in.length()) + "入住"+" —— "+date_out.substring(5, date_out.length())+"退房");
				this.date_count.setText("共"+date_count+"天");
				// The label is kept in day_text so a later product tap can pass it to the payment
				// screen.
				day_text = date.getText().toString();
			}
		}else if(requestCode == RELOAD){
			if(resultCode == RESULT_OK){
				loadData();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			case R.id.do_comment:
				if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
					Intent intent = new Intent(HotelDetailActivity.this,LoginActivity.class);
					IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
				}else{
					Intent intent = new Intent(HotelDetailActivity.this,StoreWriteCommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", "comment");
					intent.putExtra("comment_id","");
					intent.putExtra("re_name", "");
					intent.putExtra("comment_type", "hotel");
					IntentUtils.getInstance().startActivity(HotelDetailActivity.this, intent);
				}
				break;
			case R.id.collect:
				collect();
				break;
			// Passes the current selection so the picker can start from it; the answer returns
			// through onActivityResult with GET_DATE.
			case R.id.date_box:
				Intent intent = new Intent(HotelDetailActivity.this,SelectDateActivity.class);
				SimpleDateFormat format1 = new SimpleDateFormat ("MM-dd"); 
				
				intent.putExtra("date_in", date_in);
				intent.putExtra("date_out", date_out);
				startActivityForResult(intent, GET_DATE);
				break;
			default:break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide-left transition as the back arrow and
		// reports the event as not handled; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
