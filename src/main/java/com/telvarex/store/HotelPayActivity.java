/*
 * Shows the booking summary for a lodging product passed in as the "pay_info" extra: its name,
 * unit price, stay dates, day count and total. It then runs a WeChat payment. Pressing pay checks
 * for a login, and loadPayData posts the order, stores the returned orderno, sends a PayReq
 * through IWXAPI and schedules updatevol to ask the user about the outcome 3 s later. A broadcast
 * with action "7" and either button of that prompt each lead to noticeServerPaySuccess. That
 * method posts order_no to the checkpay endpoint and, on code "0", opens PaySuccessActivity with
 * the returned checkcode. order_no is written by loadPayData and read by the check, so a check
 * made before a successful pay request posts an empty order number.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.bean.StoreHotelDetailProductBean;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住宿支付
 * 
 */
public class HotelPayActivity extends SlidingActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;
	private ProgressDialog dialog;
	private RelativeLayout voucher_box;
	private ImageView minus,plus;
	private Button sub;
	/**
	 * Parsed from the bean's price string; the screen divides it by 100 for display.
	 */
	private double product_price;
	private TextView price,total,name,day_count,day_text;
	private String product_type = "";
	private String pay_type = "";
	/**
	 * Sent as "totalfee"; it is set once in initView and is not divided by 100.
	 */
	private String total_price;
	private String day_str,day_count_str;
	/**
	 * Assigned when updatevol shows the prompt; the receiver closes it only if it is non-null.
	 */
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder;  
	private String shop_id,id;
	private IWXAPI api;
	private MyApplication myApplication;
	/**
	 * Stays empty until a pay request succeeds.
	 */
	private String order_no = "";//订单号
	/**
	 * Posts updatevol; onDestroy removes all of its pending callbacks so no prompt appears after
	 * the screen is gone.
	 */
	private Handler mhandler = new Handler();
	private StoreHotelDetailProductBean pay_hotel_info;//进入支付需要的商品信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_hotel_pay);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The dates and day count survive recreation through the bundle; pay_info is always read
		// from the intent, which Android keeps on recreation.
		if (savedInstanceState == null) {
			product_type = getIntent().getStringExtra("product_type");
			day_str = getIntent().getStringExtra("day_text");
			day_count_str = getIntent().getStringExtra("day_count");
		} else {
			product_type = savedInstanceState.getString("product_type");
			day_str = savedInstanceState.getString("day_str");
			day_count_str = savedInstanceState.getString("day_count_str");
		}
		// Always "1"; it is posted as "shoptype".
		pay_type = "1";
		pay_hotel_info = (StoreHotelDetailProductBean) getIntent().getSerializableExtra("pay_info");//上一个界面带过来的商品信息
		// A null or non-numeric price throws here, before any view is set up.
		product_price = Double.parseDouble(pay_hotel_info.getPrice());
		initView();
		// Registered after the views exist; the matching unregister is in onDestroy.
		registerBoradcastReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("product_type", product_type);
		outState.putString("day_str", day_str);
		outState.putString("day_count_str", day_count_str);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		dialog = new ProgressDialog(HotelPayActivity.this);
		title = (TextView)findViewById(R.id.title);
		back = (ImageView)findViewById(R.id.imageBack);
		minus = (ImageView)findViewById(R.id.minus);
		plus = (ImageView)findViewById(R.id.plus);
		price = (TextView)findViewById(R.id.price);//单价
		name = (TextView)findViewById(R.id.name);//名称
		total = (TextView)findViewById(R.id.total);//合计
		day_count = (TextView)findViewById(R.id.day_count);//天数
		day_text = (TextView)findViewById(R.id.day_text);//日期
		sub = (Button)findViewById(R.id.pay);
		// day_count_str must be an integer string, because the next lines pass it to
		// Integer.parseInt.
		day_count.setText(day_count_str+"天");
		day_text.setText(day_str);
		title.setText("支付");//设置标题
		// A price of "12800" is shown as "￥128.00".
		price.setText("￥" + String.format("%.2f",product_price/100));
		// With the price "12800" and day count "3", 128.00 × 3 is shown as "￥384.00".
		total.setText("￥"+String.format("%.2f", product_price/100*Integer.parseInt(day_count_str)));
		// The cast binds to product_price alone, so the price is truncated to an int before
		// multiplying: 12800 × 3 gives "38400".
		total_price = String.valueOf((int)product_price*Integer.parseInt(day_count_str));
		name.setText(pay_hotel_info.getProduct_name());
		// A single builder is kept and reused each time updatevol runs.
		builder = new AlertDialog.Builder(this);//创建对话框构建器
		back.setOnClickListener(this);
		sub.setOnClickListener(this);
	}
	
	@Override  
    public void onStart() {  
        super.onStart();  
    }  
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();
		// Undoes registerBoradcastReceiver and drops any pending updatevol.
		unregisterReceiver(mBroadcastReceiver);
		mhandler.removeCallbacksAndMessages(null);
    }  
  
    public void registerBoradcastReceiver(){  
       IntentFilter myIntentFilter = new IntentFilter();  
       // The receiver reacts only to broadcasts whose action is exactly "7".
       myIntentFilter.addAction("7");  
       //注册广播        
       registerReceiver(mBroadcastReceiver, myIntentFilter);  
    }  
    
    //定义广播  
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the result prompt if it is showing, then asks the server to confirm the
			// order.
			if(intent.getAction().equals("7")){  
				if(alertDialog != null){
					alertDialog.cancel();
					alertDialog.dismiss();
				}
				noticeServerPaySuccess();
			} 
		}  
    };  

	/**
	 * 通知服务器支付成功
	 */
	private void noticeServerPaySuccess() {
		// Posts only order_no. Every path closes the progress dialog.
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.shop.example:7084/index.php?r=book/checkpay";
		params.put("orderno", order_no);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode() == 200){
					dialog.cancel();
					String json = data.getJson();  
					try {   
						JSONObject json_obj = new JSONObject(json);  
						JSONObject status_obj = json_obj.getJSONObject("status"); 
						// "data" is read before the code is checked, so a response without it
						// falls into the catch and shows the failure toast.
						JSONObject data_obj = json_obj.getJSONObject("data");
						String code = status_obj.optString("code",""); 
						if(code.equals("0")){ 
							String checkcode = data_obj.getString("checkcode");
							// On code "0" the server's checkcode goes to the success screen as the
							// "code" extra. This screen finishes so Back does not return to it.
							Intent intent=new Intent(HotelPayActivity.this,PaySuccessActivity.class);
							intent.putExtra("code", checkcode);
							finish();
							IntentUtils.getInstance().startActivity(HotelPayActivity.this, intent);  
						}else if(code.equals("105")){ 
							Toast.makeText(HotelPayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(HotelPayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {  
						e.printStackTrace();  
						Toast.makeText(HotelPayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
					}
				}else{
					dialog.cancel();
					Toast.makeText(HotelPayActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}  
		});
	}

	/**
	 * 加载页面数据
	 */
	private void loadPayData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.shop.example:7084/index.php?r=book/pay";
		// The member id and login key from the application identify the user; "count" is the day
		// count and "totalfee" the precomputed total.
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		params.put("count", day_count_str);
		params.put("paytype", "wx");//支付方式=wx
		params.put("shoptype", pay_type);
		params.put("totalfee", total_price);
		params.put("shop_id", pay_hotel_info.getShop_id());
		params.put("productname",pay_hotel_info.getProduct_name());
		params.put("productid",pay_hotel_info.getId());
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if(data.getCode() == 200){
					dialog.cancel();
					String json = data.getJson();  
					try {   
						JSONObject json_obj = new JSONObject(json);  
						JSONObject status_obj = json_obj.getJSONObject("status");
						JSONObject data_obj = json_obj.getJSONObject("data");
						String code = status_obj.optString("code","");  
						if(code.equals("0")){
							JSONObject wxpay = data_obj.getJSONObject("wxpay");
							// Stored before payment starts so that the later confirmation can send
							// it.
							order_no = data_obj.getString("orderno");//存储order_no
							String appid = wxpay.getString("appid");
							String noncestr = wxpay.getString("noncestr");
							String packageStr = wxpay.getString("package");
							String partnerid = wxpay.getString("partnerid");
							String prepayid = wxpay.getString("prepayid");
							String sign = wxpay.getString("sign");
							String timestamp = wxpay.getString("timestamp");
							//创建微信API
							api = WXAPIFactory.createWXAPI(HotelPayActivity.this, "YOUR_WECHAT_APP_ID");
							//将appId注册给微信
							api.registerApp("YOUR_WECHAT_APP_ID");
							// The signed fields come straight from the server's "wxpay" object and
							// are copied one-to-one into the request.
							PayReq req = new PayReq();//定义PayReq参数
							req.appId = appid;
							req.partnerId = partnerid;
							req.prepayId = prepayid;
							req.nonceStr = noncestr;
							req.timeStamp = timestamp;
							req.packageValue = packageStr;
							req.sign = sign;
							req.extData = "app data";
		                    Toast.makeText(HotelPayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
		                    // The prompt is scheduled 3 s after the request is sent, whatever the
		                    // payment result turns out to be.
		                    mhandler.postDelayed(updatevol,3000);//3s后执行代码段
		                    api.sendReq(req);//调取微信支付
						}else if(code.equals("103")){
							// Code "103" sends the user to the login screen.
							Intent intent=new Intent(HotelPayActivity.this,LoginActivity.class); 
							IntentUtils.getInstance().startActivity(HotelPayActivity.this, intent);  
						}else{
		    				Toast.makeText(HotelPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {  
						e.printStackTrace();  
						Toast.makeText(HotelPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					dialog.cancel();
					Toast.makeText(HotelPayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}  
		}); 
	}

	 /**
     * 延时操作
     */
    public Runnable updatevol = new Runnable() {
		public void run() {
			// Both buttons close the prompt and call noticeServerPaySuccess, so the server's
			// checkpay answer, not the button, decides what happens next.
			builder.setTitle("提示").setMessage("是否已支付成功？");
			builder.setPositiveButton("成功", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					alertDialog.cancel();
					alertDialog.dismiss();
					noticeServerPaySuccess();
				}
			}).setNegativeButton("失败",  
	            new DialogInterface.OnClickListener() {  
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                	alertDialog.cancel();
						alertDialog.dismiss();
						noticeServerPaySuccess();
	                }  
	            }).create();
			// show() builds and displays the dialog; the reference is kept so the receiver can
			// close it.
			alertDialog = builder.show();//显示窗口
		}
    };

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
				break;
			case R.id.pay://发起支付事件
				// A null or empty login key opens the login screen instead of starting payment.
				if(myApplication.getLoginKey() == null||myApplication.getLoginKey().equals("")){
					Intent intent=new Intent(HotelPayActivity.this,LoginActivity.class); 
					IntentUtils.getInstance().startActivity(HotelPayActivity.this, intent);  
				}else{
					loadPayData();
				}
				break;
			default:
				break;
        }
    }

	/**
	 * Back closes the screen with the left-slide animation and returns false; every other key goes
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean ret = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
				ret=false;
				break;
			default:
				ret=super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
}
