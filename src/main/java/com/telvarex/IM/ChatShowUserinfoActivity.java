/*
 * Shows another user's profile and offers to message them, add them as a friend or enlarge their
 * avatar. Each onResume posts the user id to the user-info endpoint. The async callback fills the
 * header views, keeps the raw JSON in user_info and the avatar path and nickname in fields, then
 * hands the same JSON to initData, which builds the detail list. onClick reads those fields, so
 * until the first successful response the avatar viewer stays closed and the message screen gets
 * empty values. The id comes from the launching Intent, or from the saved state after recreation.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.UserInfoListAdapter1;
import com.telvarex.bean.UserInfoBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.MemberInfoActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShowUserinfoActivity extends SlidingActivity implements View.OnClickListener{
	
	private ImageView back;
	private ProgressDialog dialog;
	private Button send_message,add_friends;
	private ImageView user_head,sex;
	private TextView member,intro;
	private MyListView list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions(); // 图片显示的参数
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private UserInfoListAdapter1 listAdapter;
	private ArrayList<UserInfoBean> arr;
	private MyApplication myApplication;
	/**
	 * head_url and user_name start empty rather than null so onClick can compare and pass them
	 * before data loads; user_info stays null until a response with status code "0" arrives.
	 */
	private String id="",user_info,head_url="",user_name="";//用户id，用户信息的json数据
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_show_userinfo_view);
		
		// A non-null bundle means the activity is being recreated, so the id saved by
		// onSaveInstanceState is used instead of the Intent extra.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}
		
		myApplication = (MyApplication) getApplicationContext();
		back = (ImageView) findViewById(R.id.back);
		dialog = new ProgressDialog(this);
		
		user_head = (ImageView) findViewById(R.id.user_head);
		sex = (ImageView) findViewById(R.id.sex);
		member = (TextView) findViewById(R.id.member);
		intro = (TextView) findViewById(R.id.intro);
		list = (MyListView) findViewById(R.id.list);
		send_message = (Button) findViewById(R.id.send_message);
		add_friends = (Button) findViewById(R.id.add_friends);
		
		back.setOnClickListener(this);
		user_head.setOnClickListener(this);
		send_message.setOnClickListener(this);
		add_friends.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Loading here rather than in onCreate refetches the profile each time the screen returns
		// to the foreground, and a new list adapter is built each time.
		getUserInfo();
	}
	
	/*
	 * 获取用户信息
	 * */
	private void getUserInfo(){
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.example:7084/index.php?r=mobileuser/seeuserinfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The dialog is cancelled before the HTTP code check, so it closes on every
				// response; a code other than 200 leaves the views unchanged.
				dialog.cancel();
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
			    		JSONObject obj1 = jsonObj.getJSONObject("status");//获取status数据
			    		// The server reports success as the string "0" in status.code; any other
			    		// value only shows a toast and leaves the views as they were.
			    		if(obj1.getString("code").equals("0")){//请求成功
			    			user_info = json;
			    			JSONObject obj = jsonObj.getJSONObject("data");
			    			// An empty iconsrc means no avatar: gender "0" gets the bundled girl
			    			// image and any other gender keeps the layout default. A non-empty
			    			// iconsrc is a relative path, appended to the image host for display
			    			// and kept in head_url for the zoom viewer.
			    			if(obj.getString("iconsrc").equals("")){//用户头像
			    				if(obj.getString("gender").equals("0"))
		    						user_head.setBackgroundResource(R.drawable.girl);
			    			}else{
			    				head_url = obj.getString("iconsrc");
			    				imageLoader.displayImage("http://info.example:7082"+obj.getString("iconsrc"), user_head, options, animateFirstListener);
			    			}
			    			
			    			if(obj.getString("gender").equals("1"))//用户性别
				    			sex.setBackgroundResource(R.drawable.icon_boy);
		    				else if(obj.getString("gender").equals("0"))
			    				sex.setBackgroundResource(R.drawable.icon_girl);
			    			member.setText(obj.getString("nickname"));
			    			user_name = obj.getString("nickname");
			    			// An empty intro still shows the label, followed by a placeholder for
			    			// none.
			    			if(obj.getString("intro").equals(""))
			    				intro.setText("简介：无");
			    			else
			    				intro.setText("简介："+obj.getString("intro"));
			    			initData(json);
				    	}else{
				    		Toast.makeText(ChatShowUserinfoActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				    	}
					} catch (JSONException e) {
			    		e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Builds label/value rows from the data object of a successful response. Rows appear in the
	 * order obj.keys() yields the keys, not in the order the checks below are written, and keys
	 * not checked below are ignored.
	 */
	private void initData(String data){
		listAdapter = new UserInfoListAdapter1(this);
		arr = new ArrayList<UserInfoBean>();
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONObject obj = jsonObj.getJSONObject("data");
			Iterator<?> keyList = obj.keys();
			while(keyList.hasNext()){
				UserInfoBean bean;
				String k = keyList.next().toString();
				// Text fields with an empty value produce no row.
				if(k.equals("nickname") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("名字",obj.getString(k));
					arr.add(bean);
				}
				// Gender always yields a row, even when empty: "1" and "0" map to the two labels
				// and any other value, e.g. "2", maps to the unknown label.
				if(k.equals("gender")){
					if(obj.getString(k).equals("1"))
	    				bean = new UserInfoBean("性别","男");
					else if(obj.getString(k).equals("0"))
	    				bean = new UserInfoBean("性别","女");
					else
						bean = new UserInfoBean("性别","未知");
					arr.add(bean);
				}
				if(k.equals("birthday") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("生日",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("job") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("职业",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("location") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("所在地",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("qq") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("QQ",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("wechat") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("微信",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("weibo") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("微博",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("email") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("邮箱",obj.getString(k));
					arr.add(bean);
				}
				if(k.equals("mobile") && !obj.getString(k).equals("")){
					bean = new UserInfoBean("电话",obj.getString(k));
					arr.add(bean);
				}
			}
			// The adapter and list are recreated on every call, so a refresh replaces the rows
			// instead of appending to them.
			listAdapter.setMineTypes(arr);
			list.setAdapter(listAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the clicks registered in onCreate; both login-gated cases share the intent variable
	 * and launch it after the switch branch.
	 */
	public void onClick(View v){
		Intent intent = null;
		switch(v.getId()){
		case R.id.user_head://查看用户头像
			Intent intent1 = new Intent(ChatShowUserinfoActivity.this,
					ImageZoomPlayActivity.class);
			intent1.putExtra("img", head_url);
			intent1.putExtra("position", "0");
			intent1.putExtra("img_host_url", "http://info.example:7082");
			// The viewer opens only once a non-empty avatar path has been loaded; the relative
			// path and the host are passed as separate extras.
			if(!head_url.equals("")){
				startActivity(intent1);
				overridePendingTransition(0, 0);
			}
			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.send_message://向用户发信息
			// A null or empty login key means nobody is logged in, so the login screen is launched
			// instead.
			if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals(""))
				intent = new Intent(ChatShowUserinfoActivity.this,LoginActivity.class);
			else{
				// Comparing with the logged-in member id stops a user from messaging themself;
				// break leaves the case before the launch below.
				if (id.equals(myApplication.getMemberID())) {
					Toast.makeText(this, "不能为自己发信息", Toast.LENGTH_SHORT).show();
					break;
				}else{
					intent = new Intent(ChatShowUserinfoActivity.this,IMSendMsgActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("user_head", head_url);
					intent.putExtra("user_name", user_name);
				}
			}
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		case R.id.add_friends://加为好友
			if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals(""))
				intent = new Intent(ChatShowUserinfoActivity.this,LoginActivity.class);
			else{
				// Same self check as for messaging; here the greeting screen receives only the
				// target id.
				if (id.equals(myApplication.getMemberID())) {
					Toast.makeText(this, "不能加自己为好友", Toast.LENGTH_SHORT).show();
					break;
				}else{
					intent = new Intent(ChatShowUserinfoActivity.this,ChatGreetActivity.class);
					intent.putExtra("id", id);
				}
			}
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		// Opens the member editor with the raw profile JSON, and only after user_info has been set
		// by a successful load.
		case R.id.edit://编辑个人信息
			intent = new Intent(ChatShowUserinfoActivity.this,MemberInfoActivity.class);
			intent.putExtra("data", user_info);
			if(user_info != null){
				IntentUtils.getInstance().startActivity(this, intent);
			}
			break;
		}
	}
	
	/**
	 * The back key finishes with the same slide-out animation as the back button; returning false
	 * reports the event as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
