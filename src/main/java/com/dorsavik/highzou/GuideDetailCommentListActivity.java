/*
 * Shows a paged list of comments on one item (a guide, a route day or a sight, chosen by
 * comment_type) fetched from a server, and lets the user reply to, delete or write comments.
 * onCreate reads id, comment_type and the list url from the intent or from saved state, then
 * builds the views and popup menu before loadData posts size and offset and appends the results to
 * dataList, which the adapter shares. Pull-to-refresh clears the list and resets page_offset to 0,
 * while load-more advances page_offset by page_size; both run one second later through mHandler.
 * Tapping a row fills a bottom popup menu whose options depend on whether the current member wrote
 * that comment or was replied to in it. Writing or replying sends the user to the login screen
 * first when no login key is set.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.GuideDetailCommentListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideDetailCommentListActivity extends SlidingActivity  implements View.OnClickListener,XListView.IXListViewListener{

	private XListView list;
	private ArrayList<GuideDetailCommentBean> dataList;
	private GuideDetailCommentListAdapter listAdapter;
	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	private MyApplication myApplication;
	private TextView say_something;
	private Handler mHandler;
	/**
	 * Number of comments requested per page; a page of exactly this size is also the signal that
	 * more may exist.
	 */
	private int page_size = 10;
	/**
	 * Server offset of the next request: raised by page_size on load-more, reset to 0 on refresh,
	 * and lowered by one after a delete so the next page does not skip a row.
	 */
	private int page_offset = 0;
	/**
	 * url is the list endpoint passed in by the caller; comment_type selects the request parameter
	 * name in loadData and the endpoint in delectComment.
	 */
	private String id,img_url,url = "",comment_type = "";
	/**
	 * Comment from the last row tap; the reply and delete menu actions act on it, so it is always
	 * set before the popup is shown.
	 */
	private GuideDetailCommentBean current_comment;
	/*弹窗*/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Dimming layer that is visible only while the popup menu is open.
	 */
	private FrameLayout overlay;
	private PopupWindow mPopupWindow;
	private View popupView;
	private ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.guide_detail_comment_list_view);
		// A fresh start reads from the launching intent; a recreated activity reads the bundle
		// written by onSaveInstanceState, so both paths must use the same three keys.
		if(savedInstanceState == null){
	    	id = getIntent().getStringExtra("id");
	    	comment_type = getIntent().getStringExtra("comment_type");
	    	url = getIntent().getStringExtra("url");
		}else{
			id = savedInstanceState.getString("id");
	    	comment_type = savedInstanceState.getString("comment_type");
	    	url = savedInstanceState.getString("url");
		}
		dialog = new ProgressDialog(this);
		img_url = "http://service.example:7081/";
		initView();
		// loadData needs the dialog, dataList, adapter and list view, so it runs only after
		// initView has created them.
		loadData();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
    	outState.putString("id", id);
    	outState.putString("comment_type", comment_type);
    	outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }
	public void onResume() {
		super.onResume();
		// The application-wide flag is set by this class after a successful delete; when it is
		// set, the list is rebuilt from offset 0.
		if(myApplication.isReloadComment){
			page_offset = 0;
			dataList.clear();
			listAdapter.notifyDataSetChanged();
			loadData();
		}
	}
	public void onDestroy() {
		super.onDestroy();
		// Drops any delayed refresh or load-more runnable so loadData cannot run after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	private void initView(){
		back = (ImageView)findViewById(R.id.imageBack);
		title = (TextView)findViewById(R.id.title);
		title.setText("评论列表");
		say_something = (TextView)findViewById(R.id.say_something);
		list = (XListView)findViewById(R.id.list_view);
		list = (XListView)findViewById(R.id.list_view);
        list.setPullRefreshEnable(true);
        // Load-more starts disabled and is turned on only when a page comes back full.
        list.setPullLoadEnable(false);
        list.setAutoLoadEnable(false);
        list.setXListViewListener(this);
		dataList = new ArrayList<GuideDetailCommentBean>();
		myApplication = (MyApplication)this.getApplicationContext();
		mHandler = new Handler();
		listAdapter = new GuideDetailCommentListAdapter(this);
		list.setAdapter(listAdapter);
		// The adapter holds this same list instance, so each later addAll, remove or clear
		// followed by notifyDataSetChanged updates the screen.
		listAdapter.setData(dataList);
		/*弹窗*/
		overlay = (FrameLayout)findViewById(R.id.overlay);
		popupView = View.inflate(this, R.layout.photo_select, null);
        // The popup is focusable, and with outside touches enabled and a background set, a tap
        // outside it dismisses it.
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        lv = (ListView) popupView.findViewById(R.id.listview);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {        //设置popupWindow点击其他地方需要改变背景色
  	    	public void onDismiss() {
  	    		overlay.setVisibility(View.GONE);
  	    	}
  	    });
        // Backing rows of the popup menu, refilled on every list tap; the value under "itemText"
        // in each map is shown in item_text.
        final ArrayList<HashMap<String, Object>> hashMaps =new ArrayList<HashMap<String, Object>>();
        final SimpleAdapter simperAdapter=new SimpleAdapter(this,hashMaps,R.layout.phone_select_item,new String[] {"itemText"},new int[] {R.id.item_text});
        lv.setAdapter(simperAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  	      mPopupWindow.dismiss();
	  	      // The action is chosen by label text, so these strings must match the labels added
	  	      // by the list click handler below.
	  	      String type = ((HashMap<String, String>)parent.getItemAtPosition(position)).get("itemText").toString();
	  	      if(type.equals("回复")){
	  	    	  Intent intent = new Intent(GuideDetailCommentListActivity.this,WriteCommentActivity.class);
		    	  intent.putExtra("id", GuideDetailCommentListActivity.this.id);
		    	  intent.putExtra("type", "re_comment");
		    	  intent.putExtra("comment_id", current_comment.getId());
		    	  intent.putExtra("re_name", current_comment.getUser_name());
		    	  intent.putExtra("comment_type", comment_type);
			      // A reply requires a login key; without one, the user is sent to login and the
			      // reply intent is dropped.
			      if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
			   			Intent intent1 = new Intent(GuideDetailCommentListActivity.this,LoginActivity.class);
			       		IntentUtils.getInstance().startActivity(GuideDetailCommentListActivity.this, intent1);
			       	}else{
			       		IntentUtils.getInstance().startActivity(GuideDetailCommentListActivity.this, intent);
			       	}
	  	      }else if(type.equals("删除")){
	  	    	  delectComment();
	  	      }else{
	  	    	  overlay.setVisibility(View.GONE);
	  	      }
	        }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		// Cleared first so options from an earlier tap do not carry over.
        		hashMaps.clear();
        		String member_id = myApplication.getMemberID();
        		current_comment = (GuideDetailCommentBean)list.getItemAtPosition(position);
        		// The member's own comment gets delete, reply and cancel. The empty-id check
        		// matters: a logged-out member with id "" and a comment whose user id is also ""
        		// would otherwise match and be offered delete.
        		if(current_comment.getUser_id().equals(member_id) && !member_id.equals("")){//该评论为自己发表
    	        	HashMap<String, Object> map0 = new HashMap<String, Object>();
    	    		map0.put("itemText", "删除");
    	    		HashMap<String, Object> map = new HashMap<String, Object>();
    	    		map.put("itemText", "回复");
    	    		HashMap<String, Object> map2 = new HashMap<String, Object>();
    	    		map2.put("itemText", "取消");
    		        hashMaps.add(map0);
    		        hashMaps.add(map);
    		        hashMaps.add(map2);
    		     }else if(current_comment.getRe_user_id().equals(member_id) && !member_id.equals("")){//该评论是回复自己的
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
		say_something.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	private void delectComment(){
		dialog.setMessage("加载中...");
		dialog.show();
		// This local url shadows the list-endpoint field; any comment_type other than guide or
		// route falls through to the sight endpoint.
		String url;
		if(comment_type.equals("guide")){
			url = "http://service.example:7084/index.php?r=guidecomment/guidecommentremove";
		}else if(comment_type.equals("route")){
			url = "http://service.example:7084/index.php?r=routedaycomment/routedaycommentremove";
		}else{
			url = "http://service.example:7084/index.php?r=sightcomment/sightcommentremove";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("comment_id", current_comment.getId());
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				// Only HTTP 200 with status code "0" counts as success; other responses and JSON
				// errors just close the dialog, and a non-zero status shows the server's
				// status_des text.
				if(data.getCode() == 200){
	        		String json = data.getJson();
	        		try {
	        			JSONObject obj = new JSONObject(json);
	        			JSONObject obj1 = obj.getJSONObject("status");
	        			if(obj1.getString("code").equals("0")){
	        				Toast.makeText(GuideDetailCommentListActivity.this, "删除评论成功",Toast.LENGTH_SHORT).show();
	        				// The row is removed locally instead of reloading. page_offset drops
	        				// by one because the server list shrank, e.g. after loading offsets 0
	        				// and 10, the offset goes from 10 to 9.
	        				dataList.remove(current_comment);
	        				page_offset--;
	        				listAdapter.notifyDataSetChanged();
	        				myApplication.isReloadComment = true;
	        			}else{
	        				Toast.makeText(GuideDetailCommentListActivity.this, obj1.getString("status_des"),Toast.LENGTH_SHORT).show();
	        			}
	        		} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private int RELOAD = 2;
	private void loadData(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		// The item id goes under a different parameter name per comment_type, with sightid as the
		// default for any other value.
		if(comment_type.equals("guide")){
			params.put("guideid", id);
		}else if(comment_type.equals("route")){
			params.put("routedayid", id);
		}else{
			params.put("sightid", id);
		}
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				// Both the load-more and refresh indicators are stopped on every response, whether
				// it succeeded or failed.
				list.stopLoadMore();
				dialog.cancel();
				list.stopRefresh();
				// A failed load-more steps the offset back one page so the next attempt asks for
				// the same page again, e.g. 20 returns to 10. A failed first load or refresh at
				// offset 0 is left unchanged.
				if(data.getCode() != 200 && page_offset > 0){//加载更多失败，退回偏移
					page_offset -= page_size;
				}
				if(data.getCode() == 200){
					list.setRefreshTime(getTime());
	        		String json = data.getJson();
	        		try {
	        			JSONObject jsonObj = new JSONObject(json);
	        			if(!jsonObj.isNull("data")){
	        				JSONObject data_obj = jsonObj.getJSONObject("data");
	        				String arr_str = data_obj.getString("comment");
	        				// An empty array, sent as the literal text "[]", means no more rows,
	        				// so load-more is turned off.
	        				if(!arr_str.equals("[]")){
	        					ArrayList<GuideDetailCommentBean> dataList1 = GuideDetailCommentBean.newInstanceList(arr_str);
			        			dataList.addAll(dataList1);
			    				listAdapter.notifyDataSetChanged();
			    				// A full page may have more after it; a short one ends the list.
			    				// For example, with page_size 10, a reply of 7 rows disables
			    				// load-more.
			    				if(dataList1.size() == page_size){
			    					list.setPullLoadEnable(true);
			    					list.setAutoLoadEnable(true);
				    			}else{
				    				list.setPullLoadEnable(false);
			    					list.setAutoLoadEnable(false);
				    			}
	        				}else{
	    						list.stopLoadMore();
		    					list.setPullLoadEnable(false);
		    					list.setAutoLoadEnable(false);
	    					}
	        			}else{
	        				list.stopLoadMore();
	    					list.setPullLoadEnable(false);
	    					list.setAutoLoadEnable(false);
	    				}
	        		} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Builds the "last refreshed" label as month-day hour:minute from the current time.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);//设置日期格式
		return format.format(new Date());
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageBack:
			this.finish();
			// The slide-out animation is applied right after finish so it replaces the default
			// exit transition.
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out); 
			break;
		case R.id.say_something:
			// Starts a new top-level comment; the empty comment_id and re_name separate it from a
			// reply, and the same login check as replies applies.
			Intent intent = new Intent(GuideDetailCommentListActivity.this,WriteCommentActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", "comment");
			intent.putExtra("comment_id", "");
			intent.putExtra("url", "http://service.example:7084/index.php?r=guidecomment/guidecommentwrite");
			intent.putExtra("re_name", "");
			intent.putExtra("comment_type", comment_type);
	        if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
	       			Intent intent1 = new Intent(GuideDetailCommentListActivity.this,LoginActivity.class);
	           		IntentUtils.getInstance().startActivity(GuideDetailCommentListActivity.this, intent1);
	           	}else{
	           		IntentUtils.getInstance().startActivity(GuideDetailCommentListActivity.this, intent);
	           	}
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		// The reset runs one second later on the main thread through mHandler, so onDestroy can
		// cancel it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page_offset = 0;
				dataList.clear();
				listAdapter.notifyDataSetChanged();
				loadData();
			}
		}, 1000);
		
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset is advanced before the request, and loadData moves it back if the
				// request fails.
				page_offset += page_size;
				loadData();
			}
		}, 1000); 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide animation as the back button and returns false
		// instead of passing the event on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    this.finish();
		    overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
		    return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
