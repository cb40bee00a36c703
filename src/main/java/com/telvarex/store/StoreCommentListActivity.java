/*
 * Shows a paged list of comments for one place, fetched by POST from a URL given in the Intent,
 * with the place id sent under a parameter key picked by comment_type. onResume, pull-to-refresh
 * and a RELOAD result clear the list and load again, while load-more advances page_offset by
 * page_size and appends to the same list. Tapping a row shows a bottom popup menu over a dim
 * overlay; its reply entry and the say_something button open StoreWriteCommentActivity, or
 * LoginActivity when no login key is stored. id, comment_type and url are saved and restored with
 * the instance state, so a recreated screen queries the same list.
 */
package com.telvarex.store;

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
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh and load-more events from the XListView as well as clicks on the back
 * and say_something views.
 */
public class StoreCommentListActivity extends SlidingActivity implements View.OnClickListener, XListView.IXListViewListener {

	private ImageView back;
	
	private XListView list;
	
	private PopupWindow mPopupWindow;
	private ListView lv;
	private View popupView;
	
    private TextView title;
    private TextView say_something;
    
    /**
     * Paging uses an item offset, not a page number: each load-more adds page_size, so offsets run
     * 0, 10, 20 and so on.
     */
    private int page_size = 10;
    private int page_offset = 0;
    
    /**
     * Holds every page fetched since the last reset, and the whole list is handed to the adapter
     * after each response.
     */
    private ArrayList<GuideDetailCommentBean> dataList;	
	
	/**
	 * Set by a row click and read by the reply entry of the popup menu, so it always holds the
	 * last tapped comment.
	 */
	private GuideDetailCommentBean current_comment;

	private String id;
	
	private GuideDetailCommentListAdapter listAdapter;
    
    private String url = "";
    
    // 评论类型
    private String comment_type = "";
    
	private ProgressDialog dialog;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();	
	
	private MyApplication myApplication;
	
	private Handler mHandler;
	
	private FrameLayout overlay;
	
	private String img_url;
	
    /**
     * Request code that onActivityResult answers by clearing the list and loading again.
     */
    private int RELOAD = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_detail_comment_list_view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
        // A fresh start reads the extras from the Intent, and a recreated instance reads the
        // values stored by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
        	id = this.getIntent().getStringExtra("id");
            comment_type = this.getIntent().getStringExtra("comment_type");
            url = this.getIntent().getStringExtra("url");
        } else {
        	id = savedInstanceState.getString("id");
        	comment_type = savedInstanceState.getString("comment_type");
        	url = savedInstanceState.getString("url");
            
        }	
        // The dialog is created before onResume runs, because loadData shows it on every request.
        dialog = new ProgressDialog(this);
            
		this.img_url = "http://info.store.example:7081/";
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		outState.putString("comment_type", comment_type);
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Every time the screen comes to the front, the list is cleared and refetched, including the
	 * first showing after onCreate. page_offset is reset here, so the list is refetched from the
	 * first page.
	 */
	public void onResume() {
		super.onResume();
		// manually load data
		page_offset = 0;
		dataList.clear();
		loadData();
	}	


	public void onDestroy() {	
		super.onDestroy();	
		// Drops any refresh or load-more runnable still queued, so loadData does not run after the
		// screen is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}	

	private void initView() {
		
		back = (ImageView)findViewById(R.id.imageBack);	
		
		title = (TextView)findViewById(R.id.title);
		title.setText("评论列表");
		
		say_something = (TextView)findViewById(R.id.say_something);
		
		list = (XListView)findViewById(R.id.list_view);
		
		list = (XListView)findViewById(R.id.list_view);
		list.setPullRefreshEnable(true);
		// Load-more starts switched off and is switched on only after a response returns a full
		// page.
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);
				
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				current_comment = (GuideDetailCommentBean)list.getItemAtPosition(position);
				// 显示菜单
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				// 显示遮罩层
				overlay.setVisibility(View.VISIBLE);		
				
			}
		});
		
		// The list is created here in onCreate, and onResume depends on it when it clears the
		// list.
		dataList = new ArrayList<GuideDetailCommentBean>();
		
		// 实例化
		myApplication = (MyApplication)getApplicationContext();
		mHandler = new Handler();

		listAdapter = new GuideDetailCommentListAdapter(this);
		
		// 遮罩层
		overlay = (FrameLayout)findViewById(R.id.overlay);			
		
		// 初始化popupmenu
		// 获取自定义布局文件photo_select.xml的视图
		popupView = getLayoutInflater().inflate(R.layout.photo_select,null, false);
		// 创建PopupWindow实例
		mPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);   

		// The popup is built with focus set to true, so it takes key input while it is shown.
		mPopupWindow.setTouchable(true);   
		mPopupWindow.setOutsideTouchable(true);
		// 这个很重要   
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		
		lv = (ListView) popupView.findViewById(R.id.listview);		
		
		// Every way of closing the menu hides the overlay again through this listener.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		}); 
		
		// Builds the two menu rows, reply and cancel. The click handler compares the row text with
		// the same literal, so the two strings must stay identical.
		ArrayList<HashMap<String,Object>> hashMaps=new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("itemText", "回复");
		HashMap<String, Object> map2=new HashMap<String, Object>();
		map2.put("itemText", "取消");
		hashMaps.add(map);
		hashMaps.add(map2);
		// 适配器
		SimpleAdapter simperAdapter = new SimpleAdapter(StoreCommentListActivity.this,hashMaps,R.layout.phone_select_item,new String[]{"itemText"},new int[]{R.id.item_text});
		// 配置适配器
		lv.setAdapter(simperAdapter);
		// 设置ITEM的单击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override			
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				
				// The popup is dismissed before any branch runs, so the dismiss listener hides the
				// overlay in both cases.
				mPopupWindow.dismiss();
				HashMap<String, Object> map=(HashMap<String, Object>)parent.getItemAtPosition(position);
				String tips=map.get("itemText").toString();
				if(tips.equals("回复")){
					
					// 跳转到评论
					Intent intent = new Intent(StoreCommentListActivity.this, StoreWriteCommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", "re_comment");
					intent.putExtra("comment_id", current_comment.getId());
					intent.putExtra("re_name", current_comment.getUser_name());
					intent.putExtra("comment_type", comment_type);
					
					// 验证是否登录
					if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
						Intent intent2 = new Intent(StoreCommentListActivity.this,LoginActivity.class); 
						IntentUtils.getInstance().startActivity(StoreCommentListActivity.this, intent2);	
					}
					else{					
						IntentUtils.getInstance().startActivity(StoreCommentListActivity.this, intent);
					}
					// The slide-in animation is applied to whichever activity was started.
					overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
				}
				else{
					overlay.setVisibility(View.GONE);
				}
	   
			}
		});
		
		say_something.setOnClickListener(this);	
		back.setOnClickListener(this);
	}
	
	private void loadData(){
		
		dialog.setMessage("加载中...");
		dialog.show();
		
    	HashMap<String, String> params = new HashMap<String, String>();	
    	params.put("size", String.valueOf(page_size));
    	params.put("offset", String.valueOf(page_offset));
    	
    	// The place id is sent under a key chosen by comment_type. Any value other than farm, food
    	// or hotel, including an empty string, sends it as sightid.
    	if(comment_type.equals("farm")){
    		params.put("farmresortid", id);
    	}
    	else if(comment_type.equals("food")){
    		params.put("restaurantid", id);
    	}
    	else if(comment_type.equals("hotel")){
    		params.put("innid", id);
    	}
    	else{
        	params.put("sightid", id);
    	}
		  
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				
				@Override
				public void dataLoaded(ResponseData data) {
					
					// A code other than 200 only stops the dialog and the list indicators, and the
					// shown list is left unchanged.
					if(data.getCode() == 200){
						
						
						dialog.cancel();
						list.stopRefresh();							
						list.setRefreshTime(getTime());
						
						String json = data.getJson();
		                  
						try {
							JSONObject jsonObj = new JSONObject(json);
							// When data is null, the dialog and refresh are already stopped, and
							// the list and load-more state stay as they were.
							if(!jsonObj.isNull("data")){
								
								String arr_str = jsonObj.getJSONObject("data").getString("comment");
								// An empty page is found by matching the literal "[]" text. It
								// ends paging without touching the adapter.
								if(!arr_str.equals("[]")){
									
									ArrayList<GuideDetailCommentBean> dataList1 = GuideDetailCommentBean.newInstanceList(arr_str);
									dataList.addAll(dataList1);
									
									// The adapter is set on the first load and fed the whole
									// accumulated list, not just the new page.
									if(list.getAdapter() == null){
										list.setAdapter(listAdapter);
									}
						    		listAdapter.setData(dataList);
						    		listAdapter.notifyDataSetChanged();	
					    		
						    		// 取回的条数等于每页显示条数时允许加载更多
						    		if(dataList1.size() == page_size){
							    		list.setPullLoadEnable(true);
										list.setAutoLoadEnable(true);							    			
						    		}
						    		else{
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);							    				    			
						    		}
								}
								else{
									// 没有数据更新
									list.stopLoadMore();
									list.setPullLoadEnable(false);
									list.setAutoLoadEnable(false);							    				    			
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}			
				   	}
				   	else{
				   		dialog.cancel();
				   		list.stopRefresh();
				   		list.stopLoadMore();
				   	}
				}
		}); 					
						
	}
		
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	super.onActivityResult(requestCode, resultCode, data);
        // Only a RELOAD request that ended with RESULT_OK triggers a reload.
        if (requestCode == RELOAD && resultCode == RESULT_OK) {        	
           
        	dataList.clear();
        	loadData();
        }
	}

	// 更新时间
	private String getTime() {	
		
		// Formats the current time as month-day hour:minute, shown as the last refresh time under
		// the list header.
		SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from offset 0 with an emptied list, run after a 100 ms delay on the
		// main thread handler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {			 
				page_offset = 0;
				dataList.clear();
				loadData();	
			}			
		}, 100);			
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Advances the offset by one page and appends the result. From offset 10 the next
				// request asks for items from 20 onward.
				page_offset = page_offset + page_size;
				loadData();	
			}			
     	}, 100);	
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id. The back image closes the screen with a left-slide
		// animation, and say_something opens the comment writer.
		switch(v.getId()){
		
			case R.id.imageBack:
				StoreCommentListActivity.this.finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				
			break;
			
			case R.id.say_something:
				
				// Unlike a reply, a new comment passes an empty comment_id and re_name and passes
				// the write URL explicitly. The login check works the same way as in the popup
				// menu.
				Intent intent = new Intent(StoreCommentListActivity.this, StoreWriteCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "comment");
				intent.putExtra("comment_id", "");
				intent.putExtra("url", "http://info.store.example:7084/index.php?r=guidecomment/guidecommentwrite");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", comment_type);
				// 验证是否登录
				if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
					Intent intent2 = new Intent(StoreCommentListActivity.this,LoginActivity.class); 
					IntentUtils.getInstance().startActivity(StoreCommentListActivity.this, intent2);	
				}
				else{
					IntentUtils.getInstance().startActivity(StoreCommentListActivity.this, intent);
				}
				overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
			break;

		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes the screen with the same animation as the back image and returns
		// false. Every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			StoreCommentListActivity.this.finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}
		else{
		    return super.onKeyDown(keyCode, event);
		}
		return false;	
	}
}
