/*
 * Shows the detail screen for one sight. On creation it reads the sight id, posts it to a detail
 * endpoint, and fills a header image pager, a weather line, an intro, product, guide and comment
 * lists from the JSON reply. Row taps open purchase, guide or comment actions, and a bottom popup
 * menu lets the user reply to or delete a comment. Share buttons start a worker thread that builds
 * a 150x150 thumbnail and posts it to the main-thread handler, which sends a WeChat or QQ share
 * chosen by the message's arg1. Favouriting, commenting and replying first check the login key on
 * the shared application object and otherwise open the login screen.
 */
package com.dorsavik.highzou;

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
import android.util.TypedValue;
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
import com.telvarex.adapter.SightProductListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.bean.OtherGuideBean;
import com.telvarex.bean.SightProductBean;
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
import com.telvarex.store.PayActivity;
import com.telvarex.store.StoreWriteCommentActivity;
import com.telvarex.util.Getdp2px;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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

public class SightDetailActivity extends SlidingActivity implements OnClickListener{
	private TextView title;
	
	private MyViewPager2 image_viewpager;
	private ImageViewPagerAdapter viewPagerAdapter;
	/**
	 * Page views for the header pager, rebuilt by initHeadImage on each detail load; its size is
	 * the denominator shown in the image counter.
	 */
	private ArrayList<ImageView> imageSource;
	private ImageView back,share;
	private RelativeLayout nav,collect_box;
	private ImageView collect;
	private TextView img_count,weather,sight_intro;
	
	private TextView comment_count,do_comment,empty_comment;
	private RelativeLayout to_comment_list;
	
	private MyListView list,product_list,guide_list;
	private GuideDetailCommentListAdapter listAdapter;//评论列表的适配器
	/**
	 * Replaced on every detail load and shrunk in place when a comment is deleted; initComment
	 * reads its size to choose what the comment block shows.
	 */
	private ArrayList<GuideDetailCommentBean> dataList;//评论列表数据变量
	
	private ArrayList<SightProductBean> productDataList;//商品列表数据
	private SightProductListAdapter productListAdapter;//商品列表适配器
	
	private RelativeLayout other_guide;
	private ArrayList<OtherGuideBean> guideData;//其他攻略列表数据变量
	private OtherGuideAdapter guideAdapter;//其他列表适配器
	
	private ParseWeatherXml weather_data;
	private Getdp2px dp2px;
	/**
	 * Sight id from the launching intent or from saved state; it is sent with every request and
	 * written back in onSaveInstanceState so it survives re-creation.
	 */
	private String id;
	/**
	 * Both stay 0 until the detail reply supplies coordinates; the navigation button does nothing
	 * while lat is 0.
	 */
	private double lat = 0,lon = 0;
	private MyApplication myApplication;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private int RELOAD = 2;
	
	private PopupWindow mPopupWindow;
	private View popupView;
	private FrameLayout overlay;
	private ListView lv;
	/**
	 * The comment row tapped last; the popup's reply and delete actions both act on it.
	 */
	private GuideDetailCommentBean current_comment;
	
	private ProgressDialog dialog;
	
	
	//分享弹出框
	private PopupWindow sharePopupWindow;
	private View sharepopupView;
	
	private ImageView feedback;
	
	//微信分享参数
	private IWXAPI api;
	
	// IWXAPI 是第三方app和微信通信的openapi接口  
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;//支持朋友圈的版本 
    
	// a Tencent Api object, do the link between your activity and the
	// tencent api
	public static Tencent mTencent;
	
	public static final String KEY_SHARE_TYPE = "key_share_type";
	/**
	 * Passed as req_type to the Qzone share; only when it equals 6 is the target URL left out of
	 * that request.
	 */
	private int shareType = 1;
	private int mShareType = 1;
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	
	//分享地址信息
	private String share_url = "";
	/**
	 * Thumbnail address used for sharing; when it is empty the share threads fall back to the
	 * bundled logo. initHeadImage sets it to the first header image.
	 */
	private String pic_url = "";
	private String textContent = "";
	private String description = "";
	
	/**
	 * Once true, loadShareInfo opens the share popup without asking the server again.
	 */
	private boolean isLoadShareInfo = false;
	/**
	 * Order matters here: id must be known before share_url is built and before loadData posts it,
	 * and img_url must be set before the reply reaches initHeadImage. The weather code table is
	 * parsed once and cached on the application object, so later screens reuse it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_detail_view);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication =(MyApplication)SightDetailActivity.this.getApplicationContext();
		imageSource = new ArrayList<ImageView>();
		
		// Kept in a static field and replaced on every onCreate; the QQ and Qzone branches of the
		// handler share through it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		dp2px = new Getdp2px();
		
		// A re-created activity takes the id from the bundle written by onSaveInstanceState rather
		// than from the intent.
		if(savedInstanceState ==  null){
			id = getIntent().getStringExtra("id");
		}else{
			id = savedInstanceState.getString("id");
		}
		share_url = "http://m.sightapp.example/html/sight_detail.html?id="+id;
		dialog = new ProgressDialog(this);
		
		img_url = "http://info.sightapp.example:7081/";
		
		if(myApplication.weather_list == null){
			weather_data =  new ParseWeatherXml(this);
			myApplication.weather_list = weather_data.getData();
		}
		myApplication =(MyApplication)SightDetailActivity.this.getApplicationContext();
		
		initView();
		loadData();
	}
	/**
	 * When the shared application flag asks for fresh comments, the flag is cleared first and the
	 * whole detail is reloaded, which rebuilds the comment list and its count.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//去评论
		if(myApplication.isReloadComment){
			myApplication.isReloadComment = false;
			loadData();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Binds the views, wires row clicks for products, guides and comments, and builds the comment
	 * action popup once. The popup's SimpleAdapter is backed by hashMaps, which each comment tap
	 * refills before the popup is shown.
	 */
	private void initView() {
		back = (ImageView)findViewById(R.id.imageBack);
		title = (TextView)findViewById(R.id.title);
		image_viewpager = (MyViewPager2) findViewById(R.id.image_viewpager);
		back = (ImageView)findViewById(R.id.imageBack);
		share = (ImageView)findViewById(R.id.share);
		nav  = (RelativeLayout)findViewById(R.id.nav);
		
		collect_box  = (RelativeLayout)findViewById(R.id.collect_box);
		collect = (ImageView)findViewById(R.id.collect_img);
		
		img_count = (TextView)findViewById(R.id.img_count);
		
		weather = (TextView)findViewById(R.id.weather);
		sight_intro = (TextView)findViewById(R.id.sight_intro);
		
		other_guide = (RelativeLayout)findViewById(R.id.other_guide);
		guide_list = (MyListView) findViewById(R.id.guide_list);
		product_list = (MyListView) findViewById(R.id.product_list);
		
		product_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows hold SightProductBean objects, which are handed whole to the payment screen
				// with the product type marked as sight.
				SightProductBean bean = (SightProductBean) product_list.getItemAtPosition(position);
				Intent intent = new Intent(SightDetailActivity.this, PayActivity.class);
				intent.putExtra("pay_info", bean);
				intent.putExtra("product_type","sight");
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}
		});
		
		guide_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OtherGuideBean bean = (OtherGuideBean) guide_list.getItemAtPosition(position);
				Intent intent = new Intent(SightDetailActivity.this, GuideDetailActivity.class);
				intent.putExtra("id",bean.getId());
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}
		});
		
		
		comment_count = (TextView)findViewById(R.id.comment_count);
		do_comment = (TextView)findViewById(R.id.do_comment);
		to_comment_list = (RelativeLayout) findViewById(R.id.to_comment_list);
		empty_comment = (TextView) findViewById(R.id.empty_comment);
		overlay = (FrameLayout) findViewById(R.id.overlay);
		
		popupView = View.inflate(this, R.layout.photo_select, null);
		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		
		// Dismissal by any route, including an outside touch, hides the dimming overlay that was
		// shown with the popup.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
		final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
		final SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps,
				R.layout.phone_select_item, new String[] { "itemText" },
				new int[] { R.id.item_text });
		lv = (ListView) popupView.findViewById(R.id.listview);
		lv.setAdapter(simperAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mPopupWindow.dismiss();
				// The action is chosen by the row's label text, so these labels must match the
				// ones the comment click handler puts into hashMaps: 回复 replies, 删除 deletes, and
				// anything else (取消) just hides the overlay.
				String type = ((HashMap<String, Object>) arg0
						.getItemAtPosition(arg2)).get("itemText").toString();
				if (type.equals("回复")) {
					// Replying needs a login key. The reply screen receives the sight id, the
					// tapped comment's id and author name, and the write endpoint, with type
					// re_comment marking the request as a reply.
					if(!myApplication.getLoginKey().equals("") && myApplication.getLoginKey()!= null){
						Intent intent = new Intent(SightDetailActivity.this,WriteCommentActivity.class);
						intent.putExtra("id", id);//参数
						intent.putExtra("type","re_comment");//标识拟制	名称
						intent.putExtra("comment_id", current_comment.getId());
						intent.putExtra("re_name", current_comment.getUser_name());
						intent.putExtra("url","http://info.sightapp.example:7084/index.php?r=sightcomment/sightcommentwrite");
						intent.putExtra("comment_type", "sight");//评论数据的类型     1	商品	2	攻略	③	景点
						IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
					}else{
						Intent intent = new Intent(SightDetailActivity.this, LoginActivity.class);
						IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
					}
					
				} else if (type.equals("删除")) {
					delectComment();
				} else {
					overlay.setVisibility(View.GONE);
				}
			}
		});
		
		
		list = (MyListView)findViewById(R.id.list);
		
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The menu is rebuilt on each tap: hashMaps is cleared, refilled for the tapped
				// comment and the adapter notified, all before the popup shows.
				hashMaps.clear();
				String member_id = myApplication.getMemberID();
				current_comment = (GuideDetailCommentBean) list.getItemAtPosition(position);
				
				// Delete is offered only when a logged-in member (non-empty member id) wrote the
				// comment or is the user it replies to. For example, with member id 12, a comment
				// by user 12 gives delete, reply and cancel, while a comment by user 30 replying
				// to user 45 gives only reply and cancel.
				if(current_comment.getUser_id().equals(member_id) && !member_id.equals("")){//如果是本人的评论，只显示删除、回复、取消
					HashMap<String, Object> map0 = new HashMap<String, Object>();
					map0.put("itemText", "删除");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemText", "回复");
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map0);
					hashMaps.add(map);
					hashMaps.add(map2);
				}else if(current_comment.getRe_user_id().equals(member_id) && !member_id.equals("")){//如果被回复人是本人，只显示删除、回复、取消。
					HashMap<String, Object> map0 = new HashMap<String, Object>();
					map0.put("itemText", "删除");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemText", "回复");
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map0);
					hashMaps.add(map);
					hashMaps.add(map2);
					
				}else{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemText", "回复");
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map);
					hashMaps.add(map2);
				}
				simperAdapter.notifyDataSetChanged();
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				overlay.setVisibility(View.VISIBLE);
			}
		});
		
		// The product and comment adapters are created here but are attached to their lists only
		// when detail data arrives in loadData.
		productDataList = new ArrayList<SightProductBean>();
		productListAdapter = new SightProductListAdapter(this);
		
		listAdapter  = new GuideDetailCommentListAdapter(this);
		
		back.setOnClickListener(this);
		do_comment.setOnClickListener(this);
		collect_box.setOnClickListener(this);
		share.setOnClickListener(this);
		nav.setOnClickListener(this);
	}
	
	/**
	 * Inflates a new share popup on every call and wires its four share targets and the feedback
	 * button. It then shows the popup at the bottom over a half-transparent overlay.
	 */
	public void showShareView(){
		
		sharepopupView = getLayoutInflater().inflate(R.layout.share_view, null);
		
		sharePopupWindow = new PopupWindow(sharepopupView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		sharePopupWindow.setTouchable(true);
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		sharePopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		sharePopupWindow.getContentView().setFocusableInTouchMode(true);
		sharePopupWindow.getContentView().setFocusable(true);
		
		RelativeLayout wx = (RelativeLayout)sharepopupView.findViewById(R.id.wx);
		RelativeLayout wxpy = (RelativeLayout)sharepopupView.findViewById(R.id.wxpy);
		RelativeLayout qq = (RelativeLayout)sharepopupView.findViewById(R.id.qq);
		RelativeLayout qqzone = (RelativeLayout)sharepopupView.findViewById(R.id.qzone);
		
		feedback = (ImageView) sharepopupView.findViewById(R.id.feed_back);
		
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				// Decoding the thumbnail may use the network, so it runs off the main thread. The
				// result is a 150x150 scaled copy, the source bitmap is recycled, and the handler
				// receives the copy with arg1 1 for a chat share. A malformed URL or an I/O
				// failure is only logged, and no share happens.
				new Thread(){
					@Override
					public void run() {
						try {
							Bitmap thumbBmp;
							Bitmap bmp;
							if(pic_url.equals("")){
								bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}else{
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}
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
					}
				}.start();
			}
		});
		// Same thumbnail path as the chat button, but arg1 2 makes the handler send to the
		// timeline scene.
		wxpy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					@Override
					public void run() {
						try {
							Bitmap thumbBmp;
							Bitmap bmp;
							if(pic_url.equals("")){
								bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}else{
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}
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
					}
				}.start();
			}
		});
		
		// arg1 4 routes to the QQ share, where the handler sends pic_url as the image rather than
		// the decoded thumbnail.
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					@Override
					public void run() {
						try {
							Bitmap thumbBmp;
							Bitmap bmp;
							if(pic_url.equals("")){
								bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}else{
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}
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
					}
				}.start();
				
			}
		});
		// arg1 5 routes to the Qzone share, which also passes pic_url, as a one-item list.
		qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread(){
					@Override
					public void run() {
						try {
							Bitmap thumbBmp;
							Bitmap bmp;
							if(pic_url.equals("")){
								bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}else{
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							}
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
					}
				}.start();
			}
		});
		// The feedback button is handled by this activity's onClick under the feed_back id.
		feedback.setOnClickListener(this);
		sharePopupWindow.showAtLocation(sharepopupView, Gravity.BOTTOM, 0, 0);
		overlay.setVisibility(View.VISIBLE);
		overlay.setAlpha((float) 0.5);
		
		
		// Any later dismissal, including the share buttons' own dismiss calls, hides the overlay
		// again.
		sharePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 获取分享地址、描述、标题、缩略图地址
	 */
	private void loadShareInfo(){

		// When share data has already been fetched, the popup opens at once. Otherwise the share
		// endpoint is asked for a thumbnail, URL, title and subtitle, and the popup opens only
		// when the reply's status code is 0.
		if(isLoadShareInfo == true){
			showShareView();
		}else{
		
			dialog.setMessage("加载中...");
			dialog.show();
			
			String url = "http://info.sightapp.example:7084/index.php?r=share/sight";
			HashMap<String, String>params = new HashMap<String,String>();
			params.put("sight_id",id);
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(final ResponseData data){
					dialog.cancel();
					if(data.getCode() == 200){
						String json = data.getJson();
						// Set on any HTTP 200, before the status code in the body is checked.
						isLoadShareInfo = true;
						try {
							JSONObject jsonObj = new JSONObject(json);
							JSONObject obj1 = jsonObj.getJSONObject("status");
							if(obj1.getString("code").equals("0")){
								JSONObject obj = jsonObj.getJSONObject("data");
								// optString yields an empty string for a missing field, and an
								// empty thumbnail makes the share threads use the bundled logo.
								pic_url = obj.optString("thumbnail");
								share_url = obj.optString("url");
								textContent = obj.optString("title");
								description = obj.optString("subtitle");
								showShareView();
							}else{
								Toast.makeText(SightDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
		}
	}
	
	
	
	
	/**
	 * 删除评论
	 */
	private void delectComment(){
		
		// Asks the server to remove current_comment for the logged-in member. On status code 0 the
		// same object is removed from dataList, the list is refreshed, and initComment redoes the
		// count and visibility. Other codes show the server's status text.
		dialog.setMessage("加载中...");
		dialog.show();
		
		String url = "http://info.sightapp.example:7084/index.php?r=sightcomment/sightcommentremove";
		HashMap<String, String>params = new HashMap<String,String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("comment_id", current_comment.getId());
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(final ResponseData data){
				dialog.cancel();
				if(data.getCode() == 200){
					String json = data.getJson();
					JSONObject obj1;
					try {
						obj1 = new JSONObject(json).getJSONObject("status");
						if(obj1.getString("code").equals("0")){
							Toast.makeText(SightDetailActivity.this, "删除评论成功", Toast.LENGTH_SHORT).show();
							dataList.remove(current_comment);
							listAdapter.notifyDataSetChanged();
							initComment();
						}else{
							Toast.makeText(SightDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
	}
	
	
	/**
	 * Posts the sight id to the detail endpoint. On HTTP 200 with status code 0 and a non-empty
	 * data array, it fills every section from the first element. A JSON error while filling skips
	 * every step after it, but the progress dialog is already closed by then.
	 */
	private void loadData(){
		dialog.setMessage("加载中...");
		dialog.show();
		
		String url = "http://info.sightapp.example:7084/index.php?r=sight/sightbyid";//景点详情接口
		HashMap<String, String>params = new HashMap<String,String>();
		params.put("sightid", id);
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(final ResponseData data){
				dialog.cancel();
				if(data.getCode() == 200){
					String json = data.getJson();
					JSONObject json_obj;
					try {
						json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						if(status_obj.getString("code").equals("0")){
							//获取景点列表
							JSONArray data_arr =json_obj.getJSONArray("data");
							if(data_arr.length() > 0){
								JSONObject obj = data_arr.getJSONObject(0);
								initHeadImage(obj.getString("sightimg"));
								title.setText(obj.getString("sightname"));
								// Missing coordinates parse as 0, which keeps the navigation
								// button inactive.
								lat = Double.parseDouble(obj.optString("latitude", "0"));
								lon = Double.parseDouble(obj.optString("longitude", "0"));
								//收藏是否选中
								if(myApplication.getCollectSight().contains(id)){
									collect.setBackgroundResource(R.drawable.sight_collect_on);
								}else{
									collect.setBackgroundResource(R.drawable.sight_collect_off);
								}
								
								// Title and description are set here, so a share uses the sight's
								// own text unless loadShareInfo replaces it.
								textContent = obj.optString("sightname");
								description = obj.optString("sightdescr");
								
								String nightweather = "";
								String dayweather = "";
								// Maps the reply's day and night weather codes to display text
								// through the cached table of id/val pairs. With no match the text
								// stays empty, and if an id repeats, the last match wins.
								int weather_list_size = myApplication.weather_list.size();
								for(int ii = 0;ii<weather_list_size;ii++){
									if(myApplication.weather_list.get(ii).get("id").equals(obj.getString("dayweather"))){
										dayweather = myApplication.weather_list.get(ii).get("val");
									}
									if(myApplication.weather_list.get(ii).get("id").equals(obj.getString("nightweather"))){
										nightweather = myApplication.weather_list.get(ii).get("val");
									}
								} 
								//每日天气
								ContentResolver cv = SightDetailActivity.this.getBaseContext().getContentResolver();  
								String strTimeFormat = Settings.System.getString(cv,  
								      Settings.System.TIME_12_24);  
								// In 24-hour mode, day runs from 07:00 to 18:59; at 19:30
								// current_h is 19, which is above 18, so the night text is used.
								// In any other mode, including a null setting, morning counts as
								// night before 7 and afternoon counts as night once the 12-hour
								// hour exceeds 7. So 19:30 (hour 7 PM) still shows the day text,
								// while 20:00 shows night.
								boolean isDay = true;
								SimpleDateFormat sdf = new SimpleDateFormat("HH");
								int current_h = Integer.parseInt(sdf.format(new Date()));
								//strTimeFormat 有可能是null 
								if(strTimeFormat != null && strTimeFormat.equals("24")){
									if(current_h < 7 || current_h > 18){
										isDay = false; 
									}
								}else{
									Calendar c = Calendar.getInstance();
									if(c.get(Calendar.AM_PM) == 0){
										if(current_h < 7){
											isDay = false;
										}
									}else{
										if(c.get(Calendar.HOUR) > 7){
											isDay = false;
										}
									}
								}
								if(isDay == true){
									// Both branches show the same range, night temperature to day
									// temperature; only the weather text differs.
									weather.setText(dayweather+" "+obj.optString("nighttemp")+"℃ ~ "+obj.optString("daytemp")+"℃");
								}else{
									weather.setText(nightweather+" "+obj.optString("nighttemp")+"℃ ~ "+obj.optString("daytemp")+"℃");
								}
								
								//简介  
								String s_intro = obj.optString("sightdescr")+"\r\n"+obj.optString("sightrecom");
								sight_intro.setText(s_intro);
								
								productDataList.clear();
								// If the throwaway parse throws, building and attaching the
								// product list are both skipped.
								try {
									// throws when the products field is not a JSON array
									new JSONArray(obj.optString("products",""));
									productDataList = SightProductBean.newInstanceList(obj.optString("products",""));
									product_list.setAdapter(productListAdapter);
									productListAdapter.setData(productDataList);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								//攻略列表
								
								if(!obj.optString("guides").equals("[]")){
									guideData = OtherGuideBean.newInstanceList(obj.optString("guides"));
									guideAdapter = new OtherGuideAdapter(SightDetailActivity.this);
									guide_list.setAdapter(guideAdapter);
									guideAdapter.setData(guideData);
								}else{
									other_guide.setVisibility(View.GONE);
								}
								
								//评论列表
								dataList = GuideDetailCommentBean.newInstanceList(obj.optString("comment"));
								list.setAdapter(listAdapter);
								listAdapter.setData(dataList);
								
								initComment();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	
	/**
	 * Sets the count text, then picks the layout from dataList's size. With 0 comments the empty
	 * notice shows; with 1 to 4 only the list shows; with 5 or more a link to the full comment
	 * screen also shows, so 7 comments give the list plus the link.
	 */
	private void initComment(){
		comment_count.setText("("+dataList.size()+")条评论)");
		if(dataList.size() < 5 && dataList.size() != 0){
			empty_comment.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.GONE);
		}else if(dataList.size() == 0 || dataList.isEmpty()){
			empty_comment.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			to_comment_list.setVisibility(View.GONE);
		}else{
			empty_comment.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.VISIBLE);
			// The listener is attached only in the 5-or-more case; in the other cases the link is
			// hidden.
			to_comment_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SightDetailActivity.this, GuideDetailCommentListActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("url","http://info.sightapp.example:7084/index.php?r=sightcomment/sightcommentlist");
					intent.putExtra("comment_type", "sight");
					IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
				}
			});
		}
	}
	
	
	/**
	 * 收藏或取消收藏景点，未登录时跳转到登录页
	 */
	private void collect(){
		// Whether this call adds or removes the favourite is decided from the cached set before
		// the request, and a final copy carries that choice into the callback. The cached set and
		// the icon change only when the server answers with status code 0, while the server's
		// status text is shown either way.
		if(!myApplication.getLoginKey().equals("") && myApplication.getLoginKey()!= null){
			dialog.setMessage("加载中...");
			dialog.show();
			String url = "";
			int type = 0;//0添加收藏1删除收藏
			if(myApplication.getCollectSight().contains(id)){
				url = "http://info.sightapp.example:7084/index.php?r=favorite/removefavoritesight";
				type = 1;
			}else{
				url = "http://info.sightapp.example:7084/index.php?r=favorite/addfavoritesight";
				type = 0;
			}
			final int type_tab = type;//先判断是添加收藏 还是 取消收藏操作
			
			HashMap<String, String>params = new HashMap<String,String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("sight_id", id);
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(final ResponseData data){
					dialog.cancel();
					if(data.getCode() == 200){
						String json = data.getJson();
						JSONObject obj1;
						try {
							obj1 = new JSONObject(json).getJSONObject("status");
							if(obj1.getString("code").equals("0")){
								if(type_tab == 0){
									myApplication.getCollectSight().add(id);
									collect.setBackgroundResource(R.drawable.sight_collect_on);
								}else{
									myApplication.getCollectSight().remove(id);
									collect.setBackgroundResource(R.drawable.sight_collect_off);
								}
							}
							Toast.makeText(SightDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			IntentUtils.getInstance().startActivity(this, intent);
		}
	}
	
	/**
	 * Host prefix joined to each header image name; it is set in onCreate before any detail reply
	 * and is passed on to the zoom screen.
	 */
	private String img_url;
	/**
	 * Splits the comma-separated image names into one pager page each; for example, a.jpg,b.jpg
	 * gives two pages and the counter 1/2. The length check covers input such as a lone comma,
	 * which splits into no elements and leaves pic_url unchanged.
	 */
	public void initHeadImage(final String sightimg){
		String[] image_data = sightimg.split(",");
		int size = image_data.length;
		int h = dp2px(150);
		if(image_data.length > 0){
			pic_url = img_url+image_data[0];
		}
		
		imageSource.clear();
		for(int i = 0;i<size;i++){
			// Each page keeps its own index, so tapping it opens the zoom screen on that image,
			// with the full name list and the host sent along.
			final int position = i;
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,h));
			
			imageLoader.displayImage(img_url+image_data[i], imageView, options, animateFirstListener);
			imageSource.add(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SightDetailActivity.this,ImageZoomPlayActivity.class);
					intent.putExtra("img", sightimg);
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("img_host_url", img_url);
					startActivity(intent);
					overridePendingTransition(0, 0 );
				}
			});
		}
		
		viewPagerAdapter = new ImageViewPagerAdapter(this);
		// The pager height comes from the Getdp2px helper at 200dp, while each image is laid out
		// at 150dp through the local dp2px method.
		image_viewpager.setHeight(dp2px.dp2px(200, this));
		viewPagerAdapter.setImageSource(imageSource);
		image_viewpager.setAdapter(viewPagerAdapter);
		ImagePageChangeListener listener2  = new ImagePageChangeListener();
		image_viewpager.setOnPageChangeListener(listener2);
		img_count.setText("1/"+imageSource.size());
	}
	
	
	/**
	 * Keeps the counter in step with the pager; positions start at 0, so position 2 of 5 images
	 * shows 3/5.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
        public void onPageScrollStateChanged(int arg0) {  
        }  
        public void onPageSelected(int position) {  
        	int index= position+1;
        	img_count.setText(+index+"/"+imageSource.size());
        }  
    } 
	
	/**
	 * Converts dp to pixels using the current display density, so 150dp at density 2.0 gives
	 * 300px; the cast to int truncates any fraction.
	 */
	@SuppressWarnings("deprecation")
	private int dp2px(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Handles taps for back, favourite, share, write comment, navigation and the share popup's
	 * feedback button, all of which registered this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);   
			break;
		case R.id.collect_box: 
			collect();
			break;
		case R.id.share:
			// Opens the popup straight away, using whatever title, description, URL and thumbnail
			// onCreate and the detail load have set.
			showShareView();
			break;
		case R.id.do_comment:  
			// Writing a comment needs a login key. A new comment is sent with an empty comment id
			// and reply name, unlike the reply path in the comment popup.
			if(!myApplication.getLoginKey().equals("") && myApplication.getLoginKey()!= null){
				Intent intent = new Intent(SightDetailActivity.this,StoreWriteCommentActivity.class);
				intent.putExtra("id", id);//参数
				intent.putExtra("type","comment");//标识拟制	名称
				intent.putExtra("comment_id", "");
				intent.putExtra("url","http://info.sightapp.example:7084/index.php?r=sightcomment/sightcommentwrite");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", "sight");//评论数据的类型     1	商品	2	攻略	③	景点
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}else{
				Intent intent = new Intent(SightDetailActivity.this, LoginActivity.class);
				IntentUtils.getInstance().startActivity(SightDetailActivity.this, intent);
			}
			break;
		case R.id.nav://打开导航
			Intent intent = new Intent(SightDetailActivity.this, RouteActivity.class);
			intent.putExtra("end_point_lat", lat);
			intent.putExtra("end_point_lon", lon);
			// Navigation starts only when a latitude was received, since 0 is the unset value.
			if(lat != 0){
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
			}
			break;
		case R.id.feed_back:
			Intent intent2 = new Intent(this, GuideFeedBackActivity.class);
			intent2.putExtra("id", id);
			intent2.putExtra("type", "2");//景点
			IntentUtils.getInstance().startActivity(this, intent2);
		}
	}
	
	/**
	 * Back closes the screen with the same slide-out animation as the back button; other keys get
	 * the default handling.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;  
        if (keyCode == KeyEvent.KEYCODE_BACK	) {   
        	finish();
        	overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);   
        	flag = false;  
        } else {  
            flag = super.onKeyDown(keyCode, event);  
        }  
        return flag;  
    } 
	
	 /**
	  * Drops queued messages so that a thumbnail arriving after the screen closes cannot start a
	  * share.
	  */
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        handler.removeCallbacksAndMessages(null); 
	    }
	
	
	/**
	 * Compresses the bitmap to JPEG at quality 70 for the share thumbnail. With needRecycle set,
	 * the bitmap is recycled after compressing, so callers must not use it afterwards. A failure
	 * closing the in-memory stream is only logged.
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
	 * Tags a share request with the type name followed by the current time in milliseconds, or
	 * with the time alone for a null type.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Created together with the activity on the main thread, so messages from the share threads
	 * are handled there. arg1 picks the target: 1 chat, 2 timeline, 4 QQ, 5 Qzone; any other value
	 * only shows the toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SightDetailActivity.this, "正在打开分享应用", Toast.LENGTH_SHORT).show();
			switch (msg.arg1) {
				case 1:
					api = WXAPIFactory.createWXAPI(SightDetailActivity.this,"YOUR_WX_APP_ID");
					api.registerApp("YOUR_WX_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = share_url;
					WXMediaMessage webpageMsg = new WXMediaMessage(webpage);
					webpageMsg.title = textContent;
					webpageMsg.description = description;
					
					// The thumbnail is compressed into the message here, and the bitmap is
					// recycled in the process.
					webpageMsg.thumbData = bmpToByteArray((Bitmap)msg.obj, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = webpageMsg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					if(!api.sendReq(req)){
						Toast.makeText(SightDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					api = WXAPIFactory.createWXAPI(SightDetailActivity.this,"YOUR_WX_APP_ID");
					api.registerApp("YOUR_WX_APP_ID");
					// A timeline share is attempted only when the installed app reports an API
					// level of at least TIMELINE_SUPPORTED_VERSION; otherwise the not-supported
					// toast shows.
					int wxSdkVersion = api.getWXAppSupportAPI();
					if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
						WXWebpageObject webpagePengYou = new WXWebpageObject();
						webpagePengYou.webpageUrl = share_url;
						WXMediaMessage webpageMsgPengYou = new WXMediaMessage(webpagePengYou);
						webpageMsgPengYou.title = textContent;
						webpageMsgPengYou.description = description;
						
						webpageMsgPengYou.thumbData = bmpToByteArray((Bitmap)msg.obj, true);
						
						SendMessageToWX.Req reqPengYou = new SendMessageToWX.Req();
						reqPengYou.transaction = buildTransaction("webpage");
						reqPengYou.message = webpageMsgPengYou;
						reqPengYou.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(reqPengYou);
					} else {
						Toast.makeText(SightDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", textContent);
					params.putString("summary", description);
					params.putString("targetUrl", share_url);
					// QQ takes the image by address, so the bitmap in msg.obj is not used on this
					// path.
					params.putString("imageUrl", pic_url);
					params.putString("appName",getString(R.string.app_name));
					mTencent.shareToQQ(SightDetailActivity.this, params, listener);
					break;
				case 5:
					Bundle params2 = new Bundle();
					params2.putInt("req_type", shareType);
					params2.putString("title", textContent);
					params2.putString("summary", description);
					if(shareType != 6){
						params2.putString("targetUrl", share_url);
					}
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(pic_url);
					params2.putStringArrayList("imageUrl", imageUrls);
					mTencent.shareToQzone(SightDetailActivity.this, params2, listener);
					break;
			}
			
		}
	};
	
	/**
	 * Result callback for the QQ and Qzone shares; it shows a toast for failure, success or
	 * cancel.
	 */
	IUiListener listener = new IUiListener() {
	    @Override
	    public void onError(UiError e) {
	    	Toast.makeText(SightDetailActivity.this, "分享失败", 1000).show();
	    }
		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(SightDetailActivity.this, "分享成功", 1000).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(SightDetailActivity.this, "取消授权", 1000).show();
		}
	};
	
}
