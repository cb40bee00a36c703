/*
 * Shows a list of restaurants for the city held in the application object, fetched by POST from a
 * fixed endpoint and shown through an adapter that shares the dataList reference. onCreate wires
 * the views and calls loadData. Its callback parses the status and data objects, appends the
 * parsed beans, and keeps paging on only when the list's size equals page_size. Each load-more
 * waits one second, grows page_size and page_offset, then calls getMore, which appends the next
 * page the same way. The back icon and the back key both finish the activity with a slide-out
 * animation.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.StoreFoodListAdapter;
import com.telvarex.bean.StoreFoodBean;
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
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list view's refresh and load-more callbacks itself, so setXListViewListener(this)
 * routes them to onRefresh and onLoadMore here.
 */
public class FoodListActivity extends SlidingActivity implements View.OnClickListener ,XListView.IXListViewListener{
	
	private TextView title;
	private ImageView back;
	private XListView listView;
	private RelativeLayout  empty;
	/**
	 * Handed to the adapter through setData, so items appended here appear after
	 * notifyDataSetChanged without passing a new list.
	 */
	private ArrayList<StoreFoodBean> dataList;
	private StoreFoodListAdapter adapter;
	private ProgressDialog dialog;
	private MyApplication myApplication;
	private String type="";
	private Handler mHandler;
	private String url="";
	
	/**
	 * Starts at 10 and grows by 10 per load-more.
	 */
	private int page_size=10;
    /**
     * Offset of the next page; after the first load-more it is 10, so getMore asks for items from
     * 10 onward.
     */
    private int page_offset=0;
    
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_product_list);
		myApplication=(MyApplication)getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// On a fresh start the type comes from the launching intent; after recreation it comes
		// from the bundle written in onSaveInstanceState.
		if(savedInstanceState==null){ 
			type=getIntent().getStringExtra("type");
		}else{
			type=savedInstanceState.getString("type");
        }
		title=(TextView)findViewById(R.id.title);
		back=(ImageView)findViewById(R.id.imageBack);
		listView=(XListView)findViewById(R.id.list_view);
		empty= (RelativeLayout)findViewById(R.id.empty);
	
		// Pulling and auto-loading stay off until a response holds exactly page_size items.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				StoreFoodBean bean = (StoreFoodBean) listView.getItemAtPosition(position);
				Intent intent =new Intent(FoodListActivity.this, FoodDetailActivity.class);
				// The detail screen receives both the item id and its shop id as extras.
				intent.putExtra("id", bean.getId());
				intent.putExtra("shop_id", bean.getShop_id());
				IntentUtils.getInstance().startActivity(com.telvarex.store.FoodListActivity.this, intent);
			}
		});
		
		
		dialog=new ProgressDialog(this);
		mHandler = new Handler();
		
		url="http://info.store-api.example:7084/index.php?r=book/restaurantlist";
		                                              
		title.setText("美食");
		dataList=new ArrayList<StoreFoodBean>();
		adapter=new StoreFoodListAdapter(FoodListActivity.this);
		listView.setAdapter(adapter);
		adapter.setData(dataList);
		back.setOnClickListener(this);
		loadData();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }
		
	
	/**
	 * Sends only city_id, with no size or offset, and the progress dialog stays up until the
	 * callback cancels it.
	 */
	private void loadData(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
	
		params.put("city_id", myApplication.cityId);
		
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// Responses with any other HTTP code are ignored after the dialog is cancelled.
				dialog.cancel();
				if(data.getCode()==200){
					String json=data.getJson();
					try {
						 JSONObject jsonObj = new JSONObject(json);
						 JSONObject jstatus=jsonObj.getJSONObject("status");
						 String code=jstatus.getString("code");
						 if(code.equals("0")){
							 
							 // The refresh time is stamped only when the status code is "0".
							 listView.setRefreshTime(getTime());
							 
							 JSONObject jdata=jsonObj.getJSONObject("data");
							 String array=jdata.getString("restaurantlist");
							 // The raw array text is compared with "[]" before parsing, so an
							 // empty result shows the empty layout instead of the list.
							 if(!array.equals("[]")){
								 listView.setVisibility(View.VISIBLE);
						     	 empty.setVisibility(View.GONE);
								 ArrayList<StoreFoodBean> newItems = StoreFoodBean.newInstanceList(array);
								 dataList.addAll(newItems);

								 if (dataList.size()>0&&dataList != null) {
									 listView.stopLoadMore();
									 // With page_size at 10, a first response of 10 items turns
									 // load-more on, and one of 7 turns it off.
									 if(dataList.size()==page_size){
										 listView.setPullLoadEnable(true);
										 listView.setAutoLoadEnable(true);
									 }else{
										 listView.setPullLoadEnable(false);
										 listView.setAutoLoadEnable(false);
									 }
									 adapter.notifyDataSetChanged();
								 }
							 }else{
						    	 listView.setVisibility(View.GONE);
						    	 empty.setVisibility(View.VISIBLE);
							 }
						 }
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed or incomplete response hides the list and shows the empty
						// layout, just as an empty result does.
						listView.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	
	private void getMore(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
	
		params.put("city_id", myApplication.cityId);
		// Both counters rise by 10 together, so this is 10 on every call, for example 20 minus 10
		// on the first load-more.
		params.put("size", String.valueOf(page_size-page_offset));
		params.put("offset", String.valueOf(page_offset));
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				// Stopped before the code check, so the footer's loading state ends even when the
				// response is not 200.
				listView.stopLoadMore();
				if(data.getCode()==200){
					String json=data.getJson();
					try {
						 JSONObject jsonObj = new JSONObject(json);
						 JSONObject jstatus=jsonObj.getJSONObject("status");
						 String code=jstatus.getString("code");
						 if(code.equals("0")){
							 JSONObject jdata=jsonObj.getJSONObject("data");
							 String array=jdata.getString("restaurantlist");
							 // An empty page adds nothing and turns load-more off.
							 if(!array.equals("[]")){
								 
								 ArrayList<StoreFoodBean> newItems = StoreFoodBean.newInstanceList(array);
								 dataList.addAll(newItems);

								 if (dataList.size()>0&&dataList != null) {
									 // After the first load-more page_size is 20, so paging stays
									 // on only if 10 plus 10 items are now held. A short page of 4
									 // leaves 14 and turns it off.
									 if(dataList.size()==page_size){
										 listView.setPullLoadEnable(true);
										 listView.setAutoLoadEnable(true);
									 }else{
										 listView.setPullLoadEnable(false);
										 listView.setAutoLoadEnable(false);
									 }
									 adapter.notifyDataSetChanged();
								 }
							 }else{
								 listView.setPullLoadEnable(false);
								 listView.setAutoLoadEnable(false);
							 }
							 
						 }
					} catch (JSONException e) {
						// Unlike in loadData, a parse failure here keeps the items already shown.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private String getTime() {
		// Gives month-day then 24-hour time for the list's last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// The handler was made on the main thread in onCreate, so after the one-second delay the
		// list and counters change on the UI thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps loadData, which only appends, from adding onto the old
				// rows.
				dataList.clear();
				page_offset=0;
				loadData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					// Both counters grow by 10 before the request. page_size also acts as the
					// expected total checked in the callback, so the first load-more expects a total
					// of 20 and sends offset 10.
					page_size+=10;
					page_offset+=10;
					getMore();
					
			}
		}, 1000);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.imageBack:
	        	finish();
	     		overridePendingTransition(R.anim.activity_left_in,
	     				R.anim.activity_left_out);
	            break;
	        default:
	            break;
        }
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
	    boolean flag ;
	    // Back finishes with the same slide animation as the back icon, and other keys keep the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	finish();
     		overridePendingTransition(R.anim.activity_left_in,
     				R.anim.activity_left_out);
	         flag = false;
	    }else{
	        flag = super.onKeyDown(keyCode, keyEvent);
	    }
	    return flag;
	}

}
