/*
 * Shows the signed-in user's friends as a list headed by a group-chat row, and lets the user open
 * a friend's detail screen or the group list. It also opens a popup menu for adding friends or
 * creating a group. onCreate wires the views and, when a login key exists, calls loadData.
 * loadData posts the member ID, sorts the returned friends by pinyin, puts the group row first,
 * hands dataList to the adapter and rewrites the local friends table through IMFriendsDao. A
 * broadcast with action "12" clears dataList and reloads it, while onResume only swaps which of
 * the login button and the list is visible.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.ChatFriendsListAdapter;
import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.MyLetterListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class IMFriendsActivity extends SlidingActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	private ImageView back, show_menu;
	private PopupWindow mPopupWindow;
	private View popupView;
	private ListView list;
	private Handler mHandler;
	private TextView title, overlay;
	private Button login;
	/**
	 * Maps an index letter to a list position for the side letter bar; a letter with no entry
	 * leaves the list where it is.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Backing list handed to the adapter; loadData appends to it, so it must be cleared before a
	 * reload to avoid duplicate rows.
	 */
	private ArrayList<ChatFriendsListBean> dataList;
	private ChatFriendsListAdapter adapter;
	/**
	 * Screen width in pixels, used to size and offset the popup menu.
	 */
	private int w;
	private RelativeLayout add_friends_box, creat_group_box;
	private MyLetterListView letterListView;
	private ProgressDialog dialog;//加载框
	private boolean isScroll = false;
	private IMFriendsDao friendsDao;
	private	MyApplication myApplication;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_friends_view);
        myApplication = (MyApplication)getApplicationContext();
        friendsDao = new IMFriendsDao(this);
        dialog = new ProgressDialog(this);
    	back = (ImageView)findViewById(R.id.imageBack);
    	show_menu = (ImageView)findViewById(R.id.show_menu);
    	title = (TextView)findViewById(R.id.title);
    	title.setText("好友");
    	mHandler	  = new Handler();
    	
    	list = (ListView) findViewById(R.id.list_view);
    	login = (Button)findViewById(R.id.login);
    	letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
    	letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
    	alphaIndexer = new HashMap<String, Integer>();
    	
    	dataList = new ArrayList<ChatFriendsListBean>();
    	adapter = new ChatFriendsListAdapter(this,this);
    	
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 is the group-chat row that loadData builds with type "1", so it takes
				// the else branch and opens the group list; rows of type "0" are friends and pass
				// their ID, avatar and name to the detail screen.
				ChatFriendsListBean bean = (ChatFriendsListBean)list.getItemAtPosition(position);
				Intent intent;
				if(bean.getType().equals("0")){
					intent = new Intent(IMFriendsActivity.this,ChatFriendsDetailActivity.class);
					intent.putExtra("user_id", bean.getUser_id());
					intent.putExtra("user_head", bean.getUser_head());
					intent.putExtra("user_name", bean.getUser_name());
				}else{
					intent = new Intent(IMFriendsActivity.this,ChatGroupListActivity.class);
				}
				IntentUtils.getInstance().startActivity(IMFriendsActivity.this, intent);
			}
		});
        //判断是否登录
		if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
			login.setVisibility(View.VISIBLE);
		}else{
			list.setVisibility(View.VISIBLE);
			loadData();
		}
    	//获取屏幕宽度
		w = getDeviceWidth(this);
		popupView = getLayoutInflater().inflate(R.layout.im_add_menu_view, null);
		// The popup is a third of the screen plus 30 pixels wide, e.g. 1080 / 3 + 30 = 390 on a
		// 1080-pixel screen; the last argument makes it focusable so it takes key and touch input.
		mPopupWindow = new PopupWindow(popupView, w/3+30, ViewGroup.LayoutParams.WRAP_CONTENT, true); 
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Gives the popup a background drawable built from a null bitmap, so it has a background
		// without drawing any image.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.getContentView().setFocusableInTouchMode(true);  
		mPopupWindow.getContentView().setFocusable(true);  
		add_friends_box	   = (RelativeLayout)popupView.findViewById(R.id.add_friends_box);
		creat_group_box   = (RelativeLayout)popupView.findViewById(R.id.creat_group_box);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
    	
		add_friends_box.setOnClickListener(this);
		creat_group_box.setOnClickListener(this);
		login.setOnClickListener(this);
    	show_menu.setOnClickListener(this);
    	back.setOnClickListener(this);
    	registerBoradcastReceiver();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	//判断是否登录
		if(myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")){
			login.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}else{
			list.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
		}
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pairs with registerBoradcastReceiver in onCreate, so the receiver stays registered for
    	// the activity's whole life.
    	unregisterReceiver(mBroadcastReceiver);
    }
    
    //注册一个广播，更改好友列表数据
  	public void registerBoradcastReceiver(){
  		IntentFilter myIntentFilter = new IntentFilter();
  		// The action string is matched literally in onReceive, so senders must use exactly "12".
  		myIntentFilter.addAction("12");
  		//注册广播
  		registerReceiver(mBroadcastReceiver, myIntentFilter);
  	}
  	
  	//接收广播的Receiver
  	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			String action = intent.getAction();
  			if(action.equals("12")){
  				list.setVisibility(View.VISIBLE);
  				login.setVisibility(View.GONE);
  				// Cleared first because loadData appends to dataList rather than replacing it.
  				dataList.clear();
  				loadData();
  				
  			}
  		}
  	};
    
	//加载数据
	private void loadData() {
		// The dialog stays up until the response arrives; dataLoaded cancels it for every HTTP
		// result, including failures.
		dialog.setMessage("加载中...");
		dialog.show();
		//组合请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id",myApplication.getMemberID());
		//发送请求
		String url = "http://info.example:7084/index.php?r=hichat/friendlist";
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() { 
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				// Non-200 responses only close the dialog and leave the list as it was.
				if(data.getCode() == HttpURLConnection.HTTP_OK){
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject status = jsonObj.getJSONObject("status");
						// Status "0" is success and "103" shows a failed-verification toast. Any
						// other status code is ignored without feedback, and malformed JSON only
						// prints a stack trace.
						if(status.getString("code").equals("0")){//查询成功
							JSONObject jsonData = jsonObj.getJSONObject("data");
							String arr_str = jsonData.getString("friends");
							// The friends field is read as a string and compared with "[]" to
							// detect an empty array; the bean factory then parses that string
							// together with the member ID.
							if(!arr_str.equals("[]")){
								ArrayList<ChatFriendsListBean> dataList1 = ChatFriendsListBean.newInstanceList(arr_str, myApplication.getMemberID());
								//加入分组，支持排序
								Collections.sort(dataList1, comparator);
								//添加群组列表数据
								ChatFriendsListBean group = new ChatFriendsListBean("group", "群聊", "", "", "", "1", "");
								dataList1.add(0, group);
								dataList.addAll(dataList1);
								list.setAdapter(adapter);
								adapter.setData(dataList);
								//保存到数据库中
								int size = dataList.size();
								// The table is cleared and refilled so it mirrors the latest
								// server list; the loop starts at 1 to skip the group row, which
								// is not a friend.
								friendsDao.clearFriends();
								for (int i = 1; i < size; i++) {//0位置是群组分割的
									ChatFriendsListBean bean = dataList.get(i);
									friendsDao.saveFriends(bean);
								}

							}else{
								//添加群组列表数据
								ChatFriendsListBean group = new ChatFriendsListBean("group", "群聊", "", "", "", "1", "");
								// With no friends only the group row is shown, and the stored
								// friends table is left untouched.
								dataList.add(0, group);
								list.setAdapter(adapter);
								adapter.setData(dataList);
							}
						}else if(status.getString("code").equals("103")){//用户验证失败
							Toast.makeText(IMFriendsActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

    //升序排序
    Comparator comparator = new Comparator<ChatFriendsListBean>() {
		@Override
		public int compare(ChatFriendsListBean lhs, ChatFriendsListBean rhs) {
			// Orders by first pinyin character, then by the whole string. For example, "li" and
			// "lu" both start with 'l', so the full compare puts "li" first. Every pinyin must be
			// at least one character long for substring(0, 1).
			String a = lhs.getPinyin();
			String b = rhs.getPinyin();
			int index = a .substring(0, 1).compareTo(b.substring(0, 1));
			if (index == 0) {
				index = a.compareTo(b);
			}
			return index;
		}

	};
	
	private String getTime() {
		SimpleDateFormat ft = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return ft.format(new Date());
	}
    
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(final String s) {
			isScroll = false;
			// alphaIndexer.get returns null for a letter with no entry, so touching such a letter
			// does nothing.
			if(alphaIndexer.get(s) != null){
				int position = alphaIndexer.get(s);
				 //设置要显示的位置
				list.setSelection(position);
			}
		}
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		
	}
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.imageBack:
			//返回
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.show_menu:
			//显示菜单列表
			mPopupWindow.showAsDropDown(show_menu, -w/3, 0);
			break;
		case R.id.login:
			//跳转到登录页面
			Intent intent = new Intent(this,LoginActivity.class);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		case R.id.add_friends_box:
			//跳转到搜索添加好友
			mPopupWindow.dismiss();
			intent = new Intent(this,ChatSearchFriendsActivity.class);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		case R.id.creat_group_box:
			//跳转到创建群组
			mPopupWindow.dismiss();
			intent = new Intent(this,ChatCreatGroupActivity.class);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			// The activity is already finishing with the slide-out animation, and returning false
			// reports the key event as not consumed.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
  //获取屏幕宽度
  	public static int getDeviceWidth(Context context){
  		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  		Display display = wm.getDefaultDisplay();
  		// Width in pixels of the default display.
  		int width = display.getWidth();
  		return width;
  	}
  	
}
