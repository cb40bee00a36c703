/*
 * Shows one unpaid order and lets the user pay for it through the WeChat SDK. The order id, shop
 * type and a serialized order bean come from the launching intent or from saved state. loadData
 * fetches the details by id, fills the views, and decides which detail screen the product box
 * opens. Pressing pay posts the bean's fields to obtain signed payment parameters, hands them to
 * WeChat, and three seconds later asks the user whether payment succeeded. That dialog or a
 * broadcast with action "7" leads to noticeServerPaySuccess, which checks with the server and, on
 * success, opens the success screen with the returned check code.
 */
package com.telvarex.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.bean.StoreOrderBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailNoPayActivity extends SlidingActivity implements View.OnClickListener{
	
	private ImageView back,phone;
	private TextView title;
	/**
	 * id and type are sent as order_id and shoptype when loading the details.
	 */
	private String id = "",type="";
	private RelativeLayout product_box;
	private TextView name,price,des,addr,store_name,creatTime,count,total,order_num;
	private Button pay;
	private IWXAPI api;
	private RoundedImageView img;
	private MyApplication myApplication;
	private AlertDialog.Builder builder;
	private ProgressDialog dialog;
	/**
	 * Filled by loadData and read when the product box is tapped. Until the details arrive both
	 * stay empty, so tapping the box does nothing.
	 */
	private String product_type = "",product_id="";

	/**
	 * Runs updatevol after a payment request. onDestroy clears it so nothing fires after the
	 * activity is gone.
	 */
	private Handler mhandler = new Handler();
	/**
	 * Supplies every field of the payment request and the order number for the payment check. It
	 * is kept across recreation through the saved-state bundle.
	 */
	private StoreOrderBean order_info;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Holds the shown confirmation dialog so that both the receiver and its own buttons can close
	 * it.
	 */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_order_no_pay_detail);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication = (MyApplication) getApplicationContext();
		// A first launch reads from the intent. A recreation reads the same three keys that
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
			order_info = (StoreOrderBean)getIntent().getSerializableExtra("order_info");
		} else {
			id = savedInstanceState.getString("id");
			type = savedInstanceState.getString("type");
			order_info = (StoreOrderBean)savedInstanceState.getSerializable("order_info");
		}
		// initView must come first, because loadData shows the progress dialog created there and
		// its callback writes into the views.
		initView();
		registerBoradcastReceiver();
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		outState.putString("type", type);
		outState.putSerializable("order_info",order_info);
		super.onSaveInstanceState(outState);
	}
	private void initView() {
		dialog = new ProgressDialog(this);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		title.setText("订单详情");
		
		product_box = (RelativeLayout) findViewById(R.id.product_box);

		name = (TextView) findViewById(R.id.product_name);
		price = (TextView) findViewById(R.id.price);
		des = (TextView) findViewById(R.id.des);
		addr = (TextView) findViewById(R.id.address);
		store_name = (TextView) findViewById(R.id.store_name);
		creatTime = (TextView) findViewById(R.id.creat_time);
		count = (TextView) findViewById(R.id.count);
		total = (TextView) findViewById(R.id.total);
		order_num = (TextView) findViewById(R.id.order_num);
		pay = (Button) findViewById(R.id.pay);
		builder = new AlertDialog.Builder(OrderDetailNoPayActivity.this);
		dialog = new ProgressDialog(this);
		img = (RoundedImageView) findViewById(R.id.img);
		phone = (ImageView) findViewById(R.id.phone);

		product_box.setOnClickListener(this);
		pay.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
		mhandler.removeCallbacksAndMessages(null);
	}

	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("7");
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only action "7" is registered, so this is the single case that triggers a payment
			// check.
			if(action.equals("7")) {
				// The dialog is still null if the broadcast arrives before updatevol has run.
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog.cancel();
				}
				noticeServerPaySuccess();
			}
		}

	};

	/**
	 * Both buttons close the dialog and request the payment check. The server's checkpay answer,
	 * not the button pressed, decides what happens next.
	 */
	public Runnable updatevol = new Runnable() {
		@Override
		public void run() {
			builder.setTitle("提示").setMessage("是否已支付成功？");
			builder.setPositiveButton("成功", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							alertDialog.cancel();
							alertDialog.dismiss();
							noticeServerPaySuccess();
						}
					}).setNegativeButton("失败", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							alertDialog.cancel();
							alertDialog.dismiss();
							noticeServerPaySuccess();
						}
					}).create();
			// show() builds and displays the dialog. The result is kept so the receiver can
			// dismiss it.
			alertDialog = builder.show();
		}
	};



	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.shop.example:7084/index.php?r=mobileuser/orderdetail";
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		params.put("order_id", id);
		params.put("shoptype", type);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The progress dialog closes on any response. A non-200 response shows nothing
				// further.
				dialog.cancel();
				if(data.getCode() == 200){
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						JSONObject data_obj = json_obj.getJSONObject("data");
						// Only status code "0" updates the screen. Any other code is ignored
						// without a message.
						if (status_obj.optString("code", "").equals("0")) {// 获取数据成功
							JSONObject obj = data_obj.getJSONObject("orderdetail");
							// The image path from the response is appended to a fixed image host.
							imageLoader.displayImage("http://img.shop.example:7082" + obj.optString("imgsource", ""),img, options,animateFirstListener);
							name.setText(obj.optString("productname"));
							des.setText(obj.optString("productintro"));
							// The price arrives in hundredths of the currency unit. For example,
							// "1250" becomes 12.5 and is displayed as ￥12.50.
							final double product_price = Double.parseDouble(obj.optString("price"));
							price.setText("￥" + String.format("%.2f",product_price/100));
                            final String phone_num = obj.optString("phone","");
							// The call listener is attached only when a phone number came back.
							// Otherwise tapping the icon does nothing. ACTION_CALL dials directly
							// and needs the CALL_PHONE permission.
							if(!phone_num.equals("")){
								phone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent phoneIntent = new Intent("android.intent.action.CALL",
												Uri.parse("tel:" + phone_num));
										startActivity(phoneIntent);
									}
								});
							}
							store_name.setText(obj.optString("shopname"));
							addr.setText(obj.optString("addr"));
							creatTime.setText(obj.optString("starttime"));
							order_num.setText(obj.optString("order_id"));
							count.setText(obj.optString("productcount"));
							double total_price = Double.parseDouble(obj.optString("totalfee"));
							total.setText("￥" + String.format("%.2f",total_price/100));
							// The first id that is present and non-null wins, in the order farm,
							// inn, rest, sight. isNull is true both for a missing key and for JSON
							// null. For example, if both inn_id and rest_id are set, the type
							// becomes hotel.
							if(!obj.isNull("farmresort_id")){
								product_type = "farm";
								product_id = obj.optString("farmresort_id");
							}else if(!obj.isNull("inn_id")){
								product_type = "hotel";
								product_id = obj.optString("inn_id");
							}else if(!obj.isNull("rest_id")){
								product_type = "food";
								product_id = obj.optString("rest_id");
							}else if(!obj.isNull("sight_id")){
								product_type = "sight";
								product_id = obj.optString("sight_id");
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderDetailNoPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Asks the server whether the order is paid, using the order number from order_info rather
	 * than id. Code "0" leads to the success screen, "105" shows an operation-failed toast, and
	 * any other code shows a payment-failed toast.
	 */
	private void noticeServerPaySuccess() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.shop.example:7084/index.php?r=book/checkpay";
		params.put("orderno", order_info.getOrder_id());
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							Log.e("code", json);
							try {
								JSONObject json_obj = new JSONObject(json);
								JSONObject status_obj = json_obj
										.getJSONObject("status");
								JSONObject data_obj = json_obj
										.getJSONObject("data");
								String code = status_obj.optString("code", "");
								if (code.equals("0")) {
									// Finishing before the launch removes this screen from the
									// back stack, so backing out of the success screen does not
									// return here.
									finish();
									// getString throws if checkcode is absent. The catch below
									// then swallows it, and the success screen is not opened even
									// though finish has already run.
									String checkcode = data_obj.getString("checkcode");
									Intent intent = new Intent(OrderDetailNoPayActivity.this,PaySuccessActivity.class);
									intent.putExtra("code",checkcode);
									IntentUtils intentUtils = IntentUtils.getInstance();
									intentUtils.startActivity(OrderDetailNoPayActivity.this, intent);
								}else if(code.equals("105")){
									Toast.makeText(OrderDetailNoPayActivity.this,"操作失败！",Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(OrderDetailNoPayActivity.this,"支付失败！",Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Requests signed WeChat payment parameters for the order, passing paytype wx and the order
	 * bean's fields.
	 */
	private void loadPayData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.shop.example:7084/index.php?r=book/paywithorderno";
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		params.put("paytype", "wx");
		params.put("orderno", order_info.getOrder_id());
		params.put("count", order_info.getCount());
		params.put("shoptype", order_info.getType());
		params.put("totalfee", order_info.getTotalfee());
		params.put("shop_id", order_info.getShop_id());
		params.put("productname", order_info.getProduct_name());
		params.put("productid", order_info.getProduct_id());
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if(data.getCode() == 200){
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						JSONObject data_obj = json_obj.getJSONObject("data");
						String code = status_obj.optString("code","");
						// Code "0" carries the wxpay object, whose seven fields are copied one for
						// one into the PayReq.
						if (code.equals("0")) {// 获取数据成功
							JSONObject obj = data_obj.getJSONObject("wxpay");
							String appid = obj.getString("appid");
							String noncestr = obj.getString("noncestr");
							String packageStr = obj.getString("package");
							String partnerid = obj.getString("partnerid");
							String prepayid = obj.getString("prepayid");
							String sign = obj.getString("sign");
							String timestamp = obj.getString("timestamp");
							api = WXAPIFactory.createWXAPI(
									OrderDetailNoPayActivity.this,"YOUR_WX_APP_ID");
							api.registerApp("YOUR_WX_APP_ID");
							boolean is_install = api.isWXAppInstalled();
							// Without WeChat installed, no request is sent and the follow-up
							// dialog is never scheduled.
							if (!is_install) {
								Toast.makeText(OrderDetailNoPayActivity.this,"未安装微信", Toast.LENGTH_SHORT).show();
							} else {
								PayReq req = new PayReq();
								req.appId = appid;

								req.partnerId = partnerid;
								req.prepayId = prepayid;
								req.nonceStr = noncestr;
								req.timeStamp = timestamp;
								req.packageValue = packageStr;
								req.sign = sign;
								req.extData = "app data";
								Toast.makeText(OrderDetailNoPayActivity.this,"正在调起支付", Toast.LENGTH_SHORT).show();
								api.sendReq(req);
								// After 3000 ms the confirmation dialog is shown whatever WeChat
								// reports, unless the activity is destroyed first.
								mhandler.postDelayed(updatevol, 3000);
							}
						}else if(code.equals("103")){
							Intent intent1 = new Intent(OrderDetailNoPayActivity.this, LoginActivity.class);
							IntentUtils intentUtils = IntentUtils.getInstance();
							intentUtils.startActivity(OrderDetailNoPayActivity.this, intent1);
						} else {
							Toast.makeText(OrderDetailNoPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderDetailNoPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
				break;
			case R.id.pay:
				loadPayData();
				break;
			// Opens the detail screen that matches the product type loadData found, passing its
			// id. An empty or unknown type opens nothing.
			case R.id.product_box:
				if(product_type.equals("hotel")){
					Intent intent = new Intent(OrderDetailNoPayActivity.this, HotelDetailActivity.class);
					intent.putExtra("id", product_id);
					IntentUtils intentUtils = IntentUtils.getInstance();
					intentUtils.startActivity(OrderDetailNoPayActivity.this, intent);
				}else if(product_type.equals("food")){
					Intent intent = new Intent(OrderDetailNoPayActivity.this, FoodDetailActivity.class);
					intent.putExtra("id", product_id);
					IntentUtils intentUtils = IntentUtils.getInstance();
					intentUtils.startActivity(OrderDetailNoPayActivity.this, intent);
				}else if(product_type.equals("sight")){
					Intent intent = new Intent(OrderDetailNoPayActivity.this, SightDetailActivity.class);
					intent.putExtra("id", product_id);
					IntentUtils intentUtils = IntentUtils.getInstance();
					intentUtils.startActivity(OrderDetailNoPayActivity.this, intent);
				}else if(product_type.equals("farm")){
					Intent intent = new Intent(OrderDetailNoPayActivity.this, FarmDetailActivity.class);
					intent.putExtra("id", product_id);
					IntentUtils intentUtils = IntentUtils.getInstance();
					intentUtils.startActivity(OrderDetailNoPayActivity.this, intent);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * The back key behaves like the back icon. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackTo = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			isBackTo = false;
		} else {
			isBackTo = super.onKeyDown(keyCode, event);
		}

		return isBackTo;
	}
}
