/*
 * Shows one group member's profile and lets the group owner remove that member or lets the viewer
 * go on to add them as a friend. onCreate reads the member id and group id from the intent, or
 * from the saved state that onSaveInstanceState writes, and picks which action buttons to show by
 * comparing the converted owner id and the local friends table against the current user. It then
 * calls getUserInfo to fill the profile asynchronously. Removal goes through a confirmation
 * dialog, then delect's asynchronous group call, then the handler, which shows a toast and closes
 * the screen on success.
 */
package com.telvarex.IM;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMGroupMemberDetailActivity extends SlidingActivity implements View.OnClickListener {
	private ImageView back,gender;
	private TextView age,intro,user_name,title;
	private RoundedImageView user_head;
	private Button remove_member,add_friends,delect;
	/**
	 * head_url starts empty and is only set when the profile response carries a non-empty icon
	 * path.
	 */
	private String id,group_id,head_url = "";
	private ProgressDialog dialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private MyApplication myApplication;
	private IMFriendsDao friendsDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_member_detail);
		myApplication = (MyApplication) getApplicationContext();
		// Restoring from savedInstanceState keeps the same member and group when the system
		// recreates the activity; the keys match the ones written in onSaveInstanceState.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			group_id = getIntent().getStringExtra("group_id");
		} else {
			id = savedInstanceState.getString("id");
			group_id = savedInstanceState.getString("group_id");
		}
		friendsDao = new IMFriendsDao(IMGroupMemberDetailActivity.this);//查询已经建立的好友关系
		dialog = new ProgressDialog(this);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		user_head = (RoundedImageView) findViewById(R.id.img);
		gender = (ImageView) findViewById(R.id.gender);
		age = (TextView) findViewById(R.id.age);
		intro = (TextView) findViewById(R.id.intro);
		user_name = (TextView) findViewById(R.id.user_name);
		// remove_member and delect are both looked up with R.id.delect, so they refer to the same
		// view, and onClick handles it under that id.
		remove_member = (Button) findViewById(R.id.delect);
		add_friends = (Button) findViewById(R.id.add_friends);
		delect = (Button) findViewById(R.id.delect);
		title.setText("成员信息");
		back.setOnClickListener(this);
		add_friends.setOnClickListener(this);
		remove_member.setOnClickListener(this);
		delect.setOnClickListener(this);
		// The owner string of the group must parse as an int, or parseInt throws and onCreate
		// stops here.
		EMGroup group = EMClient.getInstance().groupManager().getGroup(group_id);//获取群组
		// The owner's chat username becomes a member id by XOR with 0x8e and then subtracting
		// 7289132; delect applies the inverse. Example: username 7289272 has low byte 184, 184 XOR
		// 142 is 54, giving 7289142, minus 7289132 gives member id 10.
		int result = Integer.parseInt(group.getOwner()) ^ 0x8e; // 获取群主的id号码
	    String member_str = String.valueOf(result - 7289132);   //群主ID
	    // A friendship already stored locally between this member and the current user hides the
	    // add-friend button.
	    if(friendsDao.isExistsFriends(id, myApplication.getMemberID()) == true){
			add_friends.setVisibility(View.GONE);
		}else{
			add_friends.setVisibility(View.VISIBLE);
		}
		// Only the group owner sees the remove button.
		if (member_str.equals(myApplication.getMemberID())) { // 如果是群主								
			remove_member.setVisibility(View.VISIBLE);
		} else {
			remove_member.setVisibility(View.GONE);
		}
		// When the owner opens their own entry, both buttons are hidden, which overrides the two
		// checks above.
		if(member_str.equals(myApplication.getMemberID()) && member_str.equals(id)){
			remove_member.setVisibility(View.GONE);
			add_friends.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		getUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        outState.putString("group_id",group_id);
        super.onSaveInstanceState(outState);
    }

	/**
	 *  获取用户的信息
	 */
	private void getUserInfo(){
		// The dialog is cancelled first thing in the callback, so it closes on any response; a
		// non-200 code then leaves the layout's default fields without any message.
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.app.example:7084/index.php?r=mobileuser/seeuserinfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id",id);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				int code = data.getCode();
				if(code == 200){
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						// A status code of "0" means success; any other code shows a toast and
						// leaves the fields unfilled.
						if(status_obj.getString("code").equals("0")){
							Log.e("user", json);
							JSONObject user_obj = json_obj.getJSONObject("data");
							// With no icon, only gender "0" gets the default girl picture; any
							// other gender keeps the layout's default. A non-empty iconsrc is a
							// path appended to the image host.
							if(user_obj.getString("iconsrc").equals("")){
								if(user_obj.getString("gender").equals("0")){ //女
									user_head.setBackgroundResource(R.drawable.girl);
								}
							}else{
								head_url = user_obj.getString("iconsrc");
								imageLoader.displayImage("http://info.app.example:7082"+head_url, user_head, options, animateFirstListener);
							}
							// Gender "1" and "0" pick the boy and girl icons; any other value
							// leaves the icon unset.
							if(user_obj.getString("gender").equals("1")){
								gender.setBackgroundResource(R.drawable.icon_boy);
							}else if(user_obj.getString("gender").equals("0")){
								gender.setBackgroundResource(R.drawable.icon_girl);
							}
							user_name.setText(user_obj.getString("nickname"));
							// optString returns an empty string for a missing age, so the text
							// then shows only the suffix.
							age.setText(user_obj.optString("age")+"岁");
							// getString throws JSONException when intro is absent; the catch below
							// only prints the trace, so fields set before this point stay.
							if(user_obj.getString("intro").equals("")){
								intro.setText("简介：无");
							}else{
								intro.setText("简介："+ user_obj.getString("intro"));
							}
						}else{
							Toast.makeText(IMGroupMemberDetailActivity.this,"获取用户信息失败", Toast.LENGTH_SHORT).show();
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 删除群成员
	 */
	private void delect(){
		// Inverse of the conversion in onCreate: member id 10 plus 7289132 is 7289142, and XOR
		// with 0x8e gives username 7289272. A non-numeric id makes parseInt throw.
		String friends_id = String.valueOf((Integer.parseInt(id) + 7289132) ^ 0x8e); //需要转换成ID需要加上7289132，ID是string类型需要转换成int
		// The result is passed to handler as a Message with what 1 or 0, so the toast and finish
		// run on the main thread where the handler was created.
		EMClient.getInstance().groupManager().asyncRemoveUserFromGroup(group_id, friends_id,new EMCallBack() {//需异步执行
				@Override
				public void onSuccess() {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);						
				}

				@Override
				public void onProgress(int progress, String status) {
					
				}

				@Override
				public void onError(int code, String message) {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			// Removal only starts after the positive button is pressed; the negative button does
			// nothing beyond closing the dialog.
			case R.id.delect:
				AlertDialog.Builder builder = new AlertDialog.Builder(IMGroupMemberDetailActivity.this);
				builder.setTitle("提示").setMessage("确定要移除该成员吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						delect();
		             	} 									
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
		             	public void onClick(DialogInterface dialog, int which) { 
		             	}					
		        }).create().show();
				break;
			case R.id.add_friends:
				// ChatGreetActivity receives the member id under the "id" key.
				Intent add_friend_intent = new Intent(IMGroupMemberDetailActivity.this,ChatGreetActivity.class);
				add_friend_intent.putExtra("id", id);
				IntentUtils.getInstance().startActivity(IMGroupMemberDetailActivity.this, add_friend_intent);
				break;
		}
	}

	/**
	 * what 1 means the removal succeeded; any other value is reported as a failure and the screen
	 * stays open.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(IMGroupMemberDetailActivity.this, "移除成员成功！", Toast.LENGTH_SHORT).show();
				IMGroupMemberDetailActivity.this.finish();
				IMGroupMemberDetailActivity.this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			} else {
				Toast.makeText(IMGroupMemberDetailActivity.this,"移除成员失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the back arrow and
		// returns false instead of passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
