/*
 * Shows the detail screen for one scenic spot: a header image pager, a weather line, an
 * introduction, bookable products, related guides and recent comments, all filled from one POST
 * keyed by the sight id. onCreate resolves the id, caches the weather code table on the
 * application object, wires the views in initView and then calls loadData, whose callback fills
 * each section. onResume and onActivityResult run loadData again when asked. Sharing first fetches
 * share metadata, then a share button downloads a 150x150 thumbnail on a worker thread and posts
 * it to handler, whose arg1 code picks the target. collect toggles the favorite and keeps the
 * application's collected-sight set and the collect icon in step with the server reply.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.GuideDetailCommentListAdapter;
import com.telvarex.adapter.ImageViewPagerAdapter;
import com.telvarex.adapter.OtherGuideAdapter;
import com.telvarex.adapter.StoreFarmDetailProductListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.bean.OtherGuideBean;
import com.telvarex.bean.SightProductBean;
import com.telvarex.bean.StoreFarmDetailProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.ParseWeatherXml;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.custom.MyViewPager2;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.util.Getdp2px;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.GuideFeedBackActivity;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RouteActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景区详情
 */
public class SightDetailActivity extends SlidingActivity implements
		OnClickListener {
	private ImageView back;
	private TextView title;

	private MyViewPager2 image_viewpager; // 幻灯片
	private ImageViewPagerAdapter viewPagerAdapter;
	private ImageView collect;
	private ImageView share;
	private TextView img_count;
	/**
	 * Holds one ImageView per header image; initHeadImage clears and refills it, and
	 * ImagePageChangeListener reads its size for the page counter.
	 */
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>(); // 幻灯片图片数组
	private TextView sight_name;
	private TextView weather;
	private TextView sight_intro;
	private TextView comment_count;
	private TextView do_comment;
	private TextView empty_comment;
	private RelativeLayout to_comment_list;
	private MyListView product_list;
	private ArrayList<StoreFarmDetailProductBean> productDataList;
	private StoreFarmDetailProductListAdapter productListAdapter;
	private MyListView guide_list;
	private RelativeLayout other_guide;
	private ArrayList<OtherGuideBean> guideData;
	private OtherGuideAdapter guideAdapter;
	private ImageView comment;
	/**
	 * Sight id sent as "sight_id" with every request and passed to the comment, feedback and
	 * comment-list screens.
	 */
	private String id;
	/**
	 * Host prefix joined to each relative image path in initHeadImage and handed to the zoom
	 * screen so it can build the same addresses.
	 */
	private String img_url;

	private MyListView comment_list; // 评论
	private GuideDetailCommentListAdapter listAdapter;
	private ArrayList<GuideDetailCommentBean> dataList;

	private ParseWeatherXml weather_data; // 天气数据解析
	private MyApplication myApplication; // 单例模式

	private Getdp2px dp2px;
	private RelativeLayout collect_box;
	private RelativeLayout nav; // 导航
	/**
	 * Set when a comment row is tapped and read by the reply item of the popup, so it must be set
	 * before that popup can be shown.
	 */
	private GuideDetailCommentBean current_comment; // 当前评论对象
	private PopupWindow mPopupWindow; // 评论弹出层
	private PopupWindow sharePopupWindow;
	private View popupView;
	private View sharepopupView;
	private ListView lv;

	private ProgressDialog dialog;

	/**
	 * Shared loader singleton; options and animateFirstListener are reused for every header image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载器
	private DisplayImageOptions options = SystemHelper
			.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Both stay 0 until a reply carries a latitude; the nav click uses lat == 0 to mean no
	 * position and then does nothing.
	 */
	private double lat = 0; // 景区纬度
	private double lon = 0; // 景区经度
	/**
	 * Request code checked in onActivityResult; only a result with this code and RESULT_OK
	 * triggers a reload.
	 */
	private int RELOAD = 2;

	private FrameLayout overlay;
	private ImageView feedback; // 意见反馈

	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	/**
	 * Static, so each onCreate replaces the instance that handler cases 4 and 5 use for QQ and
	 * Qzone shares.
	 */
	public static Tencent mTencent;

	/**
	 * Passed as "req_type" to the Qzone share in handler case 5; only the value 6 leaves out
	 * "targetUrl".
	 */
	private int shareType = 1;
	private int mShareType = SHARE_CLIENT;
	/**
	 * Becomes true after the first HTTP 200 share-info reply, so later share taps open the popup
	 * without another request.
	 */
	private boolean isLoadShareInfo = false;
	/**
	 * These four are filled by loadShareInfo and read by the share buttons and handler; optString
	 * keeps them non-null.
	 */
	private String share_url = "";
	private String pic_url = "";
	private String textContent = "";
	private String description = "";

	/**
	 * Compared in handler case 2 with getWXAppSupportAPI(); a lower value gets the unsupported
	 * toast instead of a timeline share.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; // 判断是不是朋友圈
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_sight_detail);
		myApplication = (MyApplication) getApplicationContext();
		dp2px = new Getdp2px();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// A recreated activity takes the id it stored in onSaveInstanceState; a fresh start takes
		// the launching intent's "id" extra.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// One dialog is shared by loadData, loadShareInfo and collect; each shows it before
		// posting and cancels it first thing in its callback.
		dialog = new ProgressDialog(this);
		img_url = "http://shop.example:7082";

		// The weather code table is parsed only when the application object has none yet, then
		// kept for later screens; loadData calls size() on it, so this must run first.
		if (myApplication.weather_list == null) {
			weather_data = new ParseWeatherXml(this);
			myApplication.weather_list = weather_data.getData();
		}
		myApplication = (MyApplication) getApplicationContext();
		// initView must come before loadData, because the load callback writes into the views and
		// adapters initView creates.
		initView();
		loadData(); // 加载数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag lives on the application object; clearing it before reloading makes each raised
		// flag cause just one reload.
		if (myApplication.isReloadComment) {
			myApplication.isReloadComment = false;
			loadData();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the id lets onCreate find the same sight after the activity is recreated.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Looks up the views, wires the list clicks and builds the comment action popup; the adapters
	 * are created here but only attached to their lists in loadData.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);

		// 幻灯片
		image_viewpager = (MyViewPager2) findViewById(R.id.image_viewpager);

		back = (ImageView) findViewById(R.id.imageBack);
		collect = (ImageView) findViewById(R.id.collect_img);
		share = (ImageView) findViewById(R.id.share);
		nav = (RelativeLayout) findViewById(R.id.nav);
		collect_box = (RelativeLayout) findViewById(R.id.collect_box);

		img_count = (TextView) findViewById(R.id.img_count);
		sight_name = (TextView) findViewById(R.id.sight_name);
		weather = (TextView) findViewById(R.id.weather);
		sight_intro = (TextView) findViewById(R.id.sight_intro);
		comment_count = (TextView) findViewById(R.id.comment_count);
		do_comment = (TextView) findViewById(R.id.do_comment);
		empty_comment = (TextView) findViewById(R.id.empty_comment);
		to_comment_list = (RelativeLayout) findViewById(R.id.to_comment_list);
		product_list = (MyListView) findViewById(R.id.product_list);
		product_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A product row opens PayActivity with a SightProductBean built from the row's
				// bean, an empty string in the fifth argument, and product_type "sight".
				StoreFarmDetailProductBean bean = (StoreFarmDetailProductBean) product_list
						.getItemAtPosition(position);
				Intent intent = new Intent(SightDetailActivity.this,
						PayActivity.class);
				intent.putExtra("pay_info", new SightProductBean(bean.getId(), bean.getShop_id(),
						bean.getProduct_name(), bean.getPrice(), "", bean.getImgs(), bean.getIntro()));
				intent.putExtra("product_type", "sight");
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}

		});

		other_guide = (RelativeLayout) findViewById(R.id.other_guide);
		guide_list = (MyListView) findViewById(R.id.guide_list);
		guide_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A guide row opens GuideDetailActivity with that guide's id.
				OtherGuideBean bean = (OtherGuideBean) guide_list
						.getItemAtPosition(position);
				Intent intent = new Intent(SightDetailActivity.this,
						GuideDetailActivity.class);
				intent.putExtra("id", bean.getId());
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}
		});

		// 评论
		comment = (ImageView) findViewById(R.id.comment);
		comment_list = (MyListView) findViewById(R.id.list);
		comment_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the tapped comment so the reply item can read its id and author after
				// the popup closes, then shows the popup and the dimming overlay.
				current_comment = (GuideDetailCommentBean) comment_list
						.getItemAtPosition(position);
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0); // 显示弹出层
				overlay.setVisibility(View.VISIBLE);
			}
		});
		// The overlay is looked up after the listener above is set; that works because the
		// listener only touches it when a row is tapped.
		overlay = (FrameLayout) findViewById(R.id.overlay);

		/*********** 弹出层 *************/
		popupView = View.inflate(this, R.layout.photo_select, null);
		// The last argument makes the popup focusable, so it takes touches and key events while
		// shown.
		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		// An empty background drawable is set so that, with outside touch enabled, a tap outside
		// the popup dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);

		lv = (ListView) popupView.findViewById(R.id.listview);

		// Hides the overlay however the popup closes: item tap, outside tap or back key.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});

		// Two menu rows, reply and cancel; the click handler below picks the action by comparing
		// this same text, so both places must stay equal.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is dismissed before acting, and its dismiss listener hides the
				// overlay.
				mPopupWindow.dismiss();
				if (((HashMap<String, Object>) parent
						.getItemAtPosition(position)).get("itemText")
						.toString().equals("回复")) {
					// A reply needs a login key; without one the user is sent to LoginActivity
					// instead.
					if (myApplication.getLoginKey().equals("")
							|| myApplication.getLoginKey() == null) {
						Intent intent = new Intent(SightDetailActivity.this,
								LoginActivity.class);
						IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
					} else {
						// The sight id is written as SightDetailActivity.this.id because inside
						// this callback the plain name id is the long row-id parameter.
						Intent intent = new Intent(SightDetailActivity.this,
								StoreWriteCommentActivity.class);
						intent.putExtra("id", SightDetailActivity.this.id);
						intent.putExtra("type", "re_comment");
						intent.putExtra("comment_id",
								current_comment.getId());
						intent.putExtra("re_name",
								current_comment.getUser_name());
						intent.putExtra("url",
								"http://info.example:7084/index.php?r=sightcomment/sightcommentwrite");
						intent.putExtra("comment_type", "sight");
						IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
					}
				} else {
					// Cancel only hides the overlay, which the dismiss listener has also done
					// already.
					overlay.setVisibility(View.GONE);
				}
			}
		});

		// 评论 adapter
		listAdapter = new GuideDetailCommentListAdapter(this);
		// The product list is created once here and cleared in each loadData, so the adapter is
		// handed the same list object on every load.
		productDataList = new ArrayList<StoreFarmDetailProductBean>();
		productListAdapter = new StoreFarmDetailProductListAdapter(this);

		// 事件监听
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		collect_box.setOnClickListener(this);
		do_comment.setOnClickListener(this);
		nav.setOnClickListener(this);
	}
	
	/**
	 * Builds a new share popup on each call, wires the four targets and the feedback icon, then
	 * shows it over a half-transparent overlay. It must run after loadShareInfo has filled
	 * pic_url, share_url, textContent and description.
	 */
	@SuppressWarnings("deprecation")
	public void showShareView(){
		sharepopupView = getLayoutInflater().inflate(R.layout.share_view,null);
		sharePopupWindow = new PopupWindow(sharepopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		sharePopupWindow.setTouchable(true);
		sharePopupWindow.setOutsideTouchable(true);

		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		sharePopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		sharePopupWindow.getContentView().setFocusableInTouchMode(true);
		sharePopupWindow.getContentView().setFocusable(true);
		
		RelativeLayout wx = (RelativeLayout) sharepopupView.findViewById(R.id.wx);
		RelativeLayout wxpy = (RelativeLayout) sharepopupView.findViewById(R.id.wxpy);
		RelativeLayout qq = (RelativeLayout) sharepopupView.findViewById(R.id.qq);
		RelativeLayout qqzone = (RelativeLayout) sharepopupView.findViewById(R.id.qzone);
		feedback = (ImageView) sharepopupView.findViewById(R.id.feed_back);
		
		// Each target does the same steps: close the popup, download pic_url on a worker thread
		// because Android forbids network calls on the main thread, scale it to 150x150, recycle
		// the full image and post the thumbnail to handler with a target code in arg1; this one
		// uses 1.
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					public void run() {
						try {
							Bitmap bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 1;
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		
		// Same flow with code 2, which handler sends to the timeline scene.
		wxpy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					public void run() {
						try {
							Bitmap bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 2;
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		
		// Same flow with code 4, the QQ share in handler.
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					public void run() {
						try {
							Bitmap bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 4;
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		
		// Same flow with code 5, the Qzone share in handler.
		qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					public void run() {
						try {
							Bitmap bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 5;
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		
		// The feedback icon is handled by the feed_back case of onClick.
		feedback.setOnClickListener(this);

		sharePopupWindow.showAtLocation(sharepopupView, Gravity.BOTTOM, 0, 0); // 显示弹出层
		overlay.setVisibility(View.VISIBLE);
		// Half alpha dims the page behind the share popup.
		overlay.setAlpha((float) 0.5);
		// The dismiss listener is set after showing, so the overlay is hidden however the popup
		// closes.
		sharePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Requests share metadata only until one HTTP 200 reply arrives; after that the stored fields
	 * are reused and the popup opens directly. The popup opens only when the status code is "0",
	 * and the server's status_des text is shown as a toast in either case.
	 */
	private void loadShareInfo(){
		if (isLoadShareInfo){
			showShareView();
		}else{
		    dialog.setMessage("加载中...");
		    dialog.show();
			String url = "http://info.example:7084/index.php?r=share/sight";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sight_id", id);

			RemoteDataHandler.asyncPostDataString(url, params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.cancel();
							// A reply other than HTTP 200 only closes the dialog; the flag stays
							// false, so the next tap asks again.
							if (data.getCode() == 200) {
								String json = data.getJson();
								isLoadShareInfo = true;
								try {
									JSONObject jsonObj = new JSONObject(json);
									JSONObject obj1 = jsonObj.getJSONObject("status");
									if (obj1.getString("code").equals("0")) {
										JSONObject obj = jsonObj.getJSONObject("data");	
										// optString gives "" for a missing key, so the share
										// fields are never null even on a partial reply.
										pic_url = obj.optString("thumbnail");
										share_url = obj.optString("url");
										textContent =obj.optString("title");
										description = obj.optString("subtitle");                                               
										showShareView();
									}
									Toast.makeText(SightDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
		
	}
	

	// 加载数据
	private void loadData() {
		// Posts the sight id and fills each section from one reply: header images, title, collect
		// icon, coordinates, weather line, products, introduction, guides and comments. It runs
		// again from onResume and onActivityResult, so the header, product and comment lists are
		// cleared or replaced on each load.
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.example:7084/index.php?r=book/sight";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sight_id", id);

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject json_obj = new JSONObject(json);
								JSONObject status_obj = json_obj
										.getJSONObject("status");
								JSONObject data_obj = json_obj
										.getJSONObject("data");

								// Only status code "0" updates the screen; any other code leaves
								// the views as they were and shows no message.
								if (status_obj.getString("code")
										.equals("0")) {
									JSONObject obj = data_obj
											.getJSONObject("sight");
									// The header pager is built only when imgsource is non-empty.
									if (!obj.optString("imgsource", "")
											.equals("")) {
										initHeadImage(obj
												.getString("imgsource"));
									}

									title.setText(obj.getString("sightname"));
									// The collect icon follows the application's collected-sight
									// set, which collect updates after each successful toggle.
									if (myApplication.getCollectSight().contains(
											id)) {
										collect.setBackgroundResource(R.drawable.sight_collect_on);
									} else {
										collect.setBackgroundResource(R.drawable.sight_collect_off);
									}

									// When latitude is empty, lat and lon keep their previous
									// values, 0 on a first load, and the nav click then does
									// nothing.
									if (!obj.optString("latitude", "").equals(
											"")) {
										lat = Double.parseDouble(obj.optString(
												"latitude", "0"));
										lon = Double.parseDouble(obj.optString(
												"longitude", "0"));
									}

									String nightweather = "";
									String dayweather = "";
									JSONObject weatherObj = data_obj
											.getJSONObject("weather");
									int weather_list_size = myApplication.weather_list
											.size();
									// An empty dayweather skips the whole weather block, so the
									// weather view keeps its layout text.
									if (!weatherObj.optString("dayweather", "")
											.equals("")) {
										// Checks every entry of the code table and turns the day
										// and night codes into text through each entry's "id" and
										// "val"; a later matching entry overwrites an earlier one,
										// and a code with no match leaves "".
										for (int ii = 0; ii < weather_list_size; ii++) {
											if (myApplication.weather_list
													.get(ii)
													.get("id")
													.equals(weatherObj
															.getString("dayweather"))) {
												dayweather = myApplication.weather_list
														.get(ii).get("val");
											}
											if (myApplication.weather_list
													.get(ii)
													.get("id")
													.equals(weatherObj
															.getString("nightweather"))) {
												nightweather = myApplication.weather_list
														.get(ii).get("val");
											}
										}

										// Reads the system 12/24-hour setting; a null value falls
										// through to the 12-hour branch.
										ContentResolver cv = getBaseContext()
												.getContentResolver();
										String strTimeFormat = android.provider.Settings.System
												.getString(cv,
														Settings.System.TIME_12_24);
										int isDay = 1; // 是否是白天
										SimpleDateFormat sdf = new SimpleDateFormat(
												"HH");

										// The "HH" pattern always yields 0 to 23, whatever the
										// system setting says.
										int current_h = Integer
												.parseInt(sdf.format(new Date()));
										// With the 24-hour setting, night is before 7 or after 18,
										// so hour 20 gives isDay 0 and hour 18 still counts as
										// day. Otherwise a morning hour below 7 is night, and in
										// the afternoon Calendar.HOUR above 7 is night, so 8 PM
										// (HOUR 8) is night and 7 PM (HOUR 7) is day.
										if (strTimeFormat != null
												&& strTimeFormat.equals("24")) {
											if (current_h < 7
													|| current_h > 18) {
												isDay = 0;
											}
										} else {
											Calendar c = Calendar.getInstance();
											if (c.get(Calendar.AM_PM) == 0) {
												if (current_h < 7) {
													isDay = 0;
												}
											} else {
												if (c.get(Calendar.HOUR) > 7) {
													isDay = 0;
												}
											}
										}

										// Both branches show night temperature then day
										// temperature; for nighttemp 12 and daytemp 25 the text is
										// the weather word followed by "12℃ ~ 25℃".
										if (isDay == 1) {
											weather.setText(new StringBuilder(String.valueOf(dayweather)).append(" ")
											        .append(obj.optString("nighttemp")).append("℃ ~ ").append(obj.optString("daytemp"))
											        .append("℃").toString());
										} else {
											weather.setText(new StringBuilder(String.valueOf(nightweather)).append(" ")
											        .append(obj.optString("nighttemp")).append("℃ ~ ").append(obj.optString("daytemp"))
													.append("℃").toString());
										}
										
									}

									// 商品信息
									productDataList.clear();
									// Each product element becomes a StoreFarmDetailProductBean;
									// the local id shadows the sight id field only inside this
									// loop.
									JSONArray arr = new JSONArray(data_obj
											.optString("product", ""));
									int size = arr.length();
									for (int i = 0; i < size; i++) {
										JSONObject product_obj = arr
												.getJSONObject(i);
										String id = product_obj
												.optString("productsight_id");
										String product_name = product_obj
												.optString("productname");
										String price = product_obj
												.optString("price");
										String shop_id = product_obj
												.optString("shopsight_id");
										String intro = product_obj
												.optString("productintro");
										String imgs = product_obj
												.optString("imgs");
										StoreFarmDetailProductBean bean = new StoreFarmDetailProductBean(
												id, shop_id, product_name,
												price, intro, imgs);
										productDataList.add(bean);
									}
									// The adapter is attached before its data is set on every
									// load, so the list always shows the current productDataList.
									product_list
											.setAdapter(productListAdapter);
									productListAdapter
											.setData(productDataList);

									// 景区简介
									String s_intro = new StringBuilder(obj.optString("sightdescr"))
									        .append("\r\n")
									        .append(obj.optString("sightrecom"))
									        .toString();
									// The introduction is the description and the recommendation
									// joined by a CRLF line break.
									sight_intro.setText(s_intro);

									// The literal "[]" means no guides, and the whole guide
									// section is hidden; any other value is parsed into a fresh
									// adapter.
									if (!obj.optString("guides").equals("[]")) {
										guideData = OtherGuideBean
												.newInstanceList(obj
														.optString("guides"));
										guideAdapter = new OtherGuideAdapter(SightDetailActivity.this);
										guide_list.setAdapter(guideAdapter);
										guideAdapter.setData(guideData);
									} else {
										other_guide.setVisibility(View.GONE);
									}

									// 评论
									dataList = GuideDetailCommentBean
											.newInstanceList(data_obj
													.optString("comment"));
									// The count shows the number of comments in this reply, for
									// example "(3条评论)" for three.
									comment_count.setText("("
											+ dataList.size()
											+ "条评论)");
									comment_list
											.setAdapter(listAdapter);
									listAdapter.setData(dataList);

									// One to four comments show only the list; zero shows the
									// empty hint; five or more show the list plus the link to the
									// full list. Seven comments, for example, take the last
									// branch.
									if (dataList.size() < 5
											&& dataList.size() != 0) {
										comment_list
												.setVisibility(View.VISIBLE);
										empty_comment
												.setVisibility(View.GONE);
										to_comment_list
												.setVisibility(View.GONE);
									} else if (dataList.size() == 0
											|| dataList.isEmpty()) {
										comment_list
												.setVisibility(View.GONE);
										empty_comment
												.setVisibility(View.VISIBLE);
										to_comment_list
												.setVisibility(View.GONE);
									} else {
										comment_list
												.setVisibility(View.VISIBLE);
										empty_comment
												.setVisibility(View.GONE);
										to_comment_list
												.setVisibility(View.VISIBLE);
										// The link listener is attached only in this branch; the
										// id it sends is the sight id field, since the product
										// loop's local id is out of scope here.
										to_comment_list
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																SightDetailActivity.this,
																StoreCommentListActivity.class);
														intent.putExtra("id",
																id);
														intent.putExtra(
																"url",
																"http://info.example:7084/index.php?r=sightcomment/sightcommentlist");
														intent.putExtra(
																"comment_type",
																"sight");
														IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
													}
												});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 收藏
	private void collect() {
		// Without a login key the user goes to LoginActivity. Otherwise the sight is removed from
		// favorites if the application's collected set holds its id, and added if it does not.
		if (myApplication.getLoginKey().equals("")
				|| myApplication.getLoginKey() == null) {
			Intent intent = new Intent(SightDetailActivity.this,
					LoginActivity.class);
			IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
		} else {
			dialog.setMessage("加载中...");
			dialog.show();
			String url = null;
			int type = 0;
			// type 1 means remove and 0 means add; the callback uses it to decide how to update
			// the local set and the icon.
			if (myApplication.getCollectSight().contains(id)) {
				url = "http://info.example:7084/index.php?r=favorite/removefavoritesight";
				type = 1;
			} else {
				url = "http://info.example:7084/index.php?r=favorite/addfavoritesight";
				type = 0;
			}
			// The callback can only capture a final local, so the chosen type is copied here.
			final int type_tab = type;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("sight_id", id);

			RemoteDataHandler.asyncPostDataString(url, params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.cancel();
							if (data.getCode() == 200) {
								String json = data.getJson();
								try {
									JSONObject obj1 = new JSONObject(json)
											.getJSONObject("status");
									// The local set and the icon change only on status code "0",
									// so a failed request leaves both as they were; status_des is
									// shown as a toast either way.
									if (obj1.getString("code").equals("0")) {
										if (type_tab == 0) {
											myApplication.getCollectSight().add(
													id);
											collect.setImageResource(R.drawable.sight_collect_on);
										} else {
											myApplication.getCollectSight()
													.remove(id);
											collect.setImageResource(R.drawable.sight_collect_off);
										}
									}
									Toast.makeText(SightDetailActivity.this,
											obj1.getString("status_des"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Splits the comma-separated relative paths and builds one ImageView per path, each loaded
	 * asynchronously from img_url plus the path. For "a.jpg,b.jpg" this makes two pages and the
	 * counter "1/2". imageSource is cleared first, so a reload replaces the old images instead of
	 * adding to them.
	 */
	public void initHeadImage(String sightimg) {
		String[] image_data = sightimg.split(",");
		final int size = image_data.length;
		imageSource.clear();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(SightDetailActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each view is 150 px high inside its LinearLayout parameters; the pager height itself
			// is set to 200 dp below.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 150));
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);
			imageLoader.displayImage(img_url + image_data[i], imageView,
					options, animateFirstListener);
			imageSource.add(imageView);
			// The final copy of the index lets the click open the zoom screen on the tapped image;
			// the full path list, the index as a string and the host are passed along.
			final int position = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SightDetailActivity.this,
							ImageZoomPlayActivity.class);
					intent.putExtra("img", sightimg);
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("img_host_url", img_url);
					startActivity(intent);
					// Zero animations make the zoom screen appear without a transition.
					overridePendingTransition(0, 0);
				}
			});
		}

		// A new adapter is built on each call, so the pager shows only the images from the latest
		// load.
		viewPagerAdapter = new ImageViewPagerAdapter(
				SightDetailActivity.this);
		image_viewpager.setHeight(dp2px.dp2px(200, this));
		viewPagerAdapter.setImageSource(imageSource);
		image_viewpager.setAdapter(viewPagerAdapter);
		ImagePageChangeListener listener2 = new ImagePageChangeListener();
		image_viewpager.setOnPageChangeListener(listener2);
		// The counter starts at the first page; later pages are shown by ImagePageChangeListener.
		img_count.setText("1/" + imageSource.size());
	}

	// 幻灯片监听
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// ViewPager positions start at 0, so one is added for display: position 2 of 5 images
			// shows "3/5".
			position++;
			img_count.setText(position + "/" + imageSource.size());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request code RELOAD (2) with RESULT_OK; other results are ignored.
		if (requestCode == RELOAD && resultCode == RESULT_OK) {
			loadData(); // 加载数据
		}
	}
	

	 /**
	  * Compresses the bitmap to JPEG at quality 70 for a share thumbnail. With needRecycle true
	  * the bitmap is freed after compression, so the caller must not use it afterwards. The bytes
	  * are taken before the stream is closed, and a failed close is only printed.
	  */
	 public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
         ByteArrayOutputStream output = new ByteArrayOutputStream();        
         bmp.compress(Bitmap.CompressFormat.JPEG, 70, output);
         if (needRecycle) {
             bmp.recycle();
         }

         byte[] result = output.toByteArray();
         try {
             output.close();
         } catch (Exception e) {
             e.printStackTrace();
         }

         return result;
     }
	 
	 /**
	  * Gives the type followed by the current milliseconds, or only the digits when type is null,
	  * as a time-stamped tag for a share request.
	  */
	 private String buildTransaction(final String type) {
         return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
     }
	
	
	 /**
	  * Created on the main thread with the activity, so share SDK calls and toasts run there; arg1
	  * carries the target code set by the share buttons (1, 2, 4 or 5) and obj carries the
	  * thumbnail.
	  */
	 Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SightDetailActivity.this, "正在打开分享应用", Toast.LENGTH_SHORT).show();
			switch (msg.arg1) {
			// Session share: registers the app, wraps share_url in a webpage message with title,
			// description and the compressed thumbnail, and shows the unsupported toast if sendReq
			// returns false.
			case 1:
			    api = WXAPIFactory.createWXAPI(SightDetailActivity.this, "YOUR_WECHAT_APP_ID");
			    api.registerApp("YOUR_WECHAT_APP_ID");
			    WXWebpageObject webpage = new WXWebpageObject();
	            webpage.webpageUrl = share_url;
			    WXMediaMessage message = new WXMediaMessage(webpage);
			    message.title = textContent;
			    message.description = description;
			    message.thumbData = bmpToByteArray((Bitmap)msg.obj, true);
			    SendMessageToWX.Req req = new SendMessageToWX.Req();
			    req.transaction =buildTransaction("webpage");
			    req.message = message;
			    req.scene = SendMessageToWX.Req.WXSceneSession; // 本人好友
			    if (!api.sendReq(req)) {
                    Toast.makeText(SightDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
                }
				break;
			// Timeline share runs only when the reported support level reaches
			// TIMELINE_SUPPORTED_VERSION; otherwise the unsupported toast is shown.
			case 2:
				api = WXAPIFactory.createWXAPI(SightDetailActivity.this, "YOUR_WECHAT_APP_ID");
			    api.registerApp("YOUR_WECHAT_APP_ID"); 
	            if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
	                WXWebpageObject webpagePengYou = new WXWebpageObject();
	                webpagePengYou.webpageUrl = share_url;
	                WXMediaMessage msgPengYou = new WXMediaMessage(webpagePengYou);
	                msgPengYou.title =textContent;
	                msgPengYou.description = description;
	                msgPengYou.thumbData = bmpToByteArray((Bitmap)msg.obj, true);
	                SendMessageToWX.Req reqPengYou = new SendMessageToWX.Req();
	                reqPengYou.transaction =buildTransaction("webpage");
	                reqPengYou.message = msgPengYou;
	                reqPengYou.scene = SendMessageToWX.Req.WXSceneTimeline; // 本人朋友圈
	                api.sendReq(reqPengYou);
	            } else {
	                Toast.makeText(SightDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
	            }
				break;
			case 4:
				// QQ share, req_type 1, with title, summary, target link and pic_url as the image
				// address; the app name comes from resources.
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title",textContent);
				params.putString("summary", description);
				params.putString("targetUrl", share_url);
				params.putString("imageUrl", pic_url);
				params.putString("appName", getString(R.string.app_name));
				mTencent.shareToQQ(SightDetailActivity.this, params, listener);
				break;
			case 5:
				//分享到Qzone
		        final Bundle params2 = new Bundle();
		        // Qzone takes its image addresses as a list, here holding only pic_url.
		        params2.putInt("req_type", shareType);
		        params2.putString("title", textContent);
		        params2.putString("summary", description);
		        if (shareType != 6) {
		            params2.putString("targetUrl", share_url);
		        }
		        ArrayList<String> imageUrls = new ArrayList<String>();
		        imageUrls.add(pic_url);
			    params2.putStringArrayList("imageUrl", imageUrls);
			    mTencent.shareToQzone(SightDetailActivity.this, params2, listener);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Receives the result of both QQ and Qzone shares and reports error, completion or cancel as a
	 * toast.
	 */
	IUiListener listener = new IUiListener() {
		@Override
		public void onError(UiError error) {
            Toast.makeText(SightDetailActivity.this, "分享失败", 1000).show();
		}
		@Override
		public void onComplete(Object response) {
            Toast.makeText(SightDetailActivity.this, "分享成功", 1000).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(SightDetailActivity.this, "取消授权", 1000).show();
		}
	};

	// 点击事件
	@Override
	public void onClick(View v) {
		// Handles the page buttons and, through feed_back, the icon inside the share popup; both
		// reach here because each was given this listener.
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.share:
			loadShareInfo();
			break;
		// Writing a comment needs a login key; the write screen gets type "comment" with an empty
		// comment id and reply name, since this is not a reply.
		case R.id.do_comment:
			if (myApplication.getLoginKey().equals("")
					|| myApplication.getLoginKey() == null) {
				Intent intent = new Intent(SightDetailActivity.this,
						LoginActivity.class);
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			} else {
				Intent intent = new Intent(SightDetailActivity.this,
						StoreWriteCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "comment");
				intent.putExtra("comment_id", "");
				intent.putExtra(
						"url", "http://info.example:7084/index.php?r=sightcomment/sightcommentwrite");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", "sight");
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}
			break;
		case R.id.nav:
			// The route intent is always built, but it is started only when a latitude has been
			// loaded.
			Intent intent = new Intent(SightDetailActivity.this,
					RouteActivity.class);
			intent.putExtra("end_point_lat", lat);
			intent.putExtra("end_point_lon", lon);
			if (lat != 0) {
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_right_in,
						R.anim.activity_slide_right_out);
			}
			break;
		// Opens feedback with type "2" and the sight id.
		case R.id.feed_back:
			Intent intent2 = new Intent(SightDetailActivity.this,
					GuideFeedBackActivity.class);
			intent2.putExtra("id", id);
			intent2.putExtra("type", "2");
			IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent2);
			break;
		case R.id.collect_box:
			collect();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the left slide animation and returns without
		// calling super, matching the back image in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops share messages still queued for handler, so a thumbnail posted late does not start
		// a share from a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
}
