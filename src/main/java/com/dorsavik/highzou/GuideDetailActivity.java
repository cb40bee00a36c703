/*
 * Shows one travel guide, fetched by the id it was launched with, and lets the user comment on it,
 * collect it and share it. loadData requests the guide JSON, fills the header, text blocks, one
 * colored row per route day and the comment list, and keeps the filtered raw JSON in data_str for
 * the route and day screens. Tapping a comment opens a bottom popup whose choices depend on
 * whether the logged-in member wrote that comment or was replied to in it. Sharing runs on a
 * worker thread that builds a 150x150 thumbnail and posts it to handler, whose arg1 code picks
 * WeChat chat, WeChat timeline, QQ or Qzone. onResume reloads everything when the application's
 * isReloadComment flag is set.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.telvarex.adapter.GuideDetailCommentListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.AlignTextView;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.RemoteDataHandler.Callback;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.util.TextViewDBC;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one onClick switch serve the back, share, start, go, comment,
 * collect and cover image views, plus the feedback icon inside the share popup.
 */
public class GuideDetailActivity extends SlidingActivity implements OnClickListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions(); 
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private MapView mapView;
	private ImageView back,collect;
	private ImageView head_image;
	private RelativeLayout go,start;
	private FrameLayout overlay;
	private TextView title,name,notice,comment_count;
	private AlignTextView recom,routeintro;
	private ProgressDialog dialog;
	private MyApplication myApplication;
	private ScrollView scrollView; 
	private LinearLayout route_box;
	public static Tencent mTencent;
	//定位
	private AMap aMap;
	private UiSettings mUiSettings;//定义一个UiSettings对象
	private LatLng latlng = new LatLng(22.810182,108.366430);
	//规划
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private DrivePath drivePath;
	private int drivingMode = 0;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private ArrayList<LatLonPoint> byPoints = new ArrayList<LatLonPoint>();
	private PopupWindow mPopupWindow;
	private View popupView;
	private View popupLoginView;
	private ListView lv;
	
	private PopupWindow mLoginPopupWindow;
	
	private TextView do_comment,empty_comment;
	private GuideDetailCommentListAdapter listAdapter;
	private ArrayList<GuideDetailCommentBean> dataList;
	private GuideDetailCommentBean current_comment;
	private MyListView list;
	private int RELOAD = 2;
	//分享
	private ImageView share,feedback;
	private View sharepopupView;
	private PopupWindow sharePopupWindow;
	private IWXAPI api;
	/**
	 * Lowest getWXAppSupportAPI() value at which handler case 2 posts to the WeChat timeline
	 * scene; below it only a toast is shown.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Sent as req_type for Qzone shares in handler case 5, where targetUrl is added only when this
	 * is not 6; nothing here changes it from 1.
	 */
	private int shareType = 1;
	private String id;
	/**
	 * Filtered JSON of the last successful guide response; null until loadData succeeds, and the
	 * route button does nothing while it is null.
	 */
	private String data_str;
	private int mShareType = SHARE_CLIENT;
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    private RelativeLayout guide_route;
    
    /**
     * Becomes true on the first HTTP 200 share-info reply, so later loadShareInfo calls skip the
     * request and reuse the stored share fields.
     */
    private boolean isLoadShareInfo = false;
	private String share_url = "";
	/**
	 * An empty value makes the share threads fall back to the bundled logo instead of downloading
	 * an image.
	 */
	private String pic_url = "";
	private String textContent = "";
	private String description = "";
	/**
	 * Base address; loadData joins it with the response's coverimg path to build both the header
	 * image URL and pic_url.
	 */
	private String img_url ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guide_detail_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// After recreation the id comes from the saved bundle; on a fresh start it comes from the
		// launching intent's "id" extra.
		if (savedInstanceState == null) {
			id = this.getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}
		// Built from the id before any response arrives; a later loadShareInfo reply can replace
		// it with the server's own URL.
		share_url =  "http://m.travelguide.example/html/guide_detail.html?id="+id;
		
		dialog = new ProgressDialog(this);
		
		img_url = "http://info.travelguide.example:7081/";
		
		// The static mTencent is replaced on every onCreate, so it always belongs to the newest
		// instance of this screen.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		// The cast requires the application class to be MyApplication; the login key, member id
		// and collect list are all read from it.
		myApplication = (MyApplication) getApplicationContext();
        
		// Order matters: the loadData callback writes to views and uses list, listAdapter and the
		// login popup, which initView and initLoginView must create first.
		initView();
		initLoginView();
		loadData();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the id lets onCreate rebuild the same guide after the process or activity is
		// recreated.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
		back = (ImageView) this.findViewById(R.id.imageBack);
		head_image = (ImageView) this.findViewById(R.id.head_img);
		collect = (ImageView) this.findViewById(R.id.collect);
		share = (ImageView) this.findViewById(R.id.share);
		start = (RelativeLayout) this.findViewById(R.id.start);
		go = (RelativeLayout) this.findViewById(R.id.go);
		title = (TextView) this.findViewById(R.id.title);
		recom = (AlignTextView) this.findViewById(R.id.recom);
		routeintro = (AlignTextView) this.findViewById(R.id.routeintro);
		notice = (TextView) this.findViewById(R.id.notice);
		route_box = (LinearLayout) this.findViewById(R.id.route_box);
		
		name = (TextView) this.findViewById(R.id.name);
		comment_count = (TextView) this.findViewById(R.id.comment_count);
		do_comment = (TextView) this.findViewById(R.id.do_comment);
		to_comment_list  = (RelativeLayout) this.findViewById(R.id.to_comment_list);
		empty_comment = (TextView) this.findViewById(R.id.empty_comment);
		// The collect icon starts from the application's shared list of collected ids, so id must
		// already be set when initView runs.
		if(this.myApplication.getCollectArr().contains(id)){
			collect.setImageResource(R.drawable.store_collect_on);
		}else{
			collect.setImageResource(R.drawable.store_collect_off);
		}
		
		guide_route = (RelativeLayout) this.findViewById(R.id.guide_route);
		// Opens the route screen with the whole guide JSON and position "0"; taps are ignored
		// until data_str has been loaded.
		guide_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Intent intent = new Intent(GuideDetailActivity.this, GuideRouteActivity.class);
                if(data_str!=null){
                	intent.putExtra("data", data_str);
                	intent.putExtra("type", "detail");
                	intent.putExtra("position", "0");
                	startActivity(intent);
                	overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
                }
                
            }
            
        });
		list  = (MyListView) this.findViewById(R.id.list);
		
		overlay = (FrameLayout) this.findViewById(R.id.overlay);
        popupView = View.inflate(this, R.layout.photo_select, null);
        // The popup is focusable, so it takes key and touch focus while open.
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Giving the popup a background drawable, even one with no bitmap, is what lets
        // setOutsideTouchable dismiss it on older Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        lv = (ListView) popupView.findViewById(R.id.listview);
        // Whatever closes the popup also hides the dimming overlay shown with it.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
        // Backing list for the action popup, shared with the comment click handler, which clears
        // and refills it on every tap.
        final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
        final SimpleAdapter simperAdapter = new SimpleAdapter(this,hashMaps, R.layout.phone_select_item, new String[] {"itemText"},new int[]{R.id.item_text});
		lv.setAdapter(simperAdapter);
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				mPopupWindow.dismiss();
				// The chosen row's itemText label decides the action: reply, delete, or cancel for
				// anything else.
				HashMap obj = (HashMap) parent.getItemAtPosition(position);
				String type = obj.get("itemText").toString();
				if(type.equals("回复")){
					// An empty login key sends the user to the login screen; otherwise
					// WriteCommentActivity opens in re_comment mode with the comment id and the
					// name being replied to.
					if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
						Intent intent = new Intent(GuideDetailActivity.this, LoginActivity.class);
						IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
					}else{
						Intent intent = new Intent(GuideDetailActivity.this, WriteCommentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "re_comment");
						intent.putExtra("comment_id",current_comment.getId());
						intent.putExtra("re_name", current_comment.getUser_name());
						intent.putExtra("url", "http://info.travelguide.example:7084/index.php?r=guidecomment/guidecommentwrite");
						intent.putExtra("comment_type", "guide");
						IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
					}
					// The slide transition is applied after both branches, whether login or the
					// comment writer was started.
					overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
				}else if(type.equals("删除")){
					// delectComment acts on current_comment, which the list click stored before
					// the popup opened.
					delectComment();
				}else{
					// Cancel only hides the overlay, which the dismiss listener has already done.
					overlay.setVisibility(View.GONE);
				}
			}
        });
		
        
        list.setOnItemClickListener(new OnItemClickListener() {

        	         @Override
        	         public void onItemClick(AdapterView<?> parent,final  View view, int position,long id) {
        	        	 // Clearing first keeps earlier taps' choices from piling up in the shared
        	        	 // list.
        	        	 hashMaps.clear();
        	        	 
        	        	 String member_id = myApplication.getMemberID();
        	        	 // Stored so the reply and delete actions can still reach the tapped
        	        	 // comment after the popup closes.
        	        	 current_comment = (GuideDetailCommentBean) list.getItemAtPosition(position);
        	        	 // Delete is offered only to a logged-in member who wrote the comment or,
        	        	 // in the next branch, is its reply target. For example, member "12"
        	        	 // tapping a comment whose user_id is "12" gets delete, reply and cancel;
        	        	 // any other comment gets reply and cancel.
        	        	 if(current_comment.getUser_id().equals(member_id)&&!member_id.equals("")){
        	        		 HashMap<String, Object> map0 = new HashMap<String, Object>();
        	        		 map0.put("itemText", "删除");
        	        		 HashMap<String, Object> map = new HashMap<String, Object>();
                	         map.put("itemText", "回复");
                	         HashMap<String, Object> map2 = new HashMap<String, Object>();
                	         map2.put("itemText", "取消");
        	        		 
                	        
                	         hashMaps.add(map0);
                	         hashMaps.add(map);
                	         hashMaps.add(map2);
        	        	 }else if(current_comment.getRe_user_id().equals(member_id)&&!member_id.equals("")){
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
        	        	 
                	     // The adapter must be told the list changed before the popup is shown, or
                	     // it would show the previous tap's choices.
                	     simperAdapter.notifyDataSetChanged();
        	             
        	             // popupView only supplies a window token for the placement; the popup
        	             // appears at the bottom edge over the dimmed overlay.
        	             mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        	             overlay.setVisibility(View.VISIBLE);
        	         }
        	});
        
        // Placeholder list; loadData replaces it with the parsed comments before initComment reads
        // its size.
        dataList = new ArrayList<GuideDetailCommentBean>();
		listAdapter = new GuideDetailCommentListAdapter(this);
        
		back.setOnClickListener(this);
		do_comment.setOnClickListener(this);
		head_image.setOnClickListener(this);
		collect.setOnClickListener(this);
		start.setOnClickListener(this);
		go.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	/**
	 * Builds the login/register popup that route day rows show when the user has no login key;
	 * each button dismisses it before starting its screen.
	 */
	private void initLoginView(){
		popupLoginView = this.getLayoutInflater().inflate(R.layout.login_view_overlay, null);
		mLoginPopupWindow = new PopupWindow(popupLoginView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mLoginPopupWindow.setTouchable(true);
		mLoginPopupWindow.setOutsideTouchable(true);
		mLoginPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mLoginPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mLoginPopupWindow.getContentView().setFocusableInTouchMode(true);
		mLoginPopupWindow.getContentView().setFocusable(true);
		TextView login = (TextView) popupLoginView.findViewById(R.id.login);
		TextView register = (TextView) popupLoginView.findViewById(R.id.register);
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoginPopupWindow.dismiss();
				Intent intent = new Intent(GuideDetailActivity.this, LoginActivity.class);
				IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
			}
		});
		register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoginPopupWindow.dismiss();
				Intent intent = new Intent(GuideDetailActivity.this, RegisterActivity.class);
				IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
			}
		});
		mLoginPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Inflates a new share popup on each call, wires the four share targets and the feedback icon,
	 * then shows it over a half-transparent overlay.
	 */
	public void showShareView() {
		sharepopupView= this.getLayoutInflater().inflate(R.layout.share_view, null);
		sharePopupWindow= new PopupWindow(sharepopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        sharePopupWindow.getContentView().setFocusableInTouchMode(true);
        sharePopupWindow.getContentView().setFocusable(true);
    	  
        RelativeLayout wx,wxpy,qq,qqzone;
    	 
    	 wx= (RelativeLayout) sharepopupView.findViewById(R.id.wx);
    	 wxpy= (RelativeLayout) sharepopupView.findViewById(R.id.wxpy);
    	 qq= (RelativeLayout) sharepopupView.findViewById(R.id.qq);
    	 qqzone= (RelativeLayout) sharepopupView.findViewById(R.id.qzone);
    	 feedback= (ImageView) sharepopupView.findViewById(R.id.feed_back);
    	
         wx.setOnClickListener(new OnClickListener() {
   		
			@Override
			public void onClick(View v) {
				sharePopupWindow.dismiss();
				new Thread() {
					@Override
					public void run() {
						try {
							
							Bitmap bmp;
							Bitmap thumbBmp;
							// An empty pic_url uses the bundled logo; otherwise the image is
							// downloaded through SystemHelper.decodeRemoteBitmap on this worker
							// thread, away from the main thread.
							if(pic_url.equals("")){
								bmp=BitmapFactory.decodeResource(getResources(),R.drawable.logo);
								// The thumbnail is always 150x150, whatever the source's aspect
								// ratio.
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							 }else{
								 URL u;
								 u = new URL(pic_url); 
								 bmp = SystemHelper.decodeRemoteBitmap(u);
								 thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
							 }
							// Only the scaled copy travels to the handler, so the full-size source
							// is recycled here.
							bmp.recycle();
							
							// arg1 selects the target in handler: 1 WeChat chat, 2 WeChat
							// timeline, 4 QQ, 5 Qzone.
							Message message=new Message();
 							message.obj=thumbBmp;
 							message.arg1=1;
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
        // Same thumbnail work as the chat button, but tagged arg1 2 for the timeline scene.
        wxpy.setOnClickListener(new OnClickListener() {
    		
  			@Override
  			public void onClick(View v) {
  				sharePopupWindow.dismiss();
  				new Thread() {
  					@Override
  					public void run() {
  						try {
  							
  							Bitmap bmp;
  							Bitmap thumbBmp;
  							if(pic_url.equals("")){
  								bmp=BitmapFactory.decodeResource(getResources(),R.drawable.logo);
  								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
  							 }else{
  								 URL u;
  								 u = new URL(pic_url); 
  								 bmp = SystemHelper.decodeRemoteBitmap(u);
  								 thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
  							 }
  							bmp.recycle();
  							
  							Message message=new Message();
   							message.obj=thumbBmp;
   							message.arg1=2;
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
        // The thumbnail is still built and sent with arg1 4, but handler's QQ branch passes
        // pic_url to QQ instead of the bitmap.
        qq.setOnClickListener(new OnClickListener() {
    		
  			@Override
  			public void onClick(View v) {
  				sharePopupWindow.dismiss();
  				new Thread() {
  					@Override
  					public void run() {
  						try {
  							Bitmap bmp;
  							Bitmap thumbBmp;
  							if(pic_url.equals("")){
  								bmp=BitmapFactory.decodeResource(getResources(),R.drawable.logo);
  								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
  							 }else{
  								 URL u;
  								 u = new URL(pic_url); 
  								 bmp = SystemHelper.decodeRemoteBitmap(u);
  								 thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
  							 }
  							bmp.recycle();
  							
  							Message message=new Message();
   							message.obj=thumbBmp;
   							message.arg1=4;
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
        
       // Tagged arg1 5; handler's Qzone branch also uses pic_url rather than the bitmap.
       qqzone.setOnClickListener(new OnClickListener() {
    		
  			@Override
  			public void onClick(View v) {
  				sharePopupWindow.dismiss();
  				new Thread() {
  					@Override
  					public void run() {
  						try {
  							Bitmap bmp;
  							Bitmap thumbBmp;
  							if(pic_url.equals("")){
  								bmp=BitmapFactory.decodeResource(getResources(),R.drawable.logo);
  								thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
  							 }else{
  								 URL u;
  								 u = new URL(pic_url); 
  								 bmp = SystemHelper.decodeRemoteBitmap(u);
  								 thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
  							 }
  							bmp.recycle();
  							
  							Message message=new Message();
  							message.obj=thumbBmp;
  							message.arg1=5;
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
       // The feedback icon exists only inside this popup, so its click reaches the feed_back case
       // of onClick only after the popup has been built.
       feedback.setOnClickListener(this);
       
        sharePopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    	overlay.setVisibility(View.VISIBLE);
    	// The overlay's alpha is set only here, so the comment and login popups reuse whatever
    	// alpha it last had.
    	overlay.setAlpha(0.5f);
    	sharePopupWindow.setOnDismissListener(new OnDismissListener() {
    		
    		@Override
    		public void onDismiss() {
    			overlay.setVisibility(View.GONE);	
    		}
    	});

	}
	/**
	 * 获取分享信息
	 */
	private void loadShareInfo() {
		// Once share info has loaded, the sheet is shown at once with the cached fields and no new
		// request.
		if (isLoadShareInfo) {
			showShareView();
		} else {
			dialog.setMessage("加载中...");
			dialog.show();
			String url = "http://info.travelguide.example:7084/index.php?r=share/guide";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("guide_id", id);

			RemoteDataHandler.asyncPostDataString(url, params, new Callback() {

				@Override
				public void dataLoaded(ResponseData data) {
					// The progress dialog is closed before the HTTP code is checked, so a failed
					// request just closes it with no message.
					dialog.cancel();
					if (data.getCode() == 200) {
						String json = data.getJson();
						// The flag is set on any HTTP 200, before the status code is checked, so
						// later calls skip the request even if this reply carried an error status.
						isLoadShareInfo = true;
						try {
							JSONObject jsonObj = new JSONObject(json);
							JSONObject obj1 = jsonObj.getJSONObject("status");
							String code = obj1.getString("code");

							// A status code of "0" means success; any other code shows the
							// server's status_des text and leaves the share fields unchanged.
							if (code.equals("0")) {
								JSONObject obj;
								obj = jsonObj.getJSONObject("data");

								pic_url = obj.optString("thumbnail");
								share_url = obj.optString("url");
								textContent = obj.optString("title");
								description = obj.optString("subtitle");
								showShareView();
								
							}else{
								Toast.makeText(GuideDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			});
		}
	}
	
	private void loadData(){
		
		dialog.setMessage("加载中...");
		dialog.show();
		
		// The guide id goes in the query string of a GET request, unlike the POST calls elsewhere
		// here.
		String url = "http://info.travelguide.example:7084/index.php?r=guide/guidedetail&guideid="+id;
		RemoteDataHandler.asyncDataStringGet1(url, new Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				// A non-200 reply only closes the dialog and leaves the screen as it was.
				if (data.getCode() == 200) {
					String json = data.getJson();
					// The filtered text, not the raw reply, is what is parsed and what data_str
					// hands to the route and day screens.
					json = TextViewDBC.stringFilter(json);//解析字符
					data_str = json;
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						String code = obj1.getString("code");
						JSONObject obj;
						
						if(code.equals("0")){
							obj = jsonObj.getJSONObject("data");
							
							pic_url = img_url +obj.optString("coverimg");
							
							imageLoader.displayImage(img_url +obj.optString("coverimg"), head_image, options, animateFirstListener);
							title.setText(obj.optString("title"));
							textContent = obj.optString("title");
							description = obj.optString("recom");
							// Records this guide's id and title in the application, where other
							// screens can read them.
							myApplication.setMyGuide(id);
							myApplication.setMyGuideTitle(obj.optString("title"));
							name.setText(obj.optString("title"));
							recom.setText(obj.optString("recom"));
							
							routeintro.setText(obj.optString("routeintro"));
							String noticeStr = obj.optString("notice");
							// All spaces are removed from the notice, then CRLF pairs become <br/>
							// so Html.fromHtml keeps its line breaks.
							noticeStr =noticeStr.replaceAll(" ", "");
							notice.setText(Html.fromHtml(noticeStr.replace("\r\n", "<br/>")));
							
							//route
							textContent = obj.optString("title");
							description = obj.optString("recom");
							
							pic_url = img_url +obj.optString("coverimg");
							// The route is read twice: as an array to build rows, and as raw text
							// passed whole to the day detail screen.
							JSONArray route_arr = obj.optJSONArray("route");
							final String route_str = obj.optString("route");
							
							int size ;
							// A missing or non-array route gives zero rows, leaving route_box
							// empty.
							if(route_arr == null){
								size = 0;
							}else{
								size = route_arr.length();
							}
							// Running total of "stay" values, so each row's label shows the day it
							// starts on; stays of 1, 2 and 1 give D1, D2 and D4.
							int pre_day = 0;
							// Clearing old rows keeps a reload from onResume from duplicating the
							// route list.
							route_box.removeAllViews();
							for(int i=0;i<size;i++){
								final JSONObject route_obj = route_arr.optJSONObject(i);
								// getString throws JSONException when RouteDay_id is missing,
								// which stops the loop and also skips loading the comment list.
								final String day_id = route_obj.getString("RouteDay_id");
								final String index_day = String.valueOf(pre_day+1);
								View view = getLayoutInflater().inflate(R.layout.guide_detail_route_textview2, null);
								RelativeLayout day_view = (RelativeLayout) view.findViewById(R.id.day_view);
								TextView day,day_count,path;
								
								day = (TextView) view.findViewById(R.id.day);
								day_count = (TextView) view.findViewById(R.id.day_count);
								path = (TextView) view.findViewById(R.id.path);
								
								// Divides the route into six equal bands, used only when there are
								// more than six rows.
								double divi = size/6.0;
								
								// Routes of six rows or fewer get one color per row by index, with
								// every index from 5 up taking the sixth color.
								if(size < 7){
									if(i==0){
										day_view.setBackgroundResource(R.color.guide_day1);
									}else if(i==1){
										day_view.setBackgroundResource(R.color.guide_day2);
									}else if(i==2){
										day_view.setBackgroundResource(R.color.guide_day3);
									}else if(i==3){
										day_view.setBackgroundResource(R.color.guide_day4);
									}else if(i==4){
										day_view.setBackgroundResource(R.color.guide_day5);
									}else{
										day_view.setBackgroundResource(R.color.guide_day6);
									}
								}else{
									// With 12 rows divi is 2.0, so rows 1-2 take the first color,
									// rows 3-4 the second, and so on to rows 11-12. With 7 rows
									// divi is about 1.17, so rows 1 to 5 take colors one to five
									// and rows 6 and 7 both take the sixth.
									if((i+1) <=divi){
										day_view.setBackgroundResource(R.color.guide_day1);
				    					
				    				}else if((i+1)<=2*divi){
				    					day_view.setBackgroundResource(R.color.guide_day2);
				    					
				    				}else if((i+1)<=3*divi){
				    					day_view.setBackgroundResource(R.color.guide_day3);
				    					
				    				}else if((i+1)<=4*divi){
				    					day_view.setBackgroundResource(R.color.guide_day4);
				    					
				    				}else if((i+1)<=5*divi){
				    					day_view.setBackgroundResource(R.color.guide_day5);
				    					
				    				}else{
				    					day_view.setBackgroundResource(R.color.guide_day6);
				    				}
								}
								// Label shows the row's timecost in hours and DayRange in
								// kilometres.
								String length_str = "（" + route_obj.getString("timecost") +"小时  ，"+route_obj.getString("DayRange")+"公里 ）";
								day.setText("D"+String.valueOf(pre_day+1));
								path.setText(route_obj.optString("RouteDay"));
								day_count.setText(length_str);
								// Copied into a final local so the click listener keeps this row's
								// position.
								final int index = i;
								view.setOnClickListener(new OnClickListener() {
									
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(GuideDetailActivity.this, GuideDayDetailActivity.class);
											intent.putExtra("id",day_id);
											intent.putExtra("index", index_day);
											intent.putExtra("guide_id",id);
											intent.putExtra("route_data", route_str);
											intent.putExtra("routeDay", route_obj.optString("RouteDay"));
											intent.putExtra("position", String.valueOf(index));
											intent.putExtra("data", data_str);
											intent.putExtra("title", title.getText().toString());
											// Without a login key the login popup is shown instead
											// of the day screen, even though the intent was
											// already built.
											if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
												mLoginPopupWindow.showAtLocation(popupLoginView, Gravity.BOTTOM, 0, 0);
												overlay.setVisibility(View.VISIBLE);
											}else{
												IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
											}
										}
								});
								
								// A stay value that is not an integer throws
								// NumberFormatException, which the JSONException handler does not
								// catch.
								pre_day = pre_day + Integer.parseInt(route_obj.optString("stay"));
								route_box.addView(view);
								
							}
							//list
							dataList = GuideDetailCommentBean.newInstanceList(obj.optString("comment"));
							list.setAdapter(listAdapter);
							listAdapter.setData(dataList);
							
							// Must run after dataList is replaced so the count and visibility
							// match the new comments.
							initComment();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Assigned in initView; initComment shows it and gives it a click listener only when there are
	 * five or more comments.
	 */
	private RelativeLayout to_comment_list;
	private void initComment(){
		// The count shown is only the number of comments that came with this response.
		comment_count.setText("("+dataList.size()+")条评论");
		// One to four comments show just the list, zero shows the empty text, and five or more
		// show the list plus the link to the full comment screen; a count of 5 falls into the last
		// branch.
		if(dataList.size() < 5&&dataList.size() != 0){
			empty_comment.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.GONE);
		}else if(dataList.size() == 0||dataList.isEmpty()){
			empty_comment.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			to_comment_list.setVisibility(View.GONE);
		}else{
			empty_comment.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.VISIBLE);
			to_comment_list.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                
	                Intent intent = new Intent(GuideDetailActivity.this, GuideDetailCommentListActivity.class);
	                intent.putExtra("id", id);
	                intent.putExtra("url", "http://info.travelguide.example:7084/index.php?r=guidecomment/guidecommentlist");
	                intent.putExtra("comment_type", "guide");
	                IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
	            }
	            
	        });
		}
	}
	
	/**
	 * Posts the member id and the id of the comment stored by the last list tap; the dialog covers
	 * the screen until the reply arrives.
	 */
	private void delectComment(){
		dialog.setMessage("加载中...");
		dialog.show();
		
		String url = "http://info.travelguide.example:7084/index.php?r=guidecomment/guidecommentremove";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("comment_id", current_comment.getId());

		RemoteDataHandler.asyncPostDataString(url, params, new Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						String code = obj1.getString("code");
						if (code.equals("0")) {
							Toast.makeText(GuideDetailActivity.this, "删除评论成功", Toast.LENGTH_SHORT).show();
							// On success the comment is removed locally instead of reloading the
							// guide, then the adapter and count are refreshed.
							dataList.remove(current_comment);
							listAdapter.notifyDataSetChanged();
							initComment();
						} else {
							Toast.makeText(GuideDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		});
	}
	/**
	 * Adds or removes this guide from the member's favorites on the server, then mirrors the
	 * result in the shared collect list and the icon.
	 */
	private void collect(){
		// Without a login key the user goes to the login screen and no request is made.
		if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
			Intent intent = new Intent(GuideDetailActivity.this, LoginActivity.class);
			IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
		}else{
			dialog.setMessage("加载中...");
			dialog.show();
			String url;
			int type;
			// The current state picks the endpoint: an id already collected is removed (type 1),
			// otherwise it is added (type 0).
			if(myApplication.getCollectArr().contains(id)){
				url = "http://info.travelguide.example:7084/index.php?r=favorite/removefavoriteguide";
				type = 1;
			}else{
				url = "http://info.travelguide.example:7084/index.php?r=favorite/addfavoriteguide";
				type = 0;
			}
			final int type_tab = type;
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id",myApplication.getMemberID());
			params.put("guideid", id);
			

			RemoteDataHandler.asyncPostDataString(url, params, new Callback() {

				@Override
				public void dataLoaded(ResponseData data) {
					dialog.cancel();
					if (data.getCode() == 200) {
						String json = data.getJson();
						try {
							JSONObject jsonObj = new JSONObject(json);
							JSONObject obj1 = jsonObj.getJSONObject("status");
							String code = obj1.getString("code");

							if (code.equals("0")) {
								// getJSONObject throws when "data" is missing, which skips both
								// the local update and the toast.
								jsonObj.getJSONObject("data");
								// The shared list and the icon change only after the server
								// reports success, so a failed call leaves them as they were.
								if(type_tab==0){
									myApplication.getCollectArr().add(id);
									collect.setImageResource(R.drawable.store_collect_on);
								}else{
									myApplication.getCollectArr().remove(id);
									collect.setImageResource(R.drawable.store_collect_off);
								}
							}
							// The server's status_des is shown on success and on error alike.
							Toast.makeText(GuideDetailActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			});
		}
	}
	/**
	 * Compresses the bitmap to JPEG at quality 70 for the WeChat thumbData field; when needRecycle
	 * is true the bitmap is recycled after compression and must not be used again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.JPEG, 70, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
	
	/**
	 * Makes a request tag from the type and the current millisecond clock, such as "webpage"
	 * followed by that number, or the bare number when type is null.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	/**
	 * Created during construction on the main thread, so its messages run there and the share SDKs
	 * are called from the UI thread.
	 */
	Handler handler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			// This toast is shown for every message, including arg1 values the switch ignores.
			Toast.makeText(GuideDetailActivity.this, "正在打开分享应用", Toast.LENGTH_SHORT).show();
			Bitmap thumbBmp = (Bitmap) msg.obj;
			switch(msg.arg1){
			   case 1:
				   // The WeChat API object is recreated and registered on every share instead of
				   // being kept between shares.
				   api = WXAPIFactory.createWXAPI(GuideDetailActivity.this, "YOUR_WECHAT_APP_ID");
				   api.registerApp("YOUR_WECHAT_APP_ID");
				   
				   WXWebpageObject webpage=new  WXWebpageObject();
				   webpage.webpageUrl=share_url;
				   WXMediaMessage msg1 = new WXMediaMessage(webpage);
				   msg1.title = textContent;
				   msg1.description = description;
				   // Passing true recycles the thumbnail once its JPEG bytes are taken.
				   msg1.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

		           SendMessageToWX.Req req = new SendMessageToWX.Req();
		           req.transaction = buildTransaction("webpage");
		           req.message = msg1;
		           req.scene = SendMessageToWX.Req.WXSceneSession;
		           
			       // sendReq returns false when the request could not be handed to WeChat, which
			       // gets a toast here.
			       boolean result = api.sendReq(req);
			       if(!result){
			    	   Toast.makeText(GuideDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
			       }
				   break;
			   case 2:
				   api = WXAPIFactory.createWXAPI(GuideDetailActivity.this, "YOUR_WECHAT_APP_ID");
				   api.registerApp("YOUR_WECHAT_APP_ID");

					// Timeline sharing needs the installed WeChat to report at least
					// TIMELINE_SUPPORTED_VERSION; otherwise only a toast is shown and the
					// thumbnail is not used.
					if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
						WXWebpageObject webpagePengYou=new  WXWebpageObject();
						webpagePengYou.webpageUrl=share_url;
						
						WXMediaMessage msgPengYou = new WXMediaMessage(webpagePengYou);
						msgPengYou.title = textContent;
						msgPengYou.description = description;
						
						msgPengYou.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
						
						SendMessageToWX.Req reqPengYou = new SendMessageToWX.Req();
						reqPengYou.transaction = buildTransaction("webpage");
						reqPengYou.message = msgPengYou;
						reqPengYou.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(reqPengYou);
					} else {
						Toast.makeText(GuideDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
					}
				   break;
			   case 4:
				   // QQ receives the image as a URL (pic_url), so the thumbnail in msg.obj is not
				   // used in this branch.
				   final Bundle params = new Bundle();
		           params.putInt("req_type", 1);
		           params.putString("title", textContent);
		           params.putString("summary", description);
		           params.putString("targetUrl", share_url);
		           params.putString("imageUrl", pic_url);
		           params.putString("appName", getString(R.string.app_name));
		           mTencent.shareToQQ(GuideDetailActivity.this, params, listener);
		           break;
			   case 5:
				   final Bundle params1 = new Bundle();
				   params1.putInt("req_type", shareType);
				   params1.putString("title", textContent);
				   params1.putString("summary", description);
				   // targetUrl is added unless shareType is 6; with shareType at 1 it is always
				   // added.
				   if(shareType!=6){
					   params1.putString("targetUrl", share_url);
				   }
				   // Qzone takes a list of image URLs; only pic_url is put in it.
				   ArrayList<String> imageUrls = new ArrayList<String>();
				   imageUrls.add(pic_url);
				   params1.putStringArrayList("imageUrl", imageUrls);
				   mTencent.shareToQzone(GuideDetailActivity.this, params1, listener);
		           break;
			   default:
			   break;
			}
			}
	};
	
	/**
	 * Receives the result of QQ and Qzone shares and reports success, failure or cancel with a
	 * toast.
	 */
	IUiListener listener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
			Toast.makeText(GuideDetailActivity.this, "分享失败", 1000).show();
		}
		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(GuideDetailActivity.this, "分享成功", 1000).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(GuideDetailActivity.this, "取消授权", 1000).show();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each time it is set causes exactly one reload.
		if(myApplication.isReloadComment){
			myApplication.isReloadComment = false;
			loadData();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageBack :
				finish();
    			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			// Opens the share sheet directly with the values loadData stored, without calling
			// loadShareInfo.
			case R.id.share :
				showShareView();
				break;
			// The go and start views both open StartActivity with the same id and current title.
			case R.id.go :
				Intent intentGO = new Intent(GuideDetailActivity.this, StartActivity.class);
				intentGO.putExtra("id", id);
				intentGO.putExtra("title", title.getText());
				IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intentGO);
				break;
			case R.id.do_comment :
				if(myApplication.getLoginKey().equals("")||myApplication.getLoginKey()==null){
					Intent intent = new Intent(GuideDetailActivity.this, LoginActivity.class);
					IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
				}else{
					Intent intent = new Intent(GuideDetailActivity.this, WriteCommentActivity.class);
	            	intent.putExtra("id", id);
	            	intent.putExtra("type", "comment");
					intent.putExtra("comment_id", "");
					intent.putExtra("url", "http://info.travelguide.example:7084/index.php?r=guidecomment/guidecommentwrite");
					intent.putExtra("re_name","");
					intent.putExtra("comment_type", "guide");
	            	IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
				}
				break;
			case R.id.collect :
				collect();
				break;
			case R.id.head_img :
				Intent intent = new Intent(GuideDetailActivity.this, GuideAllImagesActivity.class);
				intent.putExtra("id", id);
				IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent);
				break;
			case R.id.start :
				Intent intent2 = new Intent(GuideDetailActivity.this, StartActivity.class);
				intent2.putExtra("id", id);
				intent2.putExtra("title", title.getText());
				IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent2);
				break;
			// The feed_back icon belongs to the share popup; its listener is set in showShareView.
			case R.id.feed_back :
				Intent intent3 = new Intent(GuideDetailActivity.this, GuideFeedBackActivity.class);
				intent3.putExtra("id", id);
				intent3.putExtra("type", "1");
				IntentUtils.getInstance().startActivity(GuideDetailActivity.this, intent3);
				break;
			default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the left slide and returns false; other keys go to the
		// default handling.
		boolean eventResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		} else {
			eventResult = super.onKeyDown(keyCode, event);
		}
		return eventResult;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops share messages still queued when the screen is destroyed; a share thread that
		// finishes afterwards can still post one.
		handler.removeCallbacksAndMessages(null);
	}
	
}
