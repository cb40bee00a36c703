/*
 * Runs a single-product checkout screen that pays through the WeChat SDK and then confirms the
 * payment with the shop server. The product arrives as a JSON string in the launching intent's
 * "data" extra (or the saved state). It is parsed once into fields that drive the price, name,
 * intro and image pager. Pressing pay calls loadPayData, which stores the server's order number
 * and hands a PayReq to WeChat. Three seconds later a confirm dialog appears, or an action "7"
 * broadcast arrives first. Either path ends in noticeServerPaySuccess, which checks that same
 * order number with the server.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.ImageViewPagerAdapter;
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

public class ActivityPayActivity extends SlidingActivity implements View.OnClickListener{
	
	private TextView intro,title,price,name,total,count;
	private String id,json,product_name,product_id,intro_str,shop_id;
	private String product_type = "",pay_type = "";
	/**
	 * Unit price as sent by the server, in hundredths of a yuan: display code divides it by 100,
	 * so a "price" of "1999" shows as ￥19.99.
	 */
	private double product_price;
	private ImageView back,minus,plus;
	private Button sub;
	private ProgressDialog dialog;
	private StoreFarmDetailProductBean pay_info;
	private StoreHotelDetailProductBean pay_hotel_info;
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();
	private MyViewPager2 image_viewpager;
	/**
	 * order_no stays empty until loadPayData gets a "0" reply, and noticeServerPaySuccess sends
	 * whatever it holds. total_price is the order total as an integer string in the same
	 * hundredths unit as product_price.
	 */
	private String order_no = "",total_price ;
	private MyApplication myApplication;
	private ImageViewPagerAdapter viewPagerAdapter;
	private String img_url;
	private Getdp2px dp2px;
	private String imgs_str;
	private TextView img_count;
	private RelativeLayout voucher_box,nav;
	private IWXAPI api;
	private AlertDialog.Builder builder;
	/**
	 * Keeps the shown confirm dialog so the broadcast receiver can close it if the payment result
	 * arrives before the user answers.
	 */
	private AlertDialog alertDialog; 
	/**
	 * Runs the delayed confirm dialog; onDestroy clears it so nothing queued outlives the
	 * activity.
	 */
	private Handler mhandler = new Handler();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options= SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pay_view);
		myApplication = (MyApplication) getApplicationContext();
		dp2px = new Getdp2px();
		// Host prefix for image paths; every entry in the comma-separated "imgs" value is appended
		// to it, both for loading and for the zoom screen.
		img_url = "http://shop.store.example:7082";
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// After a recreation the raw JSON comes back from onSaveInstanceState, so the same product
		// is parsed again rather than reading the intent.
		if(savedInstanceState == null) {
			json = getIntent().getStringExtra("data");
		}else {
			json = savedInstanceState.getString("json");
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject data_obj = jsonObj.getJSONObject("data");
			JSONObject statusObj = jsonObj.getJSONObject("status");
			// Only status code "0" fills the product fields; any other code just shows status_des,
			// leaving the strings null and product_price at 0, so the screen shows ￥0.00.
			if(statusObj.getString("code").equals("0")) {
				JSONObject obj = data_obj.getJSONObject("gotour");
				product_name = obj.optString("productname");
				obj.optString("contenturl");
				obj.optString("stock");
				product_id = obj.optString("producttour_id");
				shop_id = obj.optString("shop_id");
				intro_str = obj.optString("productintro");
				product_price = Double.parseDouble(obj.optString("price"));
				imgs_str = obj.optString("imgs");
			}else {
				Toast.makeText(this, statusObj.getString("status_des"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Sent to the server as "shoptype" by loadPayData; the value is fixed for this screen.
		pay_type = "5";
		initView();
		registerBoradcastReceiver();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Storing the unparsed JSON is enough to rebuild every derived field in onCreate.
		outState.putString("json", json);
		super.onSaveInstanceState(outState);
	}
	
	private void initView() {
		dialog = new ProgressDialog(this);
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
		// Price and total start equal because count starts at one; 1999 shows ￥19.99 in both.
		price.setText("￥" + String.format("%.2f", (product_price / 100)));
		total.setText("￥" + String.format("%.2f", (product_price / 100)));
		// The cast drops any fraction before the total is sent, so 1999.0 becomes "1999".
		total_price = (int) product_price + "";
		builder =new AlertDialog.Builder(this);
		name.setText(product_name);
		intro.setText(intro_str);
		if(imgs_str != null && !imgs_str.isEmpty()){
			initHeadImage(imgs_str);
		}
		back.setOnClickListener(this);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		sub.setOnClickListener(this);
	}
	
	public void initHeadImage(final String img) {
		// Each comma-separated path gets one page, so "a.jpg,b.jpg" yields two ImageViews in that
		// order.
		String[] image_data = img.split(",");
		int size = image_data.length;
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,150));
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);
			imageLoader.displayImage(img_url + image_data[i], imageView, options, animateFirstListener);
			imageSource.add(imageView);
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ActivityPayActivity.this,ImageZoomPlayActivity.class);
					// The zoom screen gets the whole comma list plus the tapped index as a string,
					// so it can open on the same picture the user tapped.
					intent.putExtra("img", img);
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("img_host_url", img_url);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		}
		viewPagerAdapter = new ImageViewPagerAdapter(ActivityPayActivity.this);
		image_viewpager.setHeight(dp2px.dp2px(160, this));
		viewPagerAdapter.setImageSource(imageSource);
		image_viewpager.setAdapter(viewPagerAdapter);
		ImagePageChangeListener pageListener = new ImagePageChangeListener();
		image_viewpager.setOnPageChangeListener(pageListener);
		// The counter starts at the first page; ImagePageChangeListener keeps it current
		// afterwards.
		img_count.setText("1/" + imageSource.size());
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver); // 注销广播
		// Drops a pending confirm dialog so it cannot be built on a destroyed activity.
		mhandler.removeCallbacksAndMessages(null);
	}
	 
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with this exact action reach mBroadcastReceiver; it is registered in
		// onCreate and unregistered in onDestroy.
		myIntentFilter.addAction("7");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	 
	  @Override
	  public void onReceive(Context context, Intent intent) {
		// A payment-result broadcast takes precedence over the confirm dialog: any open dialog is
		// closed and the server check runs at once.
		if (intent.getAction().equals("7")){
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog.cancel();
			}
			noticeServerPaySuccess();
		}
	  }
	 };
	 
	 /**
	  * Posted three seconds after the WeChat request is sent. It builds the confirm dialog on the
	  * shared builder and keeps the shown dialog in alertDialog. Both buttons close it and start
	  * the same server check.
	  */
	 public Runnable updatevol=new Runnable(){
		 public void run(){
			 //弹出对话框
			 builder.setTitle("提示").setMessage("是否已支付成功？")
			 .setPositiveButton("成功",new DialogInterface.OnClickListener() {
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
					//支付失败
					 noticeServerPaySuccess();
				 }
				 //点击失败也同样到支付成功的方法
				 
			 }).create();
			 alertDialog = builder.show();
		 }
	 };

	 /**
	  * Must run after loadPayData has stored order_no. A non-200 response only hides the progress
	  * dialog, so nothing else is shown to the user.
	  */
	 private void noticeServerPaySuccess() {
			dialog.setMessage("加载中...");
			dialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			String url = "http://info.store.example:7084/index.php?r=book/checkpay";
			params.put("orderno", order_no);
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				public void dataLoaded(ResponseData data) {
					dialog.cancel();
					if(data.getCode() == 200) {
							String json = data.getJson();
							JSONObject json_obj;
							try {
								json_obj = new JSONObject(json);
							
							JSONObject status_obj = json_obj.getJSONObject("status");
							JSONObject data_obj = json_obj.getJSONObject("data");
							
							String code = status_obj.optString("code","");
							// On code "0" the returned checkcode is passed to PaySuccessActivity
							// and this screen closes; "105" and any other code only show a toast.
							if(code.equals("0")) {
								String checkcode = data_obj.getString("checkcode");
								Intent intent = new Intent(ActivityPayActivity.this,PaySuccessActivity.class);
								intent.putExtra("code", checkcode);
								finish();
								IntentUtils.getInstance().startActivity(ActivityPayActivity.this, intent );
							}else if(code.equals("105")) {
								Toast.makeText(ActivityPayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(ActivityPayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
							}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ActivityPayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
							}
					}
				}
			});
	 }
	 
	 private void loadPayData() {
		 	dialog.setMessage("加载中...");
			dialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			String url = "http://info.store.example:7084/index.php?r=book/pay";
			params.put("user_id", myApplication.getMemberID());
			params.put("token", myApplication.getLoginKey());
			// The quantity comes from the on-screen counter, so it always matches the total
			// computed by the plus and minus buttons.
			params.put("count", count.getText().toString());
			params.put("paytype", "wx");
			params.put("shoptype", pay_type );
			// Integer string in hundredths: three units at 1999 send "5997".
			params.put("totalfee", total_price );
			params.put("shop_id", shop_id);
			params.put("productname", product_name);
			params.put("productid", product_id);
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				public void dataLoaded(ResponseData data) {
					dialog.cancel();
					if(data.getCode() == 200) {
						String json = data.getJson();
							JSONObject json_obj;
							try {
								json_obj = new JSONObject(json);
								JSONObject status_obj = json_obj.getJSONObject("status");
								JSONObject data_obj = json_obj.getJSONObject("data");
								String code = status_obj.optString("code","");
								if(code.equals("0")) {
									JSONObject obj = data_obj.getJSONObject("wxpay");
									// Saved before the request goes to WeChat, so the later
									// confirmation check can name this order.
									order_no=data_obj.getString("orderno");
									String appid,noncestr,packageStr,partnerid,prepayid,sign,timestamp;
									appid = obj.getString("appid");
									noncestr = obj.getString("noncestr");
									packageStr = obj.getString("package");
									partnerid = obj.getString("partnerid");
									prepayid = obj.getString("prepayid");
									sign = obj.getString("sign");
									timestamp = obj.getString("timestamp");
									// Every field of the PayReq comes from the server's "wxpay"
									// object; the app only forwards them, apart from extData.
									api = WXAPIFactory.createWXAPI(ActivityPayActivity.this, "YOUR_WECHAT_APP_ID");
									api.registerApp("YOUR_WECHAT_APP_ID");
									final PayReq req = new PayReq();
									req.appId = appid;
									req.partnerId = partnerid;
									req.prepayId = prepayid;
									req.nonceStr = noncestr;
									req.timeStamp = timestamp;
									req.packageValue = packageStr;
									req.sign = sign;
									req.extData = "app data";
									Toast.makeText(ActivityPayActivity.this, "正在调起支付", Toast.LENGTH_SHORT).show();
									api.sendReq(req);
									
									// Gives WeChat time to take over before asking the user about
									// the result; onDestroy removes this if the screen closes
									// first.
									mhandler.postDelayed(updatevol, 3000);
									
								}else if(code.equals("103")) {
									Intent intent = new Intent(ActivityPayActivity.this,LoginActivity.class);
									IntentUtils.getInstance().startActivity(ActivityPayActivity.this, intent );
								}else {
									Toast.makeText(ActivityPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ActivityPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
					}
				}
			});
	 }

	@Override
	public void onClick(View v) {
		// The counter is parsed on every click, including back and pay, so it must always hold a
		// plain integer.
		String num_str = count.getText().toString();
		int num = Integer.parseInt(num_str);
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.minus:
			// The quantity never drops below one; at one, minus does nothing.
			if(num > 1) {
				count.setText(""+(num-1));
				total.setText("￥" + String.format("%.2f", (product_price * (num -1 )/ 100)));
				// The cast applies to the unit price before multiplying, so 1999 with two units
				// gives "3998".
				total_price = (int)product_price * (num -1 ) + "";
			}
			break;
		case R.id.plus:
			count.setText(""+(num+1));
			total.setText("￥" + String.format("%.2f", (product_price * (num + 1 ) / 100)));
			// There is no upper bound: going from 2 to 3 at 1999 shows ￥59.97 and stores "5997".
			total_price = (int)product_price * (num + 1 ) + "";
			break;
		case R.id.pay:
			// Paying needs a login key; a null or empty key opens the login screen instead of
			// creating an order.
			if(myApplication.getLoginKey() == null||myApplication.getLoginKey().equals("")) {
				Intent intent = new Intent(ActivityPayActivity.this,LoginActivity.class);
				IntentUtils.getInstance().startActivity(ActivityPayActivity.this, intent );
			}else {
				loadPayData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        if (keyCode == KeyEvent.KEYCODE_BACK)  
        {  
        		ActivityPayActivity.this.finish();
        		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                // Returning false after finishing means the default back handling is not requested
                // for this key.
                return false;  
        }  
        else  
        {  
            return super.onKeyDown(keyCode, event);  
        }  
        
    }  
	
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset,
		int positionOffsetPixels) {}
		
		@Override
		public void onPageSelected(int position) {
			// The pager index is zero-based, so selecting index 0 of three pages shows "1/3".
			position++;
			img_count.setText(position + "/" + imageSource.size());
		}
	}
	
}
