/*
 * Shows one restaurant's detail page, keyed by an id passed in the launching Intent, and lets the
 * user call it, favourite it, buy its products and read or reply to its comments. loadData posts
 * the id to the restaurant endpoint and fills the header views, the product list and the comment
 * list from one JSON reply. The favourite state lives in the application's shared collect-food
 * set, which both loadData and collect read and collect updates after a successful server call.
 * Reloads happen on create, on resume when the application's isReloadComment flag is set, and on a
 * RELOAD result.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telvarex.adapter.StoreFarmDetailProductListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.bean.StoreFarmDetailProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sliding detail screen that also serves as the click listener for the back, comment and collect
 * views.
 */
public class FoodDetailActivity extends SlidingActivity implements OnClickListener{
	private TextView title,discount,comment,name,price,des,addr,address,comment_count,empty_comment;
	private MyListView comment_list,product_list;
	private FrameLayout overlay;
	private ImageView back,collect,phone;
	private RoundedImageView img;
	/**
	 * Restaurant id used by every request and every child screen; it is restored from saved state
	 * so a recreated activity loads the same restaurant.
	 */
	private String id;
	private ListView lv;
	private RelativeLayout to_comment_list;
	private MyApplication myApplication;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private GuideDetailCommentListAdapter listAdapter;
	private StoreFarmDetailProductListAdapter productListAdapter;
	private ArrayList<GuideDetailCommentBean> dataList;
	/**
	 * Rebuilt on each load; it is cleared before refilling so a reload does not append duplicate
	 * products.
	 */
	private ArrayList<StoreFarmDetailProductBean> productDataList;
	private ProgressDialog dialog;
	/**
	 * Comment chosen in the list, read later by the popup's reply item to fill the reply screen.
	 */
	private GuideDetailCommentBean current_comment;
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Request code that onActivityResult treats as a cue to reload the page.
	 */
	private int RELOAD = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_food_detail);
		myApplication = (MyApplication) getApplicationContext();
		
		// Transparent window background, presumably so the sliding page shows what is behind it
		// while swiped.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// A fresh launch reads the id from the Intent; a recreated one reads what
		// onSaveInstanceState stored under the same key.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}
		initView();
		loadData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The flag lives on the shared application object, so another screen can set it to make
		// this one reload on return; it is cleared after the reload starts so the next resume does
		// not reload again.
		if(myApplication.isReloadComment){
			loadData();
			myApplication.isReloadComment = false;
		}
	}
	
	/**
	 * 暂存数据防止异常关闭
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the id so the recreation branch in onCreate can find it.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		title.setText("美食");
		collect = (ImageView) findViewById(R.id.collect);
		name = (TextView) findViewById(R.id.product_name);
		price = (TextView) findViewById(R.id.price);
		des = (TextView) findViewById(R.id.intro);
		discount = (TextView) findViewById(R.id.discount);
		addr = (TextView) findViewById(R.id.addr);
		address = (TextView) findViewById(R.id.address);
		dialog = new ProgressDialog(this);
		img = (RoundedImageView) findViewById(R.id.img);
		comment = (TextView) findViewById(R.id.do_comment);
		comment_list = (MyListView) findViewById(R.id.list);
		product_list = (MyListView) findViewById(R.id.product_list);
		phone = (ImageView) findViewById(R.id.phone);
		comment_count = (TextView) findViewById(R.id.comment_count);
		empty_comment = (TextView) findViewById(R.id.empty_comment);
		to_comment_list = (RelativeLayout) findViewById(R.id.to_comment_list);
		
		product_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row item is the bean the product adapter was given in loadData; it is passed
				// whole to the payment screen, tagged as a food purchase.
				StoreFarmDetailProductBean bean = (StoreFarmDetailProductBean) product_list.getItemAtPosition(position);
				Intent intent = new Intent(FoodDetailActivity.this, PayActivity.class);
				intent.putExtra("pay_info", bean);
				intent.putExtra("product_type", "food");
				IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
			}
			
		});
		
		comment_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the tapped comment before showing the reply/cancel popup and dimming
				// the page with the overlay.
				current_comment = (GuideDetailCommentBean) comment_list.getItemAtPosition(position);
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				overlay.setVisibility(View.VISIBLE);
			}
			
		});
		
		// Assigned after the listeners that use it, which is fine because they run only on later
		// taps.
		overlay = (FrameLayout) findViewById(R.id.overlay);
		
		popupView = View.inflate(this, R.layout.photo_select, null);
		// The final true makes the popup focusable, so it takes key and touch input while shown.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);

		// Focusable content lets the popup receive the back key itself.
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		lv = (ListView) popupView.findViewById(R.id.listview);
		// Every dismissal, whether by the back key, an outside tap or either menu item, hides the
		// dim overlay again.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});

	    // Two menu rows for the popup, each a map whose itemText value is bound to item_text in
	    // the row layout.
	    ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("itemText", "回复");
	    HashMap<String, Object> map2 = new HashMap<String, Object>();
	    map2.put("itemText", "取消");
	    hashMaps.add(map);
	    hashMaps.add(map2);
	    SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps,
	    		R.layout.phone_select_item, new String[] { "itemText" },
	        new int[] { R.id.item_text });
        lv.setAdapter(simperAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				mPopupWindow.dismiss();
				// The popup closes first; the chosen row is then told apart by comparing its text
				// with the reply label, and any other row counts as cancel.
				if(((HashMap<String, Object>) parent.getItemAtPosition(position)).get("itemText").toString().equals("回复")){
					// A user with no login key is sent to log in; otherwise the reply screen gets
					// the restaurant id and the chosen comment's id and author name.
					if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
						Intent intent = new Intent(FoodDetailActivity.this, LoginActivity.class);
						IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
					}else{
						Intent intent = new Intent(FoodDetailActivity.this, StoreWriteCommentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "re_comment");
						intent.putExtra("comment_id", current_comment.getId());
						intent.putExtra("re_name", current_comment.getUser_name());
						intent.putExtra("comment_type", "food");
						IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
					}
					// Slide-in transition applied on both paths, login or reply.
					overridePendingTransition(R.anim.activity_slide_right_in,R.anim.activity_slide_right_out);
				}else{
					overlay.setVisibility(View.GONE);
				}
			}
		});
        
        
        // Adapters are created once here, while their data and list binding are set on each load.
        listAdapter = new GuideDetailCommentListAdapter(this);
        productDataList = new ArrayList<StoreFarmDetailProductBean>();
        productListAdapter = new StoreFarmDetailProductListAdapter(this);
        collect.setOnClickListener(this);
        comment.setOnClickListener(this);
        
        back.setOnClickListener(this);
        
	}

	/**
	 * Shows a progress dialog, posts restaurant_id and, on a reply with HTTP code 200 and status
	 * code "0", fills every section of the page; other status codes and JSON errors show a failure
	 * toast.
	 */
	private void loadData(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://api.example:7084/index.php?r=book/restaurant";
		params.put("restaurant_id", id);
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData responseData) {
						// The dialog is closed before any checks, so it also goes away when the
						// HTTP code is not 200, in which case nothing else happens.
						dialog.cancel();
						if (responseData.getCode() == 200) {
							String json = responseData.getJson();
							try {
								JSONObject json_obj = new JSONObject(json);
								// Status code defaults to the empty string, so a missing code
								// falls into the failure toast rather than the success path.
								String code = json_obj.getJSONObject("status").optString("code","");
								JSONObject data_obj = json_obj.getJSONObject("data");
								if(code.equals("0")){
									JSONObject obj = data_obj.getJSONObject("restaurant");
									// The server gives an image path, which is appended to the
									// image host before loading through the shared display
									// options.
									imageLoader.displayImage("http://images.example:7082" + obj.optString("imgsource",""), img, options, animateFirstListener);
									price.setText("￥"+obj.optString("avgfee","")+"/人");
									des.setText(obj.optString("intro",""));
									discount.setText(obj.optString("advert",""));
									addr.setText(obj.optString("location",""));
									address.setText(obj.optString("addr",""));
									name.setText(obj.optString("restname",""));
									// Favourite icon follows whether this id is already in the
									// application's shared collect-food set.
									if(myApplication.getCollectFood().contains(id)){
										collect.setImageResource(R.drawable.store_collect_on);
									}else{
										collect.setImageResource(R.drawable.store_collect_off);
									}
									
									final String phone_num = obj.optString("phone","");
									// A call listener is set only when a phone number is present;
									// with an empty number a tap on the phone icon does nothing
									// here.
									if(!phone_num.equals("")){
										phone.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// ACTION_CALL places the call directly instead of
												// opening the dialer.
												Intent phoneIntent = new Intent("android.intent.action.CALL", 
														Uri.parse("tel:" + phone_num)); 
												startActivity(phoneIntent); 
												
											}
											
										});
									}
									
									
									productDataList.clear();
									
									// The product field is read as a string and parsed again as an
									// array; a missing field gives an empty string, which throws
									// JSONException and ends in the failure toast.
									JSONArray arr = new JSONArray(data_obj.optString("product",""));
									int size = arr.length();
									for(int i=0;i<size;i++){
										JSONObject product_obj = arr.getJSONObject(i);
										// This local id shadows the restaurant id field only
										// inside the loop body.
										String id = product_obj.optString("productrest_id");
										String product_name = product_obj.optString("productname");
										String price = product_obj.optString("price");
										String shop_id = product_obj.optString("shoprest_id");
										String intro = product_obj.optString("productintro");
										String imgs = product_obj.optString("imgs");
										StoreFarmDetailProductBean bean = new StoreFarmDetailProductBean(id, shop_id, product_name, price, intro, imgs);
										productDataList.add(bean);
									}
									product_list.setAdapter(productListAdapter);
									productListAdapter.setData(productDataList);
									
									// Comments arrive as one JSON string and are turned into beans
									// by the bean class's own list factory.
									dataList = GuideDetailCommentBean.newInstanceList(data_obj.optString("comment"));
                                    comment_count.setText("("+dataList.size()+"条评论)");
                                    comment_list.setAdapter(listAdapter);
                                    listAdapter.setData(dataList);

                                    // Visibility depends on the comment count: for example 3
                                    // comments show the list without the link, 0 shows the empty
                                    // text, and 7 show the list plus the link to the full comment
                                    // list.
                                    if(dataList.size()<5&&dataList.size()!=0){
                                        comment_list.setVisibility(View.VISIBLE);
                                        empty_comment.setVisibility(View.GONE);
                                        to_comment_list.setVisibility(View.GONE);
                                    }else if(dataList.size()==0||dataList.isEmpty()){
                                        comment_list.setVisibility(View.GONE);
                                        empty_comment.setVisibility(View.VISIBLE);
                                        to_comment_list.setVisibility(View.GONE);
                                    }else{
                                        comment_list.setVisibility(View.VISIBLE);
                                        empty_comment.setVisibility(View.GONE);
                                        to_comment_list.setVisibility(View.VISIBLE);
                                        to_comment_list.setOnClickListener(new OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(FoodDetailActivity.this, StoreCommentListActivity.class);
                                                // Here id is the restaurant field, because the
                                                // loop's local id is out of scope; the list screen
                                                // gets the comment-list endpoint and a food type.
                                                intent.putExtra("id", id);
                                                intent.putExtra("url","http://api.example:7084/index.php?r=restaurantcomment/restaurantcommentlist");
                                                intent.putExtra("comment_type","food");
                                                IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
                                            }
                                        });
                                    }
								}else{
									Toast.makeText(FoodDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(FoodDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	
	/**
	 * Toggles the favourite: a logged-out user is sent to log in, otherwise the add or remove
	 * endpoint is called depending on whether the id is already in the shared set.
	 */
	private void collect(){
		if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
			Intent intent = new Intent(this, LoginActivity.class);
			IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
		}else{
			dialog.setMessage("加载中...");
			dialog.show();
			String url;
			final int type;
			// type records which request went out, 0 for add and 1 for remove, so the callback
			// updates the shared set and icon the same way.
			if(myApplication.getCollectFood().contains(id)){
				url = "http://api.example:7084/index.php?r=favorite/removefavoriterestaurant";
				type = 1;
			}else{
				url = "http://api.example:7084/index.php?r=favorite/addfavoriterestaurant";
				type = 0;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("restaurant_id", id);
			RemoteDataHandler.asyncPostDataString(url, params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData responseData) {
							dialog.cancel();
							if (responseData.getCode() == 200) {
								String json = responseData.getJson();
								try {
									JSONObject obj = new JSONObject(json);
									JSONObject obj1 = obj.getJSONObject("status");
									// The shared set and icon change only when the status code is
									// "0"; for example a successful remove drops the id and shows
									// the off icon.
									if(obj1.getString("code").equals("0")){
										if(type == 0){
											myApplication.getCollectFood().add(id);
											collect.setImageResource(R.drawable.store_collect_on);
										}else{
											myApplication.getCollectFood().remove(id);
											collect.setImageResource(R.drawable.store_collect_off);
										}
									}
									// The server's status description is shown whether or not the
									// request succeeded.
									Toast.makeText(FoodDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(FoodDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RELOAD request ending in RESULT_OK reloads; other request codes or a cancelled
		// result leave the page as it is.
		if (requestCode == RELOAD) {
			if (resultCode == RESULT_OK) {
				// load data
				loadData();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back, comment and collect views share this listener and are told apart by view id.
		switch(v.getId()){
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.do_comment:
			if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
				Intent intent = new Intent(FoodDetailActivity.this, LoginActivity.class);
				IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
			}else{
				Intent intent = new Intent(FoodDetailActivity.this, StoreWriteCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "comment");
				// A top-level comment passes empty comment id and reply name, where a reply from
				// the popup passes the chosen comment's values.
				intent.putExtra("comment_id", "");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", "food");
				IntentUtils.getInstance().startActivity(FoodDetailActivity.this, intent);
			}
			break;
		case R.id.collect:
			collect();
			break;
		}
	}
	
	
	
	//重写onKeyDown，按返回键时关闭SlidingActivity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the same left slide as the back image, so both exits look
        // alike.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
