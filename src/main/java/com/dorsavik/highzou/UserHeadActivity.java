/*
 * Shows the signed-in user's profile: avatar, gender icon, nickname, intro and a list of the
 * filled-in profile fields. getUserInfo posts the login token and member id. On a successful reply
 * it fills the header views, caches avatar and nickname on the shared application object, keeps
 * the raw reply in user_info, and passes it to initData to build the list rows. The application's
 * IsLoadUserInfo flag makes onResume fetch again, and a successful load clears it. Tapping edit
 * passes the stored reply to the edit screen, and tapping the avatar opens a zoom view of it.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHeadActivity extends SlidingActivity implements View.OnClickListener{
	private ImageView back;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private LinearLayout edit;
	private MyApplication myApplication;
	private TextView member, intro;
	private ImageView user_head, sex;
	/**
	 * Relative avatar path from the server; while it is empty, onClick skips the zoom view.
	 */
	private String head_url = "";
	private String head_host = "";
	private MyListView list;
	private UserInfoListAdapter1 listAdapter;
	/**
	 * Raw JSON of the last successful load; it is null until then, which keeps the edit button
	 * inert.
	 */
	private String user_info;
	private ArrayList<UserInfoBean> arr;
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_head);
		myApplication = (MyApplication) getApplicationContext();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        back = (ImageView)findViewById(R.id.back);
        dialog = new ProgressDialog(this);
        
        edit = (LinearLayout)findViewById(R.id.edit);

        user_head = (ImageView) findViewById(R.id.user_head);
        sex = (ImageView) findViewById(R.id.sex);
        member = (TextView) findViewById(R.id.member);
        intro = (TextView) findViewById(R.id.intro);
        list= (MyListView) findViewById(R.id.list);
        
        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        user_head.setOnClickListener(this);

        getUserInfo();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refetches only while the flag is set; a successful load clears it, so the profile
		// reloads again only after the flag is set elsewhere.
		if(myApplication.IsLoadUserInfo){
			getUserInfo();
		}
	}
	
	/**
	 * Shows a progress dialog, then posts token and user_id; the callback cancels the dialog on
	 * every reply before checking it.
	 */
	private void getUserInfo(){
		dialog.setMessage("加载中...");
		dialog.show();
		
		String url = "http://info.tourapp.example:7084/index.php?r=mobileuser/userinfo";
		HashMap<String,String> params = new HashMap<String,String>();
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        
        RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				
				// Replies other than HTTP 200 only close the dialog; no message is shown.
				if (data.getCode() == 200) {
					String json = data.getJson();
			    	try {
			            JSONObject jsonObj = new JSONObject(json);
			            String code = jsonObj.getJSONObject("status").getString("code");
			    		  
			            // The body's status.code decides the outcome: 0 is success, 103 and 102
			            // get their own toasts, and any other value gets the generic failure
			            // toast.
			            if(code.equals("0")){
							myApplication.IsLoadUserInfo = false;
							user_info = json;
				            JSONObject obj = jsonObj.getJSONObject("data");
				            // head_url is stored even when empty, so a profile without an avatar
				            // also disables the zoom tap.
				            head_url = obj.getString("iconsource");
				            
				            if(!(obj.getString("iconsource").equals(""))){
				            	myApplication.memberAvatar = head_url;
								myApplication.setMemberAvatar(head_url);
				            	// The path is relative, so the image host is prefixed here; the
				            	// zoom view gets path and host separately.
				            	imageLoader.displayImage("http://info.tourapp.example:7082" + obj.getString("iconsource"), user_head, options, animateFirstListener);
							}
				            
				            // Gender 1 and 0 select the two icons; any other value leaves the sex
				            // icon unchanged.
				            if(obj.getString("gender").equals("1")){
				            	sex.setBackgroundResource(R.drawable.icon_boy);
				            }else if(obj.getString("gender").equals("0")){
				            	sex.setBackgroundResource(R.drawable.icon_girl);
				            }
				            myApplication.nickName = obj.getString("nickname");
				    		myApplication.setNickName(obj.getString("nickname"));
				    		
				    		member.setText(obj.getString("nickname"));
				    		
				            if(obj.getString("intro").equals("")){
				            	intro.setText("简介：无");
				            }else{
				            	intro.setText("简介："+obj.getString("intro"));
				            }
				            
				            // initData parses the same string again to build the list rows.
				            initData(json);
			            }else if(code.equals("103")){
			            	Toast.makeText(UserHeadActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
			            }else if(code.equals("102")){
			            	Toast.makeText(UserHeadActivity.this, "缺少参数", Toast.LENGTH_SHORT).show();
			            }else{
			            	Toast.makeText(UserHeadActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			            }
				        
				    }catch (JSONException e) {
				      // A malformed body or a missing key lands here and shows the generic failure
				      // toast.
				      e.printStackTrace();
				      Toast.makeText(UserHeadActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				    }   
				}
			}
		});
	}
	
	/**
	 * Builds one row per recognised key of the data object, in the order keys() yields them, and
	 * ignores other keys. Empty values are skipped, except gender, which is always added and gets
	 * the third label when it is neither 1 nor 0. For data {nickname:"", gender:"2",
	 * job:"teacher"} the rows are gender (the third label) and job teacher.
	 */
	private void initData(String data) {
		
		listAdapter = new UserInfoListAdapter1(UserHeadActivity.this);
		
		arr = new ArrayList<UserInfoBean>();
		try {
			JSONObject obj = new JSONObject(data).getJSONObject("data");
			for (@SuppressWarnings("unchecked")
					Iterator<String> keys = obj.keys(); keys.hasNext();) { 
					String k = keys.next().toString();
					
					if(k.equals("nickname")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("名字",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("gender")){
						UserInfoBean bean;
						if(obj.getString(k).equals("1")){
							bean = new UserInfoBean("性别","男");
						}else if(obj.getString(k).equals("0")){
							bean = new UserInfoBean("性别","女");
						}else{
							bean = new UserInfoBean("性别","未知");
						}
						arr.add(bean);
					}
					
					if(k.equals("birthday")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("生日",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("job")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("职业",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("location")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("所在地",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("qq")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("QQ",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("wechat")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("微信",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("weibo")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("微博",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("email")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("邮箱",obj.getString(k));
							arr.add(bean);
						}
					}
					
					if(k.equals("mobile")){
						if(!obj.getString(k).equals("")){
							UserInfoBean bean = new UserInfoBean("电话",obj.getString(k));
							arr.add(bean);
						}
					}
					
			}
			listAdapter.setMineTypes(arr);
			list.setAdapter(listAdapter);
			
		} catch (JSONException e) {
			// On a parse error the adapter is never attached, so the list keeps its previous
			// content.
			e.printStackTrace();
		} 
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			case R.id.edit:
				// The intent is built first but only started once a successful load has stored
				// user_info.
				Intent intent1 = new Intent(this, MemberInfoActivity.class);
				intent1.putExtra("data", user_info);
				if(user_info!=null){
					IntentUtils.getInstance().startActivity(this, intent1);
				}
				break;
			case R.id.user_head:
				// Position 0 and the host are passed so the zoom view can resolve the relative
				// head_url; it opens with no transition animation.
				Intent intent2 = new Intent(this, ImageZoomPlayActivity.class);
				intent2.putExtra("img", head_url);
				intent2.putExtra("position", "0");
				intent2.putExtra("img_host_url", "http://info.tourapp.example:7082");
				if(!head_url.equals("")){
					startActivity(intent2);
					overridePendingTransition(0, 0);
				}
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key finishes with the same left slide animation as the back button and returns
	    // false instead of calling super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        
	        this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
