/*
 * Shows a purchase screen for one product passed in the launching intent, lets the user change the
 * quantity, and pays through the WeChat SDK. onCreate picks the product bean and a shop-type code
 * from the "product_type" value, then initView fills the price fields and initHeadImage builds an
 * image pager from the comma-separated image list. Tapping pay posts an order request; a good
 * response stores an order number and hands a PayReq to the WeChat API, and three seconds later a
 * dialog asks whether the payment went through. Either that dialog or a broadcast with action "7"
 * sends the order number to checkpay, which on code "0" opens PaySuccessActivity with the returned
 * checkcode.
 */
package com.telvarex.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.ImageViewPagerAdapter;
import com.telvarex.bean.SightProductBean;
import com.telvarex.bean.StoreFarmDetailProductBean;
import com.telvarex.bean.StoreHotelDetailProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyViewPager2;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.util.Getdp2px;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 购买
 */
public class PayActivity extends SlidingActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;
	private ImageView minus, plus;
	private TextView price, name, total, count, intro, img_count;
	private Button sub;
	private StoreFarmDetailProductBean pay_info;
	private StoreHotelDetailProductBean pay_hotel_info;
	private SightProductBean sightProductPayInfo;
	private RelativeLayout voucher_box;
	/**
	 * Price parsed from the chosen bean; it is divided by 100 only when shown, so 1250 is shown as
	 * ￥12.50.
	 */
	private double product_price;
	/**
	 * "farm", "inn" or "sight" pick a bean; any other value falls to the last branch in onCreate,
	 * initView and loadPayData.
	 */
	private String product_type = "";
	/**
	 * Sent to the server as "shoptype": "4" for farm, "1" for inn, "2" for sight and "3"
	 * otherwise.
	 */
	private String pay_type = "";

	private ProgressDialog dialog;
	private MyApplication myApplication;

	private Getdp2px dp2px;

	private String img_url;
	/**
	 * Stays empty until a successful pay response sets it; noticeServerPaySuccess posts whatever
	 * it holds.
	 */
	private String order_no = "";
	private AlertDialog alertDialog;
	private IWXAPI api;
	private AlertDialog.Builder builder;

	private RelativeLayout nav;
	private MyViewPager2 image_viewpager;
	private ImageViewPagerAdapter viewPagerAdapter;
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();

	/**
	 * total_price is the integer total sent as "totalfee"; onClick keeps it in step with the
	 * count.
	 */
	private String name_str, total_price, intro_str, imgs, id, shop_id;

	private Handler mhandler = new Handler();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pay_view);

		myApplication = (MyApplication) getApplicationContext();
		dp2px = new Getdp2px();

		img_url = "http://img.store-host.example:7082";

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Only product_type comes from saved state; the beans below are read from getIntent(),
		// which still returns the launching intent after the activity is recreated.
		if (savedInstanceState == null) {
			product_type = getIntent().getStringExtra("product_type"); // farm标识农家，inn标识酒店
		} else {
			product_type = savedInstanceState.getString("product_type");
		}

		// The launching intent must carry product_type and a Serializable "pay_info" of the class
		// matching that type, or the lines below throw.
		if (product_type.equals("farm")) {
			pay_type = "4";
			pay_info = (StoreFarmDetailProductBean) getIntent().getSerializableExtra("pay_info");
			product_price = Double.parseDouble(pay_info.getPrice());
			imgs = pay_info.getImgs();
			intro_str = pay_info.getIntro();
		} else if (product_type.equals("inn")) {
			pay_type = "1";
			pay_hotel_info = (StoreHotelDetailProductBean) getIntent().getSerializableExtra("pay_info");
			product_price = Double.parseDouble(pay_hotel_info.getPrice());
			intro_str = pay_hotel_info.getIntro();
			imgs = pay_hotel_info.getImg();
		} else if (product_type.equals("sight")) {
			pay_type = "2";
			sightProductPayInfo = (SightProductBean) getIntent().getSerializableExtra("pay_info");
			imgs = sightProductPayInfo.getImgs();
			product_price = Double.parseDouble(sightProductPayInfo.getPrice());
			intro_str = sightProductPayInfo.getIntro();
		} else {
			pay_type = "3";
			pay_info = (StoreFarmDetailProductBean) getIntent().getSerializableExtra("pay_info");
			imgs = pay_info.getImgs();
			product_price = Double.parseDouble(pay_info.getPrice());
			intro_str = pay_info.getIntro();
		}

		// Order matters: initView needs product_price and the bean set above, and intro is only
		// looked up inside initView, so setText must come after it.
		initView();
		initHeadImage(imgs);
		intro.setText(intro_str);
		registerBoradcastReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("product_type", product_type);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		dialog = new ProgressDialog(PayActivity.this);

		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		minus = (ImageView) findViewById(R.id.minus);
		plus = (ImageView) findViewById(R.id.plus);
		price = (TextView) findViewById(R.id.price);
		name = (TextView) findViewById(R.id.name);
		total = (TextView) findViewById(R.id.total);
		count = (TextView) findViewById(R.id.count);
		intro = (TextView) findViewById(R.id.intro);
		sub = (Button) findViewById(R.id.pay);
		image_viewpager = (MyViewPager2) findViewById(R.id.image_viewpager);
		img_count = (TextView) findViewById(R.id.img_count);

		title.setText("支付");

		price.setText("￥" + String.format("%.2f", (product_price / 100)));
		total.setText("￥" + String.format("%.2f", (product_price / 100)));
		// The cast drops the fraction, so a price of 99.9 becomes "99"; this is the total for the
		// starting count of one.
		total_price = String.valueOf((int) product_price);

		builder = new AlertDialog.Builder(this);

		if (product_type.equals("inn")) {
			name.setText(pay_hotel_info.getProduct_name());
		} else if (product_type.equals("sight")) {
			name.setText(sightProductPayInfo.getProduct_name());
		} else {
			name.setText(pay_info.getProduct_name());
		}

		back.setOnClickListener(PayActivity.this);
		minus.setOnClickListener(PayActivity.this);
		plus.setOnClickListener(PayActivity.this);
		sub.setOnClickListener(PayActivity.this);
	}

	public void initHeadImage(final String sightimg) {
		// Each comma-separated piece is added to img_url to form a full image address, one pager
		// page per piece.
		final String[] image_data = sightimg.split(",");

		int size = image_data.length;
		for (int i = 0; i < size; i++) {
			final ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);
			imageLoader.displayImage(img_url + image_data[i], imageView, options, animateFirstListener);
			imageSource.add(imageView);
			// The index is copied into a final local so each click listener opens the zoom viewer
			// at its own image; the whole list string is passed so the viewer can rebuild the same
			// list.
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent01 = new Intent(PayActivity.this, ImageZoomPlayActivity.class);
					intent01.putExtra("img", sightimg);
					intent01.putExtra("position", String.valueOf(position));
					intent01.putExtra("img_host_url", img_url);
					startActivity(intent01);
					overridePendingTransition(0, 0);
				}
			});
		}

		viewPagerAdapter = new ImageViewPagerAdapter(this);
		image_viewpager.setHeight(dp2px.dp2px(160, this));
		viewPagerAdapter.setImageSource(imageSource);
		image_viewpager.setAdapter(viewPagerAdapter);

		ImagePageChangeListener listener2 = new ImagePageChangeListener();
		// 设置viewpager的滑动监听
		image_viewpager.setOnPageChangeListener(listener2);
		// The counter starts on the first page; ImagePageChangeListener updates it as pages
		// change.
		img_count.setText("1/" + imageSource.size());
	}

	/**
	 * Keeps img_count in "n/total" form; onPageSelected adds 1 to the zero-based position, so the
	 * third of five pages shows 3/5.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// 修改当前显示的index值
			img_count.setText((position + 1) + "/" + imageSource.size());
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in onCreate, and removing callbacks stops a
		// pending updatevol from showing its dialog after the screen is gone.
		unregisterReceiver(mBroadcastReceiver);
		mhandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Any broadcast with action "7" reaching this receiver dismisses the confirm dialog and
		// starts the payment check.
		myIntentFilter.addAction("7");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 定义广播 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("7")) {
				// alertDialog is null until updatevol has run once, so a broadcast that arrives
				// within the three-second delay skips the dismiss.
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog.cancel();
				}
				noticeServerPaySuccess();
			}
		}
	};

	/**
	 * Posted three seconds after sendReq. The one builder is reused, so each run sets title,
	 * message and both buttons again, and show() stores the new dialog in alertDialog for the
	 * button handlers and the receiver to close.
	 */
	public Runnable updatevol = new Runnable() {
		@Override
		public void run() {

			builder = builder.setTitle("提示").setMessage("是否已支付成功？");
			builder.setPositiveButton("成功", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					alertDialog.cancel();
					alertDialog.dismiss();
					noticeServerPaySuccess();
				}
			}).setNegativeButton("失败", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					alertDialog.cancel();
					alertDialog.dismiss();
					noticeServerPaySuccess();
				}
			}).create();
			alertDialog = builder.show();
		}
	};

	/**
	 * Posts order_no to checkpay. Code "0" reads data.checkcode and opens PaySuccessActivity with
	 * it; "105" and any other code show a toast. A JSON error only prints the stack trace, since
	 * the progress dialog is already cancelled.
	 */
	private void noticeServerPaySuccess() {

		dialog.setMessage("加载中...");
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://api.store-host.example:7084/index.php?r=book/checkpay";

		params.put("orderno", order_no);

		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {
					dialog.cancel();
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						JSONObject data_obj = (JSONObject) json_obj.getJSONObject("data");
						String code = (String) status_obj.optString("code", "");
						if (code.equals("0")) {
							String checkcode = data_obj.getString("checkcode");
							Intent intent = new Intent(PayActivity.this, PaySuccessActivity.class);
							intent.putExtra("code", checkcode);
							// finish() runs before the next screen starts, so leaving the success
							// screen does not return to this order.
							finish();
							IntentUtils.getInstance().startActivity(PayActivity.this, intent);
						} else if (code.equals("105")) {
							Toast.makeText(PayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dialog.cancel();
					Toast.makeText(PayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提交
	 */
	private void loadPayData() {
		// Builds the order request from the login data, the shown count, the current total and the
		// product bean, then on code "0" launches WeChat payment; code "103" opens the login
		// screen.
		dialog.setMessage("加载中...");
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://api.store-host.example:7084/index.php?r=book/pay";

		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		// The count is read from the text view, the same value onClick used to compute
		// total_price, so "count" and "totalfee" match.
		params.put("count", count.getText().toString());
		params.put("paytype", "wx");
		params.put("shoptype", pay_type);
		params.put("totalfee", total_price);

		// The same three bean fields are sent for every type; the last branch covers "farm" and
		// every unmatched type.
		if (product_type.equals("inn")) {
			params.put("shop_id", pay_hotel_info.getShop_id());
			params.put("productname", pay_hotel_info.getProduct_name());
			params.put("productid", pay_hotel_info.getId());
		} else if (product_type.equals("sight")) {
			params.put("shop_id", sightProductPayInfo.getShop_id());
			params.put("productname", sightProductPayInfo.getProduct_name());
			params.put("productid", sightProductPayInfo.getId());
		} else {
			params.put("shop_id", pay_info.getShop_id());
			params.put("productname", pay_info.getProduct_name());
			params.put("productid", pay_info.getId());
		}

		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {

				if (data.getCode() == 200) {
					dialog.cancel();
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						JSONObject data_obj = (JSONObject) json_obj.getJSONObject("data");
						String code = (String) status_obj.optString("code", "");
						if (code.equals("0")) {
							JSONObject obj = data_obj.getJSONObject("wxpay");
							// Stored before payment starts so the later check, from the dialog or
							// the broadcast, refers to this order.
							order_no = data_obj.getString("orderno");
							String appid = obj.getString("appid");
							String noncestr = obj.getString("noncestr");
							String packageStr = obj.getString("package");
							String partnerid = obj.getString("partnerid");
							String prepayid = obj.getString("prepayid");
							String sign = obj.getString("sign");
							String timestamp = obj.getString("timestamp");

							// The app is registered with the SDK before sendReq; the request
							// fields are copied one to one from the server's wxpay object.
							api = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WX_APP_ID");
							api.registerApp("YOUR_WX_APP_ID");

							PayReq req = new PayReq();
							req.appId = appid;
							req.partnerId = partnerid;
							req.prepayId = prepayid;
							req.nonceStr = noncestr;
							req.timeStamp = timestamp;
							req.packageValue = packageStr;
							req.sign = sign;
							req.extData = "app data";
							Toast.makeText(PayActivity.this, "正在调起支付", Toast.LENGTH_SHORT).show();
							api.sendReq(req);
							// Gives the payment app time to open before asking the user; onDestroy
							// removes this callback if the screen closes first.
							mhandler.postDelayed(updatevol, 3000);
						} else if (code.equals("103")) {
							Intent intent = new Intent(PayActivity.this, LoginActivity.class);
							IntentUtils.getInstance().startActivity(PayActivity.this, intent);
						} else {
							Toast.makeText(PayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					dialog.cancel();
					Toast.makeText(PayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		// The count text is parsed on every click, including back and pay; this class only ever
		// sets it to a whole number.
		String num_str = count.getText().toString();
		int num = Integer.parseInt(num_str);
		switch (arg0.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.pay:
			if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")) {
				Intent intent = new Intent(PayActivity.this, LoginActivity.class);
				IntentUtils.getInstance().startActivity(PayActivity.this, intent);
				overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
			} else {

				loadPayData();
			}
			break;
		case R.id.minus:
			// The count never drops below 1. The total is recomputed from price times the new
			// count, so price 1250 going from 3 to 2 shows ￥25.00 and sends "2500".
			if (num > 1) {
				count.setText(String.valueOf(num - 1));
				total.setText("￥" + String.format("%.2f", (product_price * (num - 1) / 100)));
				// The cast applies to product_price alone, so its fraction is dropped before
				// multiplying: 99.9 with a count of 2 gives "198".
				total_price = String.valueOf((int) product_price * (num - 1));
			}
			break;
		case R.id.plus:
			count.setText(String.valueOf(num + 1));
			total.setText("￥" + String.format("%.2f", (product_price * (num + 1) / 100)));
			total_price = String.valueOf((int) product_price * (num + 1));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same left-slide animation as the back arrow and returns
		// false after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
