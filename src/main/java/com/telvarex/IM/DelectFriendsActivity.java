/*
 * Shows a friend's profile and lets the logged-in user remove the friend or clear the chat history
 * with them. onCreate reads the friend id from the Intent or saved state and loads the profile
 * once from the user-info endpoint, filling avatar, gender, name, age and intro. Deleting asks for
 * confirmation and posts both user ids to the remove-friend endpoint. On success it deletes the
 * local record through IMFriendsDao, sends a broadcast with action "12", finishes
 * ChatFriendsDetailActivity if an instance is open, and closes this screen. Clearing history
 * deletes the conversation in the Hyphenate chat SDK under an id computed from the friend id.
 */
package com.telvarex.IM;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 删除好友
 * */
public class DelectFriendsActivity extends SlidingActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title,age,intro,user_name,clear_conversation;
	private Button delect;
	private RoundedImageView user_head;
	private ImageView gender;
	private String id;
	private ProgressDialog dialog;
	private IMFriendsDao friendsDao;
	private MyApplication myApplication;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions(); // 图片显示的参数
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String head_url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delect_friends_view);
		myApplication = (MyApplication) getApplicationContext();
		// A non-null bundle means recreation, so the id saved in onSaveInstanceState replaces the
		// Intent extra.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}
		friendsDao = new IMFriendsDao(this);
		dialog = new ProgressDialog(this);
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		user_head = (RoundedImageView) findViewById(R.id.img);
		gender = (ImageView) findViewById(R.id.gender);
		age = (TextView) findViewById(R.id.age);
		intro = (TextView) findViewById(R.id.intro);
		user_name = (TextView) findViewById(R.id.user_name);
		clear_conversation = (TextView) findViewById(R.id.clear_conversation);
		delect = (Button) findViewById(R.id.delect);
		
		title.setText("删除好友");
		
		back.setOnClickListener(this);
		clear_conversation.setOnClickListener(this);
		delect.setOnClickListener(this);
		
		// Unlike the profile screen, this one loads the profile only once, in onCreate, not on
		// every resume.
		getUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	/*
	 * 获取用户信息
	 */
	private void getUserInfo() {
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.example:7084/index.php?r=mobileuser/seeuserinfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The dialog closes on every response; a code other than 200 leaves the views
				// untouched.
				dialog.cancel();
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj
								.getJSONObject("status");// 获取status数据
						// Only status code "0" counts as success; anything else shows a toast.
						if (obj1.getString("code").equals("0")) {// 请求成功
							Log.e("user", json);
							JSONObject obj = jsonObj.getJSONObject("data");
							// With no iconsrc, gender "0" gets the bundled girl image and other
							// genders keep the layout default.
							if (obj.getString("iconsrc").equals("")) {// 用户头像
								if (obj.getString("gender").equals("0"))
									user_head.setBackgroundResource(R.drawable.girl);
							} else {
								imageLoader.displayImage(
										"http://info.example:7082"
												+ obj.getString("iconsrc"),
										user_head, options,
										animateFirstListener);
								
								// The zoom viewer gets the relative icon path and the image host
								// separately; the click listener is attached only here, so with no
								// avatar, tapping the image does nothing.
								final Intent intent1 = new Intent(DelectFriendsActivity.this,ImageZoomPlayActivity.class);
								intent1.putExtra("img", obj.getString("iconsrc"));
								intent1.putExtra("position", "0");
								intent1.putExtra("img_host_url", "http://info.example:7082");
								
								user_head.setOnClickListener(new View.OnClickListener() {
								    @Override
									public void onClick(View v) {
								    	startActivity(intent1);
							        }
								});
							}

							if (obj.getString("gender").equals("1"))// 用户性别
								gender.setBackgroundResource(R.drawable.icon_boy);
							else if (obj.getString("gender").equals("0"))
								gender.setBackgroundResource(R.drawable.icon_girl);
							user_name.setText(obj.getString("nickname"));
							// optString returns an empty string when age is missing, so the text
							// then shows only the unit.
							age.setText(obj.optString("age") + "岁");
							if (obj.getString("intro").equals(""))
								intro.setText("简介：无");
							else
								intro.setText("简介：" + obj.getString("intro"));
						} else {
							Toast.makeText(DelectFriendsActivity.this, "获取用户信息失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/*
	 * 删除好友
	 */
	private void delect() {
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.example:7084/index.php?r=hichat/removefriendbyuserid";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("frienduser_id", id);
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj = jsonObj
								.getJSONObject("status");
						// Code "103" gets its own message about failed user verification; every
						// other non-zero code gets a generic failure toast.
						if (obj.getString("code").equals("0")) {
							Toast.makeText(DelectFriendsActivity.this, "删除好友成功",
									Toast.LENGTH_SHORT).show();
							// The local friend record is deleted only after the server has
							// confirmed the removal.
							friendsDao.delectFriends(id);
							// Receivers registered for the action string "12" are notified of the
							// removal.
							Intent intent = new Intent("12");//发送广播
							sendBroadcast(intent);
							// The detail screen is reached through its static instance field and
							// finished as well, so going back does not return to the removed
							// friend.
							if(ChatFriendsDetailActivity.instance != null)
								ChatFriendsDetailActivity.instance.finish();
							finish();
							overridePendingTransition(
									R.anim.activity_left_in,
									R.anim.activity_left_out);
						} else if (obj.getString("code").equals("103")) {
							Toast.makeText(DelectFriendsActivity.this, "用户验证失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DelectFriendsActivity.this, "发送请求信息失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.delect:// 删除好友
			// The network call runs only from the positive button; the negative button just
			// dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("确定要删除该好友吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							delect();
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create().show();
			break;
		case R.id.clear_conversation://清空跟该好友的聊天记录
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("提示").setMessage("确定要清空跟该好友的聊天记录吗？");
			b.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//环信id
							String friends_id = String.valueOf(7289132 + Integer.parseInt(id) ^ 0x8e);
							// The true flag tells the chat SDK to delete the stored messages along
							// with the conversation.
							EMClient.getInstance().chatManager().deleteConversation(friends_id, true);//删除跟该好友的聊天记录
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create().show();
			break;
		}
	}

	/**
	 * Back finishes with the same slide-out animation as the on-screen back button; returning
	 * false reports the key as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
