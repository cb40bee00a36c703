/*
 * Shows a paged list of comments for one item, posting to a URL passed in the launching intent and
 * keying the request as pinche or jianban according to comment_type. loadData fetches the first
 * page on create, on pull-to-refresh and on resume when the application's isReloadComment flag is
 * set, while loadMoreData appends later pages; both share page_offset, page_size and dataList.
 * Tapping a row stores it in current_comment and opens a bottom popup whose actions are rebuilt
 * for that row. Reply and new-comment actions open WriteParnerCommentActivity, or the login screen
 * when no login key is set, and delete posts a removal request and then drops the row locally.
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

/**
 * Acts as its own click listener for the say-something and back views, and as the XListView
 * listener for pull-refresh and load-more callbacks.
 */
public class ParnerCommentListActivity extends SlidingActivity implements View.OnClickListener , XListView.IXListViewListener {
	
	private TextView title,say_something;
	private ImageView  back;
    private XListView list;
    private GuideDetailCommentListAdapter listAdapter;
    private ArrayList<GuideDetailCommentBean> dataList;
  	private MyApplication myApplication;
  	/**
  	 * Also serves as the full-page test: a response with exactly this many rows turns load-more
  	 * on.
  	 */
  	private int page_size=10;
	/**
	 * Offset of the page being requested. Load-more adds page_size before sending, a failed
	 * load-more subtracts it again, and each successful delete lowers it by one.
	 */
	private int page_offset=0;
	private String id,url="",comment_type="";
	/**
	 * Row last tapped; the popup actions and delectComment both act on it.
	 */
	private GuideDetailCommentBean current_comment;
	private PopupWindow mPopupWindow;
	private View popupView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options=SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Handler mHandler;
	private FrameLayout overlay;
    private ProgressDialog dialog;
	private String img_url;		
	private ListView lv;
	private int RELOAD=2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.guide_detail_comment_list_view);
	    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    // On recreation the intent values are read back from the bundle written by
	    // onSaveInstanceState.
	    if (savedInstanceState == null) {
	    	id=getIntent().getStringExtra("id");
	    	url=getIntent().getStringExtra("url");
	    	comment_type=getIntent().getStringExtra("comment_type");
	    }else{
	    	id=savedInstanceState.getString("id");
	    	comment_type=savedInstanceState.getString("comment_type");
	    	url=savedInstanceState.getString("url");
	    }
	    dialog = new ProgressDialog(this);
	    img_url="http://api.example:7081/";
	    initView();
	    loadData();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		outState.putString("comment_type", comment_type);
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume(){
		super.onResume();
		// Restarts paging from offset zero with an emptied list, so the first page is fetched
		// again.
		if(myApplication.isReloadComment){
			page_offset=0;
			dataList.clear();
			listAdapter.notifyDataSetChanged();
			loadData();
		}	
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops refresh or load-more runnables still inside their 100 ms delay, so they cannot run
		// against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
	private void initView(){
		back=(ImageView) findViewById(R.id.imageBack);
		title=(TextView) findViewById(R.id.title);
		title.setText("评论列表");
		say_something=(TextView) findViewById(R.id.say_something);
		list=(XListView) findViewById(R.id.list_view);

		list=(XListView) findViewById(R.id.list_view);
		// Load-more starts off and is only enabled once a page comes back full.
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
		dataList=new ArrayList<GuideDetailCommentBean>();
		myApplication=(MyApplication) getApplicationContext();
		mHandler = new Handler();
		listAdapter=new GuideDetailCommentListAdapter(this);
		overlay=(FrameLayout) findViewById(R.id.overlay);
	    popupView = View.inflate(this, R.layout.photo_select, null);
	    mPopupWindow =new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		   // A background drawable, even an empty one, is set together with outside-touchable so
		   // that touches outside the popup dismiss it.
		   mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);  
		mPopupWindow.getContentView().setFocusable(true);  	
	    lv = (ListView) popupView.findViewById(R.id.listview);  
	    // The overlay is shown by the row click listener and hidden here on any dismissal.
	    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
		// Action labels for the popup. The row click listener clears and refills this same list
		// and calls notifyDataSetChanged, so the two entries added here are only the starting
		// contents.
		final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemText","回复");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("itemText","取消");
		hashMaps.add(map);
		hashMaps.add(map2);
		final SimpleAdapter simperAdapter = new SimpleAdapter(this,  
				hashMaps, R.layout.phone_select_item,  
			    new String[] { "itemText" },  
			    new int[] { R.id.item_text });  
	    lv.setAdapter(simperAdapter);  

	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					 long arg3) {
				mPopupWindow.dismiss();
				// The chosen action is identified by its label text, so these comparisons must
				// match the labels put into hashMaps.
				String type=((HashMap<String, Object>)arg0.getItemAtPosition(arg2)).get("itemText").toString();
				if(type.equals("回复")){
					Intent intent=new Intent(ParnerCommentListActivity.this,WriteParnerCommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", "re_comment");
					intent.putExtra("comment_id", current_comment.getId());
					intent.putExtra("re_name",current_comment.getUser_name());
					intent.putExtra("comment_type", comment_type);
					// Replying needs a non-null, non-empty login key; without one the login screen
					// opens instead of the write screen.
					if(myApplication.getLoginKey()!=null && !myApplication.getLoginKey().equals("")){
						IntentUtils.getInstance().startActivity(ParnerCommentListActivity.this, intent);	
					}else{
						Intent intent6 = new Intent(ParnerCommentListActivity.this,LoginActivity.class);
						IntentUtils.getInstance().startActivity(ParnerCommentListActivity.this, intent6);
					}
				}else if(type.equals("删除")){
					delectComment();
				}else{
					// Any other label, such as the cancel entry, only hides the overlay.
					overlay.setVisibility(View.GONE);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				current_comment=(GuideDetailCommentBean) list.getItemAtPosition(position);
				  hashMaps.clear();
				  String member_id=myApplication.getMemberID();
				  // The author of a comment or of the comment it replies to may also delete it
				  if(current_comment.getUser_id().equals(member_id) && !member_id.equals("")){
						HashMap<String, Object> map0 = new HashMap<String, Object>();
						map0.put("itemText","删除");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemText","回复");
						HashMap<String, Object> map2 = new HashMap<String, Object>();
						map2.put("itemText","取消");
						hashMaps.add(map0);
						hashMaps.add(map);
						hashMaps.add(map2);
				    }else if(current_comment.getRe_user_id().equals(member_id) && !member_id.equals("")){
						HashMap<String, Object> map0 = new HashMap<String, Object>();
						map0.put("itemText","删除");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemText","回复");
						HashMap<String, Object> map2 = new HashMap<String, Object>();
						map2.put("itemText","取消");
						hashMaps.add(map0);
						hashMaps.add(map);
						hashMaps.add(map2);
				    }else{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemText","回复");
						HashMap<String, Object> map2 = new HashMap<String, Object>();
						map2.put("itemText","取消");
						hashMaps.add(map);
						hashMaps.add(map2);
					}
					// The adapter is refreshed before the popup is shown, so it opens with this
					// row's actions; the overlay stays visible behind it until dismissal.
					simperAdapter.notifyDataSetChanged();
			        mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);    
			        overlay.setVisibility(View.VISIBLE);
			}
		});
		say_something.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	private void loadData(){
		// The progress dialog is cancelled in the callback whatever the response code.
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("size", String.valueOf(page_size));
	    params.put("offset", String.valueOf(page_offset));
	    

	    // The item id is sent under pinche_id only when comment_type is "parner"; any other type
	    // sends it as jianban_id.
	    if (comment_type.equals("parner")) {
	    	params.put("pinche_id",id);;
	    }else{
	    	params.put("jianban_id",id);
	    }

		RemoteDataHandler.asyncPostDataString(url, params,  new RemoteDataHandler.Callback() {	
	    	@Override 
	    	public void dataLoaded(ResponseData data) {  
	    		dialog.cancel();
	    		// Stops the pull header before the code check, so it resets even when the request
	    		// fails.
	    		list.stopRefresh();
	    		if (data.getCode() == 200) {  
	    			list.setRefreshTime(getTime());
	    			String json=data.getJson();
	    			try {
	    				JSONObject jsonObj=new JSONObject(json);
	    				if(!jsonObj.isNull("data")){
	    					String arr_str=jsonObj.getJSONObject("data").getString("comment");
	    					// An empty array leaves the list and the load-more state as they were.
	    					if(!arr_str.equals("[]")){
	    						ArrayList<GuideDetailCommentBean> dataList1=GuideDetailCommentBean.newInstanceList(arr_str);
	    						dataList.addAll(dataList1);
	    						// The adapter is attached again on each first-page load, then
	    						// handed the shared dataList.
	    						list.setAdapter(listAdapter);  
	    						listAdapter.setData(dataList);
	    						listAdapter.notifyDataSetChanged();
	    						// With page_size 10, a response of 10 rows enables load-more. A
	    						// response of 7 rows disables it, because that page was the last.
	    						if(dataList1.size()==page_size){
	    							list.setPullLoadEnable(true);
	    							list.setAutoLoadEnable(true);
	    						}else{
	    							list.setPullLoadEnable(false);
	    							list.setAutoLoadEnable(false);
	    						}
	    					}
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}  
	    		} 
	    	} 
	    }); 
	}
	private void loadMoreData(){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("size", String.valueOf(page_size));
	    params.put("offset", String.valueOf(page_offset));

	    if (comment_type.equals("parner")) {
	    	params.put("pinche_id",id);;
	    }else{
	    	params.put("jianban_id",id);
	    }
		RemoteDataHandler.asyncPostDataString(url, params,  new RemoteDataHandler.Callback() {	
	    	@Override 
	    	public void dataLoaded(ResponseData data) {  
	    		// Ends the load-more footer state before the response is inspected.
	    		list.stopLoadMore();
	    		if (data.getCode() == 200) {  
	    			String json=data.getJson();
	    			try {
	    				JSONObject jsonObj=new JSONObject(json);
	    				if(!jsonObj.isNull("data")){
	    					String arr_str=jsonObj.getJSONObject("data").getString("comment");
	    					if(!arr_str.equals("[]")){
	    						ArrayList<GuideDetailCommentBean> dataList1=GuideDetailCommentBean.newInstanceList(arr_str);
	    						dataList.addAll(dataList1);
	    						listAdapter.notifyDataSetChanged();
	    						if(dataList1.size()==page_size){
	    							list.setPullLoadEnable(true);
	    							list.setAutoLoadEnable(true);
	    						}else{
	    							list.setPullLoadEnable(false);
	    							list.setAutoLoadEnable(false);
	    						}
	    					}
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}  
	    		} else {
	    			// Undoes the advance made in onLoadMore. For example, offset 20 returns to 10,
	    			// so the next load-more asks for the same page again.
	    			page_offset=page_offset-page_size;
	    		}
	    	} 
	    }); 
	}
    private void delectComment(){
		dialog.setMessage("加载中...");
		dialog.show();
	    // This local url hides the list-loading url field; the removal endpoint is chosen by
	    // comment_type.
	    String url="";
		
	    if (comment_type.equals("parner")) {
	    	url="http://api.example:7084/index.php?r=pinchecomment/pinchecommentremove";
	    }else{
	    	url="http://api.example:7084/index.php?r=jianbancomment/jianbancommentremove";
	    }
		
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("user_id",myApplication.getMemberID());
	    params.put("comment_id",current_comment.getId());

		RemoteDataHandler.asyncPostDataString(url, params,  new RemoteDataHandler.Callback() {	
	    	@Override 
	    	public void dataLoaded(ResponseData data) {  
	    		dialog.cancel();
	    		if (data.getCode() == 200) {  
	    			String json=data.getJson();
	    			try {
	                    JSONObject obj1=new JSONObject(json).getJSONObject("status");
		    			// A status code of "0" means success; otherwise the server's status_des
		    			// text is shown.
		    			if(obj1.getString("code").equals("0")){
		    				Toast.makeText(ParnerCommentListActivity.this, "删除评论成功", Toast.LENGTH_SHORT).show();
		    				// Removing the row locally shifts every later server row back by one.
		    				// Lowering page_offset by one keeps the next load-more from skipping a
		    				// comment; for example, offset 10 becomes 9.
		    				dataList.remove(current_comment);
		    				page_offset--;
		    				listAdapter.notifyDataSetChanged();
		    				// Sets the flag that onResume checks, so the list is fetched again
		    				// from the start on the next resume.
		    				myApplication.isReloadComment=true;
		    			}else{
		    				Toast.makeText(ParnerCommentListActivity.this, obj1.getString("status_des"), Toast.LENGTH_SHORT).show();
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		} 
	    	} 
	    }); 
	}
	/**
	 * Month-day hour:minute text shown as the list's last refresh time.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	@Override
	public void onRefresh() {
		// After a 100 ms delay on mHandler, resets the paging state and fetches the first page, as
		// onResume does.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page_offset=0;
				dataList.clear();
				listAdapter.notifyDataSetChanged();
				loadData();
			}
		}, 100);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The offset advances before the request, so loadMoreData sends the next page's
				// offset; the failure branch rolls it back.
				page_offset=page_offset+page_size;
				loadMoreData();
			}
		}, 100);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.say_something:
			// A new top-level comment carries empty comment_id and re_name, unlike the re_comment
			// intent built from the popup.
			if(myApplication.getLoginKey()!=null && !myApplication.getLoginKey().equals("")){
				Intent intent2=new Intent(this,WriteParnerCommentActivity.class);
				intent2.putExtra("id", id);
				intent2.putExtra("type", "comment");
				intent2.putExtra("comment_id", "");
				intent2.putExtra("re_name", "");
				intent2.putExtra("comment_type", comment_type);
				IntentUtils.getInstance().startActivity(ParnerCommentListActivity.this, intent2);				
			}else{
	    		Intent intent3 = new Intent(ParnerCommentListActivity.this,LoginActivity.class);
				IntentUtils.getInstance().startActivity(ParnerCommentListActivity.this, intent3);
			}
			break;
		case R.id.imageBack:
			// Closes with the same left-slide transition used for the hardware back key.
			finish();
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
			break;

		default:
			break;
		}
	}
	  @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean quit = false;
		// The hardware back key finishes the activity with the back button's animation and returns
		// false. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
            finish();  
            overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
            quit = false; 
        }else{
	        quit = super.onKeyDown(keyCode, event);  
        }  
         return quit;  
	  }
}
