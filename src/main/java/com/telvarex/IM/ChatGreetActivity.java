/*
 * Lets the user send a greeting with a friend request to the user whose id arrives in the "id"
 * extra. Tapping send posts the request to the HTTP API; only when the server accepts it does
 * sendCMD push a CMD message to that user through the Hyphenate chat client. The message's
 * delivery callback reports back through the main-thread handler, which closes the screen on
 * success or shows a failure toast. The target id is kept across recreation through the
 * saved-instance bundle.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.dorsavik.highzou.R;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGreetActivity extends SlidingActivity implements View.OnClickListener {
	private EditText input;
	private ImageView cancel;
	private TextView send;
	private ProgressDialog dialog;
	private String id = "";
	private MyApplication myApplication;
	private TextView title;
	/**
	 * Created on the main thread, so the send callbacks in sendCMD are handed to the main looper,
	 * where the toast and finish run. A what of 1 means the CMD message was delivered; any other
	 * value shows the failure toast and leaves the screen open.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
				finish();
				Toast.makeText(ChatGreetActivity.this,
						"发送请求信息成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChatGreetActivity.this,
						"发送请求信息失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	private EditText search_in;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_greet_view);
		myApplication = (MyApplication) getApplicationContext();
		// On first launch the target id comes from the intent; after recreation it comes from the
		// bundle written in onSaveInstanceState, so id survives a process restart.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}
		initView();
	}

	// 保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		myApplication = (MyApplication) getApplicationContext();
		dialog = new ProgressDialog(this);
		input = (EditText) findViewById(R.id.input);
		title = (TextView) findViewById(R.id.title);
		title.setText("打个招呼吧");
		cancel = (ImageView) findViewById(R.id.imageBack);
		send = (TextView) findViewById(R.id.send);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	/**
	 * Sends user_id, nickname, touser_id and the typed greeting to the API. On HTTP 200 the
	 * server's status code decides the outcome: "0" goes on to sendCMD, "103" means user
	 * verification failed, and any other code or unparsable JSON shows the generic failure toast.
	 * A non-200 response only dismisses the dialog. The activity is not finished here; that waits
	 * for the delivery result in the handler.
	 */
	private void requestAddFriends() {
		// Read once and captured as final, so the callback and sendCMD use the text as it was at
		// tap time, even if the field changes while the request runs.
		final String send_content = input.getText().toString();
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://api.example:7084/index.php?r=hichat/addfriendrequest";
		HashMap<String, String> params = new HashMap<String, String>();
		 params.put("user_id", myApplication.getMemberID());
		 params.put("nickname", myApplication.getUserName());
		 params.put("touser_id", id);
		 params.put("hi", send_content);
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					public void dataLoaded(final ResponseData entity) {
						dialog.cancel();
						if (entity.getCode() == 200) {
							String json = entity.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject statue_obj = jsonObj
										.getJSONObject("status");
								if (statue_obj.getString("code").equals("0")) {
									sendCMD(send_content);
									overridePendingTransition(
											R.anim.activity_left_in,
											R.anim.activity_left_out);
								} else if (statue_obj.getString("code").equals(
										"103")) {
									Toast.makeText(ChatGreetActivity.this,
											"用户验证失败", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ChatGreetActivity.this,
											"发送请求信息失败", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ChatGreetActivity.this,
										"发送请求信息失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	private void sendCMD( String apply_msg) {
		// The chat id of the target is derived from the numeric member id by adding 7289132 and
		// XORing the sum with 142. For id "1": 1 + 7289132 = 7289133, and 7289133 ^ 142 = 7289251.
		// ChatGroupListActivity applies the inverse steps. A non-numeric id throws
		// NumberFormatException.
		String friends_id = String.valueOf((Integer.parseInt(id) + 7289132) ^ 142);
		Date d=new Date();   
		long nowTime=d.getTime(); 
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		String action = "add_friends";// action可以自己定义，在广播接收时能够收到
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
		// 设置消息body
		message.addBody(cmdBody);
		message.setReceipt(friends_id);// 设置对方的环信id
		// 设置扩展属性，可以添加多个扩展属性
		message.setAttribute("messageType", "1");
		message.setAttribute("content", "申请加你为好友");
		// The send time in milliseconds since the epoch, stored as a decimal string.
		message.setAttribute("timestamp",nowTime+"");
		message.setAttribute("applyForContent",apply_msg);
		// Each applicant field is read from MyApplication at send time, so it reflects the profile
		// currently held there.
		message.setAttribute("userID", myApplication.getMemberID()); // 申请人ID
		message.setAttribute("avatarURL",myApplication.memberAvatar ); // 申请人头像
		message.setAttribute("nickname",myApplication.nickName); // 申请人昵称
		message.setAttribute("gender",myApplication.gender); // 申请人性别
		message.setAttribute("age",myApplication.age); // 申请人年龄
		message.setAttribute("location",myApplication.location); // 申请人所在城市
		// Progress is ignored. Error and success only post what 0 or 1 to the handler, which does
		// all the UI work on the main thread.
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		// Returns before delivery finishes; the outcome arrives later through the status callback
		// set above.
		EMClient.getInstance().chatManager().sendMessage(message);
		dialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.send:
			requestAddFriends();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _return;
		// Back finishes with the same slide animation as the back icon and returns false without
		// passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			_return = false;
		} else {
			_return = super.onKeyDown(keyCode, event);
		}
		return _return;
	}
}
