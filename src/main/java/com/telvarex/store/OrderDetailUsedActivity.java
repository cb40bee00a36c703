/*
 * Shows one order's details, loaded from the server by order id and shop type, using the
 * used-order layout. onCreate restores id and type from the intent or from saved state. initView
 * binds the widgets, and loadData's callback fills them and records the product kind and id the
 * order refers to. onClick reads that record to open the right detail screen. Unlike the
 * unused-order screen, every tap on the product box also applies a slide-right transition, even
 * when no product kind is known yet.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorsavik.highzou.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailUsedActivity extends SlidingActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	private MyApplication myApplication;
	private ProgressDialog dialog;
	/**
	 * Order id and shop type go to the server as order_id and shoptype and survive recreation
	 * through onSaveInstanceState.
	 */
	private String id = "";
	private String type = "";
	private RoundedImageView img;
	private TextView name;
	private TextView price;
	private TextView des;
	private TextView addr;
	private TextView store_name;
	private TextView endTime;
	private TextView code;
	private TextView creatTime;
	private TextView count;
	private TextView total;
	private TextView order_num;
	private ImageView phone;
	private RelativeLayout product_box;
	/**
	 * Empty until the response names a product; afterwards product_type is one of farm, hotel,
	 * food or sight and product_id is the id to pass to that screen.
	 */
	private String product_type = "";
	private String product_id = "";
	/**
	 * Image loader, options and animation listener used together when the product image is drawn.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_order_used_detail);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The intent extras are read only on a fresh launch; after recreation the saved bundle
		// supplies the same keys.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
		} else {
			id = savedInstanceState.getString("id");
			type = savedInstanceState.getString("type");
		}
		// Order matters: loadData shows the dialog and its callback fills the views, and initView
		// creates both.
		initView();
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys written here are the ones onCreate reads when the activity is recreated.
		outState.putString("type", type);
		outState.putString("id", id);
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
		endTime = (TextView) findViewById(R.id.end_time);
		creatTime = (TextView) findViewById(R.id.creat_time);
		count = (TextView) findViewById(R.id.count);
		total = (TextView) findViewById(R.id.total);
		order_num = (TextView) findViewById(R.id.order_num);
		code = (TextView) findViewById(R.id.code);
		dialog = new ProgressDialog(this);
		img = (RoundedImageView) findViewById(R.id.img);
		phone = (ImageView) findViewById(R.id.phone);

		// The phone icon is not wired here; it gets a listener in loadData only when the order has
		// a number.
		product_box.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Sends member id, login key, order id and shop type in an asynchronous POST; the dialog is
	 * cancelled as soon as any response arrives.
	 */
	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.store.example:7084/index.php?r=mobileuser/orderdetail";
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		params.put("order_id", id);
		params.put("shoptype", type);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				// Non-200 responses only show a failure toast. For 200, the JSON must contain
				// status and data objects, and fields are filled only when the status code equals
				// the string 0; a parse error is printed and the screen stays blank.
				if (data.getCode() == 200) {
					String json = data.getJson();
					JSONObject json_obj;
					JSONObject status_obj;
					JSONObject data_obj;
					try {
						json_obj = new JSONObject(json);
						status_obj = json_obj.getJSONObject("status");
						data_obj = json_obj.getJSONObject("data");
						if (status_obj.optString("code", "").equals("0")) {
							JSONObject obj = data_obj
									.getJSONObject("orderdetail");
							// The relative imgsource path is joined to a fixed image host; a
							// missing path yields the bare host.
							imageLoader.displayImage("http://shop.store.example:7082"
									+ obj.optString("imgsource", ""), img,
									options, animateFirstListener);
							name.setText(obj.optString("productname"));
							des.setText(obj.optString("productintro"));
							// amounts arrive in cents
							double product_price = Double.parseDouble(obj
									.optString("price"));
							// The price is divided by 100 and shown with two decimals: 9900
							// becomes ￥99.00.
							price.setText("￥"
									+ String.format("%.2f", product_price / 100));
							final String phone_num = obj
									.optString("phone", "");
							// With an empty phone field no listener is set, so tapping the icon
							// does nothing.
							if (!phone_num.equals("")) {
								phone.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// ACTION_CALL dials phone_num straight away rather than
										// just showing it in the dialer.
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:" + phone_num));
										startActivity(phoneIntent);

									}
								});
							}
							code.setText(obj.optString("checkoutcode"));
							store_name.setText(obj.optString("shopname"));
							addr.setText(obj.optString("addr"));
							endTime.setText("有效期至："
									+ obj.optString("expiredate"));
							creatTime.setText(obj.optString("starttime"));
							order_num.setText(obj.optString("order_id"));
							count.setText(obj.optString("productcount"));
							// totalfee is also in cents: 15050 shows as ￥150.50.
							double total_price = Double.parseDouble(obj
									.optString("totalfee"));
							total.setText("￥"
									+ String.format("%.2f", total_price / 100));

							// The first non-null id in the order farm, hotel, food, sight decides
							// the product; with none, product_type stays empty and the product box
							// opens nothing.
							if (!obj.isNull("farmresort_id")) {
								product_type = "farm";
								product_id = obj.optString("farmresort_id");
							} else if (!obj.isNull("inn_id")) {
								product_type = "hotel";
								product_id = obj.optString("inn_id");
							} else if (!obj.isNull("rest_id")) {
								product_type = "food";
								product_id = obj.optString("rest_id");
							} else if (!obj.isNull("sight_id")) {
								product_type = "sight";
								product_id = obj.optString("sight_id");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(OrderDetailUsedActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each matching branch replaces this placeholder intent; with no matching branch it is
		// never started.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		// The product box picks a detail activity from product_type, passes product_id as the id
		// extra, and then applies the slide-right transition.
		case R.id.product_box:
			if (product_type.equals("hotel")) {
				intent = new Intent(this, HotelDetailActivity.class);
				intent.putExtra("id", product_id);
				IntentUtils.getInstance().startActivity(this, intent);
			} else if (product_type.equals("food")) {
				intent = new Intent(this, FoodDetailActivity.class);
				intent.putExtra("id", product_id);
				IntentUtils.getInstance().startActivity(this, intent);
			} else if (product_type.equals("sight")) {
				intent = new Intent(this, SightDetailActivity.class);
				intent.putExtra("id", product_id);
				IntentUtils.getInstance().startActivity(this, intent);
			} else if (product_type.equals("farm")) {
				intent = new Intent(this, FarmDetailActivity.class);
				intent.putExtra("id", product_id);
				IntentUtils.getInstance().startActivity(this, intent);
			}
			overridePendingTransition(R.anim.activity_slide_right_in,
					R.anim.activity_slide_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same left-slide animation as the back image; other keys
		// fall through to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
