/*
 * Shows one farm resort's details, its bookable products and its comments, with controls to
 * favorite, call, comment on or reply to a comment. The ids `id` and `shop_id` come from the
 * launching intent or the saved state, and `loadData` posts them to the server and fills every
 * view from one JSON reply. The favorite state is shared with the rest of the app through the
 * application's collect set, which both `loadData` and `collect` read, and which `collect` updates
 * after a successful server call. A reply popup is built once in `initView`, and a comment tap
 * records `current_comment` before the popup's reply entry reads it. `loadData` runs on create and
 * again when the application's `isReloadComment` flag is raised or a matching activity result
 * returns OK.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmDetailActivity extends SlidingActivity  implements OnClickListener{

	private TextView title;
	private ImageView back;
	
	private ImageView collect;
	private TextView name;
	private TextView price;
	private TextView addr;
	private TextView address;
	private TextView discount;
	private TextView des;
	private TextView comment;
	private RoundedImageView img;
	private MyListView comment_list;
	private MyListView product_list;
	private TextView comment_count;
	private TextView empty_comment;
	private RelativeLayout to_comment_list;
	private ImageView phone;
	
	private GuideDetailCommentListAdapter listAdapter;
	private StoreFarmDetailProductListAdapter productListAdapter;
	private ProgressDialog dialog;
	
	private MyApplication myApplication;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String id;
	private ArrayList<GuideDetailCommentBean>  dataList;
	private 	ArrayList<StoreFarmDetailProductBean> productDataList;
	private FrameLayout overlay;
	private PopupWindow mPopupWindow;
	private ListView lv;
	private View popupView;
	private GuideDetailCommentBean current_comment;
	private String shop_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_farm_detail);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A null bundle means a fresh launch, so the ids come from the intent; after recreation
		// they come from the bundle written in `onSaveInstanceState`, because the intent extras
		// alone are not relied on here.
		if(savedInstanceState == null){
			id = getIntent().getStringExtra("id");
			shop_id = getIntent().getStringExtra("shop_id");
		}else{
			id = savedInstanceState.getString("id");
			shop_id = savedInstanceState.getString("shop_id");
		}
		// `initView` must run first because `loadData` uses the dialog, views and adapters it
		// creates.
		initView();
		loadData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The flag lives on the shared application object, so another screen can raise it, for
		// example after posting a comment. It is cleared after the reload so one raised flag
		// causes one refresh.
		if(myApplication.isReloadComment){
			loadData();
			myApplication.isReloadComment = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys match the ones read back in `onCreate` when the bundle is not null.
		outState.putString("id", id);
		outState.putString("shop_id", shop_id);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		
		title = (TextView) this.findViewById(R.id.title);
		back = (ImageView) this.findViewById(R.id.imageBack);
		title.setText("农庄");
		collect = (ImageView) this.findViewById(R.id.collect);
		name = (TextView) this.findViewById(R.id.product_name);
		price = (TextView) this.findViewById(R.id.price);
		des = (TextView) this.findViewById(R.id.intro);
		discount = (TextView) this.findViewById(R.id.discount);
		addr = (TextView) this.findViewById(R.id.addr);
		address = (TextView) this.findViewById(R.id.address);
		dialog = new ProgressDialog(FarmDetailActivity.this);
		img = (RoundedImageView) this.findViewById(R.id.img);
		comment = (TextView) this.findViewById(R.id.do_comment);
		comment_list = (MyListView) this.findViewById(R.id.list);
		product_list = (MyListView) this.findViewById(R.id.product_list);
		phone = (ImageView) this.findViewById(R.id.phone);
		comment_count = (TextView) this.findViewById(R.id.comment_count);
		empty_comment = (TextView) this.findViewById(R.id.empty_comment);
		to_comment_list = (RelativeLayout) this.findViewById(R.id.to_comment_list);
		// A product tap passes the tapped bean to `PayActivity` as `pay_info`, with `product_type`
		// set to "farm".
		product_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StoreFarmDetailProductBean bean = (StoreFarmDetailProductBean)product_list.getItemAtPosition(position);
				Intent intent = new Intent(FarmDetailActivity.this,PayActivity.class);
				intent.putExtra("pay_info", bean);
				intent.putExtra("product_type", "farm");
				IntentUtils.getInstance().startActivity(FarmDetailActivity.this, intent);
			}
		});
		
		comment_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This stores the tapped comment so the reply entry of the popup can later read
				// its id and user name. `mPopupWindow` is assigned further down in this method,
				// before any tap can reach this listener.
				current_comment = (GuideDetailCommentBean) comment_list.getItemAtPosition(position);
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				overlay.setVisibility(View.VISIBLE);
			}
		});
		
		//初始化点评popupView
		overlay = (FrameLayout) this.findViewById(R.id.overlay);
		popupView = View.inflate(this, R.layout.photo_select, null);
		// The window is focusable, and together with outside-touchable and a non-null background
		// drawable, a tap outside the popup or the back key can dismiss it.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 设置动画
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		lv = (ListView) popupView.findViewById(R.id.listview);
		// Every way the popup closes passes through this listener, so the overlay that dims the
		// page is hidden on each dismissal.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
		
		// The popup list has two rows built from maps keyed by `itemText`, which the adapter binds
		// into `item_text`; the click handler compares that text to pick the action.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The popup is dismissed before branching, so both entries close it.
				mPopupWindow.dismiss();
				String item_text = ((HashMap<String, Object>) arg0
						.getItemAtPosition(arg2)).get("itemText").toString();
				if (item_text.equals("回复")) {
					// A null or empty login key counts as logged out and sends the user to the
					// login screen instead of the comment writer.
					if ((myApplication.getLoginKey() != null)
							&& !myApplication.getLoginKey().equals("")) {
						Intent intent = new Intent(FarmDetailActivity.this,
								StoreWriteCommentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "re_comment");
						// `current_comment` is always set here, because the popup opens only from
						// a comment tap.
						intent.putExtra("comment_id", current_comment.getId());
						intent.putExtra("re_name", current_comment.getUser_name());
						intent.putExtra("comment_type", "farm");
						IntentUtils.getInstance().startActivity(FarmDetailActivity.this, intent);
					} else {
						Intent intent = new Intent(FarmDetailActivity.this,
								LoginActivity.class);
						IntentUtils.getInstance().startActivity(FarmDetailActivity.this, intent);
					}
					overridePendingTransition(R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				} else {
					overlay.setVisibility(View.GONE);
				}
			}
		});
		// The adapters are created once; each `loadData` run reattaches them and replaces their
		// data.
		listAdapter = new GuideDetailCommentListAdapter(this);
		productDataList = new ArrayList<StoreFarmDetailProductBean>();
		productListAdapter = new StoreFarmDetailProductListAdapter(FarmDetailActivity.this);
		collect.setOnClickListener(this);
		comment.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * The progress dialog is cancelled at the start of the callback. When the HTTP code is not
	 * 200, nothing else changes and no message is shown. A status code of "0" means success. A
	 * reply with no "status" or "data" object makes `getJSONObject` throw, and that case ends in
	 * the catch block's failure toast.
	 */
	private void loadData(){
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.shopapp.example:7084/index.php?r=book/farmresort";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("farmresort_id", id);
		params.put("shopfarmresort_id", shop_id);
		RemoteDataHandler.asyncPostDataString(url, params, new Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if(data.getCode() == 200){
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						String code = json_obj.getJSONObject("status").optString("code", "");
						JSONObject data_obj = json_obj.getJSONObject("data");
						if(code.equals("0")){
							JSONObject obj = data_obj.getJSONObject("farmresort");
							// The server sends an image path that is appended to the image host;
							// an empty `imgsource` leaves the bare host as the URL.
							imageLoader.displayImage("http://shop.shopapp.example:7082" + obj.optString("imgsource", ""), img, options, animateFirstListener);
							name.setText(obj.optString("farmresortname", ""));
							// For an `avgfee` of "88" this shows "￥88/人", which is a per-person
							// price.
							price.setText("￥" + obj.optString("avgfee", "") +"/人");
							des.setText(obj.optString("intro", ""));
							discount.setText(obj.optString("advert", ""));
							addr.setText(obj.optString("location", ""));
							address.setText(obj.optString("addr", ""));
							name.setText(obj.optString("farmresortname", ""));
							// The icon reflects the application-wide collect set, which `collect`
							// keeps in step with the server.
							if(myApplication.getCollectFarm().contains(id)){
								collect.setImageResource(R.drawable.store_collect_on);
							}else{
								collect.setImageResource(R.drawable.store_collect_off);
							}
							final String phone_num = obj.optString("phone", "");
							// The call listener is attached only when the reply has a phone
							// number; `ACTION_CALL` places the call directly and needs the
							// call-phone permission.
							if(!phone_num.equals("")){
								phone.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent phoneIntent = new Intent("android.intent.action.CALL", Uri  
							                    .parse("tel:" + phone_num));  
										// 启动  
										startActivity(phoneIntent);  
									}
								});
							}
							
							//商品信息
							String product_json = data_obj.optString("product", "");
							// The product field is parsed as a JSON string into beans, and the
							// adapter is attached before its data is set.
							productDataList = StoreFarmDetailProductBean.newInstanceList(product_json);
							product_list.setAdapter(productListAdapter);
							productListAdapter.setData(productDataList);
							//评论信息
							dataList = GuideDetailCommentBean.newInstanceList(data_obj.optString("comment"));
							comment_count.setText("(" +dataList.size() + "条评论)");
							comment_list.setAdapter(listAdapter);
							listAdapter.setData(dataList);
							// The comment count chooses the layout: 3 comments show the list
							// alone; 0 show only the empty message; 7 show the list plus the row
							// that opens the full comment list.
							if(dataList.size() < 5 && dataList.size() != 0){
								comment_list.setVisibility(View.VISIBLE);
								empty_comment.setVisibility(View.GONE);
								to_comment_list.setVisibility(View.GONE);
							}else if(dataList.size() == 0  || dataList.isEmpty()){
								comment_list.setVisibility(View.GONE);
								empty_comment.setVisibility(View.VISIBLE);
								to_comment_list.setVisibility(View.GONE);
							}else{
								comment_list.setVisibility(View.VISIBLE);
								empty_comment.setVisibility(View.GONE);
								to_comment_list.setVisibility(View.VISIBLE);
								// The full-list row gets its listener only in this branch, and the
								// target URL is passed so that `StoreCommentListActivity` knows
								// what to load for farm comments.
								to_comment_list.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(FarmDetailActivity.this,StoreCommentListActivity.class);
										intent.putExtra("id", id);
										intent.putExtra("url", "http://info.shopapp.example:7084/index.php?r=farmresortcomment/farmresortcommentlist");
										intent.putExtra("comment_type", "farm");
										IntentUtils.getInstance().startActivity(FarmDetailActivity.this, intent);
									}
								});
							}
						}else{
							Toast.makeText(FarmDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(FarmDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Logged-out users go to login without an animation. Otherwise the current membership in the
	 * collect set decides whether to add or remove the favorite.
	 */
	private void collect(){
		if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
			Intent intent = new Intent(FarmDetailActivity.this,LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}else{
			dialog.setMessage("加载中...");
			dialog.show();
			String url;
			final int type;
			// `type` records the direction (1 for remove, 0 for add) so the callback updates the
			// local set and icon to match the request that was sent.
			if(myApplication.getCollectFarm().contains(id)){
				type = 1;
				url = "http://info.shopapp.example:7084/index.php?r=favorite/removefavoritefarmresort";
			}else{
				url = "http://info.shopapp.example:7084/index.php?r=favorite/addfavoritefarmresort";
				type = 0;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("farmresort_id", id);
			RemoteDataHandler.asyncPostDataString(url, params, new Callback() {
				
				@Override
				public void dataLoaded(ResponseData data) {
					dialog.cancel();
					if(data.getCode() == 200){
						String json = data.getJson();
						try {
							JSONObject json_obj = new JSONObject(json);
							JSONObject obj1 = json_obj.getJSONObject("status");
							// The local set and icon change only when the status code is "0", but
							// the server's `status_des` message is shown in both cases. If
							// `status_des` is missing, the catch block shows the generic failure
							// toast instead.
							if(obj1.getString("code").equals("0")){
								if(type == 0){
									myApplication.getCollectFarm().add(id);
									collect.setImageResource(R.drawable.store_collect_on);
								}else{
									myApplication.getCollectFarm().remove(id);
									collect.setImageResource(R.drawable.store_collect_off);
								}
							}
							Toast.makeText(FarmDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(FarmDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	/**
	 * This is the request code that `onActivityResult` matches; only that code with `RESULT_OK`
	 * triggers a reload.
	 */
	private final int RELOAD = 2;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RELOAD && resultCode == RESULT_OK){
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		// This handler is registered only for back, comment and collect; the phone and full-list
		// rows use their own listeners set in `loadData`.
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;

		case R.id.do_comment:
			// A new top-level comment sends empty `comment_id` and `re_name`, while the reply path
			// fills them from `current_comment`.
			if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
				Intent intent = new Intent(FarmDetailActivity.this,LoginActivity.class);
				IntentUtils.getInstance().startActivity(FarmDetailActivity.this, intent);
			}else{
				Intent intent = new Intent(FarmDetailActivity.this, StoreWriteCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "comment");
				intent.putExtra("comment_id", "");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", "farm");
				IntentUtils.getInstance().startActivity(FarmDetailActivity.this, intent);
			}
			break;

		case R.id.collect:
			collect();
			break;
		}
	}
	  /**
	   * The back key closes the screen with the same left-slide animation as the back image; other
	   * keys go to the default handling.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
		    if (keyCode == KeyEvent.KEYCODE_BACK) {  
		      finish();
		      overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		      return false;  
		    } else {  
		      return super.onKeyDown(keyCode, event);  
		    }  
		  } 
}
