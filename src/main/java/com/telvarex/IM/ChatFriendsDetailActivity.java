/*
 * Shows another user's profile in the chat section. The user id, avatar URL and name come from the
 * intent extras on first launch, or from the saved state after recreation, and onSaveInstanceState
 * writes them back. Each onResume calls getUserInfo, which posts the id to the server. When the
 * status code is "0", it fills the avatar, gender icon, nickname and intro views, then passes the
 * raw JSON to initData to build the label/value list. Clicks lead to the delete screen, back
 * navigation, or the message screen, which requires a login key.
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
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFriendsDetailActivity extends SlidingActivity implements
		View.OnClickListener {

	private ImageView back, user_head, sex, delect;
	private TextView member, intro;
	private ProgressDialog dialog;
	private MyListView list;
	private MyApplication myApplication;
	private UserInfoListAdapter1 listAdapter;
	private String user_info;
	/**
	 * Set in onCreate, so it points at the most recently created instance.
	 */
	public static ChatFriendsDetailActivity instance;
	private ArrayList<UserInfoBean> arr;
	private Button send_message, add_friends;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * These empty defaults are overwritten in onCreate, and getStringExtra returns null for an
	 * absent extra.
	 */
	private String user_id = "", user_head_url = "", user_name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_show_userinfo_view);
		instance = this;
		// A non-null bundle means the activity is being recreated, so the keys from
		// onSaveInstanceState are read instead; the avatar key is "user_head" in the intent but
		// "user_head_url" in the bundle.
		if (savedInstanceState == null) {
			user_id = getIntent().getStringExtra("user_id");
			user_head_url = getIntent().getStringExtra("user_head");
			user_name = getIntent().getStringExtra("user_name");
		} else {
			user_id = savedInstanceState.getString("user_id");
			user_head_url = savedInstanceState.getString("user_head_url");
			user_name = savedInstanceState.getString("user_name");
		}
		myApplication = (MyApplication) getApplicationContext();
		back = (ImageView) findViewById(R.id.back);
		delect = (ImageView) findViewById(R.id.delect);
		delect.setVisibility(View.VISIBLE);
		dialog = new ProgressDialog(this);
		user_head = (ImageView) findViewById(R.id.user_head);
		sex = (ImageView) findViewById(R.id.sex);
		member = (TextView) findViewById(R.id.member);
		intro = (TextView) findViewById(R.id.intro);
		list = (MyListView) findViewById(R.id.list);
		send_message = (Button) findViewById(R.id.send_message);
		add_friends = (Button) findViewById(R.id.add_friends);
		add_friends.setVisibility(View.GONE);

		back.setOnClickListener(this);
		send_message.setOnClickListener(this);
		add_friends.setOnClickListener(this);
		delect.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("user_id", user_id);
		outState.putString("user_head_url", user_head_url);
		outState.putString("user_name", user_name);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches the profile every time the screen returns
		// to the foreground, for example after coming back from the delete screen.
		getUserInfo();
	}

	private void getUserInfo() {
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.example:7084/index.php?r=mobileuser/seeuserinfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Cancelled before any check, so the spinner also closes on non-200
						// responses and on JSON errors.
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								// Only status code "0" counts as success; any other code shows a
								// toast, and a missing key throws JSONException, which is only
								// printed.
								if (jsonObj.getJSONObject("status")
										.getString("code").equals("0")) {
									user_info = json;
									JSONObject obj = jsonObj
											.getJSONObject("data");
									// An empty iconsrc falls back to a bundled drawable chosen by
									// gender: "0" gives the girl image, and any other value gives
									// the boy image. A non-empty iconsrc is a relative path, so
									// the image host is prefixed before loading.
									if (obj.getString("iconsrc").equals("")) {
										if (obj.getString("gender").equals("0")) {
											user_head
													.setImageResource(R.drawable.girl);
										} else {
											user_head
													.setImageResource(R.drawable.boy);
										}
									} else {
										imageLoader.displayImage(
												"http://info.example:7082"
														+ obj.getString("iconsrc"),
												user_head,
												options,
												animateFirstListener);
										// 点击查看大图
										final Intent intent1 = new Intent(
												ChatFriendsDetailActivity.this,
												ImageZoomPlayActivity.class);
										// The zoom viewer gets the relative path and the host as
										// separate extras, with the position passed as the string
										// "0".
										intent1.putExtra("img",
												obj.getString("iconsrc"));
										intent1.putExtra("position", "0");
										intent1.putExtra("img_host_url",
												"http://info.example:7082");
										// The avatar only opens the zoom viewer when a remote
										// image exists; the fallback drawable gets no click
										// listener.
										user_head
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														startActivity(intent1);
													}
												});
									}
									// Unlike the avatar fallback, the sex icon is set only for "1"
									// or "0"; any other value leaves the layout's default.
									if (obj.getString("gender")
											.equals("1")) {
										sex.setImageResource(R.drawable.icon_boy);
									} else if (obj.getString("gender").equals(
											"0")) {
										sex.setImageResource(R.drawable.icon_girl);
									}
									member.setText(obj.getString("nickname"));
									if (obj.getString("intro").equals("")) {
										intro.setText("简介：无");
									} else {
										intro.setText("简介："
												+ obj.getString("intro"));
									}
									// initData re-parses the same JSON string instead of reusing
									// obj.
									initData(json);

								} else {
									Toast.makeText(ChatFriendsDetailActivity.this,
											"获取用户信息失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds the detail rows from the keys of the data object. Each recognised field with a
	 * non-empty value becomes one label/value bean, and gender always adds a row, mapping "1", "0"
	 * and anything else to three different labels. The rows follow the JSONObject's key iteration
	 * order, not the order of the checks below. A new adapter and list are created on every call,
	 * so a reload on resume replaces the rows instead of appending to them.
	 */
	private void initData(String data){
		listAdapter = new UserInfoListAdapter1(this);
		arr = new ArrayList<UserInfoBean>();
		try {
			JSONObject obj = new JSONObject(data).getJSONObject("data");
			Iterator<?> keyList = obj.keys();
			while (keyList.hasNext()) {
				// Appending "" turns the untyped Iterator element into a String.
				String k = keyList.next() + "";
				if (k.equals("nickname")) {
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("名字", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("gender")) {
					UserInfoBean bean;
					if (obj.getString(k).equals("1")) {
						bean = new UserInfoBean("性别", "男");
					} else if (obj.getString(k).equals("0")) {
						bean = new UserInfoBean("性别", "女");
					} else{
						bean = new UserInfoBean("性别", "未知");
					}
					arr.add(bean);
				}
				if (k.equals("birthday")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("生日", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("job")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("职业", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("location")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("所在地", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("qq")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("QQ", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("wechat")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("微信", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("weibo")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("微博", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("email")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("邮箱", obj.getString(k));
						arr.add(bean);
					}
				}
				if (k.equals("mobile")){
					if (!obj.getString(k).equals("")){
						UserInfoBean bean = new UserInfoBean("电话", obj.getString(k));
						arr.add(bean);
					}
				}
			}
			// The rows are handed to the adapter before it is attached, so the list draws complete
			// data.
			listAdapter.setMineTypes(arr);
			list.setAdapter(listAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delect:
				// The delete screen receives the user id under the key "id".
				Intent intent = new Intent(this, DelectFriendsActivity.class);
				intent.putExtra("id", user_id);
				IntentUtils.getInstance().startActivity(this, intent);
				break;
			case R.id.back:
				// overridePendingTransition comes right after finish so the exit uses the
				// left-slide animations instead of the default.
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
				break;
			case R.id.send_message:
				// Without a login key, the tap opens the login screen instead of messaging.
				if (myApplication.getLoginKey().equals("")
						|| myApplication.getLoginKey() == null) {
					final Intent intent1 = new Intent(ChatFriendsDetailActivity.this,
							LoginActivity.class);
					IntentUtils.getInstance().startActivity(this, intent1);
				} else {
					// Compares against the logged-in member id to block messaging oneself; if both
					// are "42", only the toast appears.
					if (user_id.equals(myApplication.getMemberID())) {
						Toast.makeText(ChatFriendsDetailActivity.this, "不能为自己发信息",
								Toast.LENGTH_SHORT).show();
					} else {
						final Intent intent1 = new Intent(ChatFriendsDetailActivity.this,
								IMSendMsgActivity.class);
						// Passes the id, avatar URL and name received at launch, not the values
						// loaded from the server.
						intent1.putExtra("id", user_id);
						intent1.putExtra("user_head", user_head_url);
						intent1.putExtra("user_name", user_name);
						IntentUtils.getInstance().startActivity(this, intent1);
					}
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			// Back is handled here with the same animation as the back icon, and returning false
			// skips the superclass handling.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
