/*
 * Shows a received group invitation held in a ChatMsgListBean and lets the user accept or decline
 * it through the Hyphenate group manager. The bean comes from the "apply_info" intent extra or,
 * after recreation, from the "id" state key. Both SDK callbacks post a code to handler: 1 for an
 * accepted invitation, 2 for a declined one and 0 for any error. The handler updates the stored
 * message when needed, shows a toast and closes the progress dialog.
 */
package com.telvarex.IM;

import android.app.Activity;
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
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

public class IMShowGroupInvitationActivity extends Activity implements
		View.OnClickListener {


	private ImageView back;
	private TextView title;
	private IMMsgDao msgDao;
	private IMFriendsDao friendsDao;
	/**
	 * The invitation shown on screen; after an accept, handler changes its message type and saves
	 * it.
	 */
	private ChatMsgListBean id;
	private ImageView head;
	private TextView name,info,apply_info;
	private Button agree,ignore;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ProgressDialog dialog;
	private MyApplication myApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_add_friends);

		myApplication=(MyApplication)getApplicationContext();
		if(savedInstanceState==null){
			id=(ChatMsgListBean)getIntent().getSerializableExtra("apply_info");
		}else{
			id=(ChatMsgListBean)savedInstanceState.getSerializable("id");
		}

		msgDao=new IMMsgDao(this);
		friendsDao=new IMFriendsDao(this);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under "id", the key onCreate reads on recreation, rather than the intent's
		// "apply_info".
		outState.putSerializable("id", id);
		super.onSaveInstanceState(outState);
	}

	private void initView(){
		dialog=new ProgressDialog(this);
		title=(TextView)findViewById(R.id.title);
		title.setText("群申请");

		back=(ImageView)findViewById(R.id.imageBack);

		head=(ImageView)findViewById(R.id.head);
		name=(TextView)findViewById(R.id.name);
		info=(TextView)findViewById(R.id.info);
		apply_info=(TextView)findViewById(R.id.apply_info);

		agree=(Button)findViewById(R.id.agree);
		ignore=(Button)findViewById(R.id.ignore);

		// user_head is appended to a fixed host prefix to form the image address, and the title
		// line joins getMsg() and getUser_name() around the invite phrase.
		if(id!=null){
			id.getMsg();
			imageLoader.displayImage("http://info.app.example:7082" + id.getUser_head(), head,
					options, animateFirstListener);
			name.setText(id.getMsg()+"邀请你加入"+id.getUser_name());
		}
		
		back.setOnClickListener(this);

		agree.setOnClickListener(this);
		ignore.setOnClickListener(this);
	}

	private void agreeRequest(){
		dialog.setMessage("加载中...");
		dialog.show();

		// Passes the bean's user_id as the first argument and an empty second one; the result
		// reaches handler only as code 1 or 0.
		EMClient.getInstance().groupManager().asyncAcceptInvitation(id.getUser_id(),"", new EMValueCallBack<EMGroup>() {
			@Override
			public void onSuccess(EMGroup emGroup) {
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int i, String s) {
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	private void ignoreRequset(){
		dialog.setMessage("加载中...");
		dialog.show();

		// Passes the bean's user_id with two empty strings; the result reaches handler only as
		// code 2 or 0.
		EMClient.getInstance().groupManager().asyncDeclineInvitation(id.getUser_id(),"","", new EMCallBack() {
			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int i, String s) {
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}


	/**
	 * Created on the main thread, so SDK callbacks from other threads reach the UI through it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// On accept, the message gets type "10" and is written back through msgDao, and
				// then a broadcast with action "11" is sent.
				id.setMsgtype("10");
				msgDao.updateMsg(id);
				Intent intent = new Intent("11");
				sendBroadcast(intent);
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
				Toast.makeText(IMShowGroupInvitationActivity.this, "发送请求信息成功",Toast.LENGTH_SHORT).show();
			}else if (msg.what == 2) {
				// A decline only closes the screen and shows a toast; the stored message is left
				// as it was.
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
				Toast.makeText(IMShowGroupInvitationActivity.this, "发送请求信息成功",Toast.LENGTH_SHORT).show();
			}
				else {
				Toast.makeText(IMShowGroupInvitationActivity.this, "发送请求信息失败",Toast.LENGTH_SHORT).show();
			}

			// Every code ends by cancelling the dialog that agreeRequest or ignoreRequset showed.
			dialog.cancel();

		}
	};
	
	/**
	 * A decline closes the screen before its answer arrives, so the dialog is closed with it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		// A decline finishes at once without waiting for its callback, whereas an accept stays
		// open until handler finishes it.
		case R.id.ignore:
			ignoreRequset();
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.agree:
			agreeRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
