/*
 * Shows one friend request, which arrives as a ChatMsgListBean under "apply_info" or is restored
 * from saved state under "id". initView splits the bean's message on '|' into apply text, gender
 * code, area and an optional location. Agree posts a confirmation to the server; when the returned
 * status code is "0", sendCMD sends a Hyphenate CMD message to the requester. On delivery success,
 * the handler deletes the stored request, broadcasts action "12" and closes the screen. Ignore and
 * back only close the screen and leave the record stored.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.R;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAddFriendsActivity extends SlidingActivity implements View.OnClickListener {

	private TextView title,name,info,apply_info;
	private ImageView back,head;
	private Button agree,ignore;
	private ProgressDialog dialog;
	private IMFriendsDao friendsDao;
	private IMMsgDao msgDao;
	/**
	 * The request being shown. It is set before initView runs and is read by agreeRequest, sendCMD
	 * and the handler.
	 */
	private ChatMsgListBean id;
	private MyApplication myApplication;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_add_friends);
        
        myApplication = (MyApplication) getApplicationContext();  
        
        // A fresh launch reads the bean from the intent; a re-created activity reads the copy
        // saved under "id" in onSaveInstanceState.
        if (savedInstanceState == null) {
        	id = (ChatMsgListBean) getIntent().getSerializableExtra("apply_info");
        } else {
        	id = (ChatMsgListBean) savedInstanceState.getSerializable("id");
        }
        
        msgDao = new IMMsgDao(this);
        friendsDao = new IMFriendsDao(this);

        initView();
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dropping queued messages keeps a delivery result that arrives after destruction from
		// running handleMessage on a finished activity.
		if (handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("id", id);    
        super.onSaveInstanceState(outState);
    }
	
	private void initView(){
		dialog = new ProgressDialog(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("好友申请");
		back = (ImageView) findViewById(R.id.imageBack);
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		info = (TextView) findViewById(R.id.info);
		apply_info = (TextView) findViewById(R.id.apply_info);
		agree = (Button) findViewById(R.id.agree);
		ignore = (Button) findViewById(R.id.ignore);
		
		if (id != null) {
			// split takes a regex, so the pipe is escaped. For example, "hi|1|A|B" gives
			// ["hi","1","A","B"]. The code reads indexes 0 to 2 unconditionally, so fewer than
			// three parts throws ArrayIndexOutOfBoundsException.
			String[] info_arr = id.getMsg().split("\\|");
			
			// The avatar is loaded, and the tap-to-zoom handler is attached, only when the head
			// path is non-empty. The path is appended to a fixed host.
			if(!id.getUser_head().equals("")){
				imageLoader.displayImage("http://info.app.example:7082" + id.getUser_head(), head, options, animateFirstListener);
				final Intent intent1 = new Intent(this,ImageZoomPlayActivity.class);
				intent1.putExtra("img", id.getUser_head());
				intent1.putExtra("position", "0");
				intent1.putExtra("img_host_url", "http://info.app.example:7082");
				
				head.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ShowAddFriendsActivity.this.startActivity(intent1);
					}
				});
			}
			
			name.setText(id.getUser_name());
			
			String gender = info_arr[1];
			String area = info_arr[2];
			String location = null;
			// A location exists only when there are exactly four parts.
			if(info_arr.length == 4){
				location = info_arr[3];
			}
			
			// For "hi|1|A|B" the info line becomes "男 A B". For "hi|0|A|null" or "hi|0|A" it
			// becomes "女 A", because a missing location and the literal text "null" are both left
			// out.
			String val;
			if(location == null){
				val = info_arr[2];
			}else if(!location.equals("null")){
				val = info_arr[2] + " " + info_arr[3];
			}else{
				val = info_arr[2];
			}
			
			// Only "0" selects the female label; any other gender code shows the male label.
			if(info_arr[1].equals("0")){
				info.setText("女 " + val);
			}else{
				info.setText("男 " + val);
			}
			
			apply_info.setText(info_arr[0]);
		}
		
		back.setOnClickListener(this);
		agree.setOnClickListener(this);
		ignore.setOnClickListener(this);
	}
	
	private void agreeRequest(){
		dialog.setMessage("加载中...");
		dialog.show();
		
		String url = "http://info.app.example:7084/index.php?r=hichat/addfriendconfirm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		// The requester's user ID from the bean; sendCMD later derives the message recipient from
		// the same value.
		params.put("frienduser_id", id.getUser_id());
		RemoteDataHandler.asyncPostDataString(url, params,
			new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					// Only the dialog is closed for non-200 responses. Status code "0" means confirmed,
					// "103" means user verification failed, and anything else means a generic
					// failure.
					dialog.dismiss();
					if (data.getCode() == 200) {
						String json = data.getJson();
						JSONObject rootData;
						try {
							rootData = new JSONObject(json);
							JSONObject statusObj = rootData.getJSONObject("status");
							if(statusObj.getString("code").equals("0")){
								// Success here only starts the CMD send; the screen stays open
								// until the handler receives a delivery result.
								sendCMD();
								overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out); 
							}else if(statusObj.getString("code").equals("103")){
								Toast.makeText(ShowAddFriendsActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ShowAddFriendsActivity.this, "发送请求信息失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		 });
	}
	
	private void sendCMD() {
		// 生成好友id
		String friends_id = String.valueOf(7289132 + Integer.parseInt(id.getUser_id()) ^ 142);

		Date date = new Date();
		long nowTime = date.getTime();
		// 消息形式
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		// The receiving side sees the action string "add_friends", and the attributes below carry
		// the sender's ID, avatar, nickname and the send time in epoch milliseconds as text.
		EMCmdMessageBody cmdBody = new EMCmdMessageBody("add_friends");
		// 添加CMD消息体
		message.addBody(cmdBody);
		message.setReceipt(friends_id);
		message.setAttribute("messageType", "2");
		message.setAttribute("content","同意了你的好友请求");
		message.setAttribute("timestamp", nowTime + "");
		message.setAttribute("userID", myApplication.getMemberID());
		message.setAttribute("avatarURL", myApplication.getMemberAvatar());
		message.setAttribute("nickname", myApplication.nickName);

		// 发送CMD指令
		// The callback runs off the UI thread, so results go through the handler: what 1 means
		// success and 0 means error.
		message.setMessageStatusCallback(new EMCallBack() {

			@Override
			public void onError(int arg0, String arg1) {
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onProgress(int arg0, String arg1) {
				
			}

			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		// The send is asynchronous; its outcome comes only through the status callback above.
		EMClient.getInstance().chatManager().sendMessage(message);
		// The dialog is already closed when the server response arrives, before the delivery result
		// arrives.
		dialog.cancel();
	}
	
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and may touch views and show toasts.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				// The bean is changed only in memory; the stored record is removed by user ID on
				// the next line.
				id.setMsgtype("0");
				id.setMsg("");
				msgDao.delectMsg(id.getUser_id());
				Intent intent = new Intent("11");
				Intent intent1 = new Intent("12");
				// Only the action "12" intent is broadcast.
				sendBroadcast(intent1);
				ShowAddFriendsActivity.this.finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out); 
				Toast.makeText(ShowAddFriendsActivity.this, "发送请求信息成功", Toast.LENGTH_SHORT).show();
			}else{
				// A delivery error shows a toast and keeps the screen open, so Agree can be
				// pressed again.
				Toast.makeText(ShowAddFriendsActivity.this, "发送请求信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out); 
			break;
		case R.id.agree: agreeRequest();break;
		// Ignoring sends nothing to the server and leaves the stored request untouched, so it
		// still appears in the system message list.
		case R.id.ignore: 
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out); 
			break;
		default:break;
		}
	}
	
	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out); 
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
