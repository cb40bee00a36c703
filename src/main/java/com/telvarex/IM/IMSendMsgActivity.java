/*
 * Runs a one-to-one chat screen on the EMClient chat SDK. The peer's id, name and avatar come from
 * the launching intent or from saved state, and the id is turned by a fixed arithmetic formula
 * into the conversation id used for every load and send. History is read from the local message
 * store in pages of pagesize into dataList, which the list adapter shows directly, and
 * pull-to-refresh puts older pages in front. Text goes out from the edit box and images from the
 * shared Bimp selection on resume; each message joins dataList only after its send succeeds, and
 * then handler refreshes the list. Incoming messages arrive as a broadcast with action "10", which
 * appends the conversation's latest message the same way.
 */
package com.telvarex.IM;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.SendMsgListViewAdapter;
import com.telvarex.adapter.SmiliesViewAdapter;
import com.telvarex.bean.ChatMessageBean;
import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.bean.IMMsgList;
import com.telvarex.bean.SmiliesList;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SmiliesData;
import com.telvarex.custom.CustomViewGroup;
import com.telvarex.custom.MyViewPager2;
import com.telvarex.custom.XListView;
import com.telvarex.photo.util.Bimp;
import com.telvarex.photo.util.ImageItem;
import com.telvarex.sidebanner.SlidePageAdapter;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.util.CommonUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;
import com.dorsavik.highzou.AlbumActivity;
import com.dorsavik.highzou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button wired in initViewUIID and as the XListView listener,
 * where only onRefresh has a body.
 */
public class IMSendMsgActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private EditText chatEditmessage;
	private ImageView friends_info;
	private Button buttonSimilies, chatSend;

	private IMMsgDao msgDao;
	/**
	 * This is the same list object the adapter holds (setIMMsgList), kept oldest first. Older
	 * pages are inserted at the front and new messages appended, and every change happens on the
	 * main thread.
	 */
	private ArrayList<EMMessage> dataList;

	private SendMsgListViewAdapter adapter;
	private XListView listViewID;

	private ArrayList<IMMsgList> imMsgLists;

	private RelativeLayout emoji_box; // 表情区域
	/**
	 * True while emoji_box is shown. The emoji button toggles it, and touching the edit box clears
	 * it.
	 */
	private boolean simFlag = false; // 判断表情区显示标记

	private MediaPlayer mediaPlayer; // 消息提示音乐

	private MyApplication myApplication;

	private ChatMsgListBean receive_user_info;
	private ChatMsgListBean last_msg;

	private MyViewPager2 viewpager;
	private ArrayList<View> viewpagerlist = new ArrayList<View>();
	ArrayList<View> dots = new ArrayList<View>();
	/**
	 * oldPage is the page whose dot is highlighted, so onPageSelected knows which dot to reset.
	 */
	private int currPage = 0, oldPage = 0;
	private LinearLayout dot;

	// chat.
	private EMConversation conversation;
	private EMMessage current_msg;
	/**
	 * The only message code handler acts on; sent after a receive or a successful send.
	 */
	final int REFRESH_LIST = 1;
	/**
	 * Page size for history loads. getMoreHistoryData also compares a load against it to decide
	 * whether older messages may remain.
	 */
	private int pagesize = 20;
	/**
	 * last_msg_id is the anchor for the first history load: the id of the conversation's newest
	 * message. It is updated to each text message that sends successfully.
	 */
	private String last_msg_id = "", t_id, t_name, t_head;
	private int all_msg_count = 0, msg_count_curr = 0;

	private Handler mHandler;
	private ImageView add_btn, camera_btn, phone_btn;
	private LinearLayout add_view;
	/**
	 * Request code passed to the camera intent and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * File the camera app is told to write to; onActivityResult checks that it exists before
	 * queuing it.
	 */
	private File cameraFile;

	// 对图片等其他文件的处理
	private ProgressDialog dialog;
	/**
	 * For action "10", re-fetches the conversation, appends its latest message, marks everything
	 * read and posts REFRESH_LIST. When the conversation is null, nothing changes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("10")) {
				conversation = EMClient.getInstance().chatManager()
						.getConversation(String.valueOf((Integer.parseInt(t_id) + 7289132)^142));
				if (conversation != null) {
					EMMessage msg = conversation.getLastMessage();
					intent.getStringExtra("message");
					dataList.add(msg);
					conversation.markAllMessagesAsRead();
					Message m = Message.obtain();
					m.what = REFRESH_LIST;
					handler.sendMessage(m);
				}
			}
		}
	};

	/**
	 * Created on the main thread, so messages posted from SDK callback threads are handled on the
	 * UI thread. It broadcasts action "11", hides the send button, redraws the list and closes the
	 * progress dialog. It then jumps to the last row after 300 ms, which gives the list time to
	 * lay out the new rows.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LIST) {
				Intent intent = new Intent("11");
				sendBroadcast(intent);
				chatSend.setVisibility(View.GONE);
				adapter.refresh();
				dialog.cancel();
				listViewID.postDelayed(new Runnable() {

					@Override
					public void run() {
						listViewID.setSelection(dataList.size() - 1);
					}
				}, 300L);
			}
		}
	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_send_msg);
		myApplication = (MyApplication) getApplicationContext();
		mHandler = new Handler();
		// A null bundle means a fresh launch. Otherwise the three values written by
		// onSaveInstanceState are restored.
		if (savedInstanceState == null) {
			t_id = getIntent().getStringExtra("id");
			t_name = getIntent().getStringExtra("user_name");
			t_head = getIntent().getStringExtra("user_head");
		} else {
			t_id = savedInstanceState.getString("t_id");
			t_name = savedInstanceState.getString("t_name");
			t_head = savedInstanceState.getString("t_head");

		}
		// Publishes the open peer's id on the application object; onDestroy resets it to "".
		myApplication.current_IM_user_id = t_id;
		dataList = new ArrayList<EMMessage>();
		// parseInt throws NumberFormatException when the id is missing or not numeric. Example:
		// t_id "5" gives 5 + 7289132 = 7289137, and 7289137 XOR 142 = 7289279.
		String friends_id = String.valueOf((Integer.parseInt(t_id) + 7289132)^142);
		// Views and the adapter must exist before the receiver can fire or history can load,
		// because both touch adapter and listViewID.
		initViewUIID();
		registerBoradcastReceiver();
		// chat
		conversation = EMClient.getInstance().chatManager()
				.getConversation(friends_id);
		if (conversation != null) {
			// History loads only when a newest message with an id exists; an empty conversation
			// leaves dataList empty.
			if (conversation.getLastMessage() != null && conversation.getLastMessage().getMsgId() != null) {
				last_msg_id = conversation.getLastMessage().getMsgId();
				getHistoryMsg();
			}

		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("t_head", t_head);
		outState.putString("t_name", t_name);
		outState.putString("t_id", t_id);
		super.onSaveInstanceState(outState);
	
	};

	public void initViewUIID() {
		dialog = new ProgressDialog(this);
		emoji_box = (RelativeLayout) findViewById(R.id.emoji_box);
		ImageView imageBack = (ImageView) findViewById(R.id.imageBack);
		buttonSimilies = (Button) findViewById(R.id.buttonSimilies);
		chatSend = (Button) findViewById(R.id.chat_send);
	
		add_view = (LinearLayout) findViewById(R.id.add_view);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		camera_btn = (ImageView) findViewById(R.id.camera_btn);
		phone_btn = (ImageView) findViewById(R.id.phone_btn);
		friends_info = (ImageView) findViewById(R.id.friends_info);
		TextView textUserName = (TextView) findViewById(R.id.title);
		listViewID = (XListView) findViewById(R.id.listViewID);
		// Pull refresh stays off until getHistoryMsg finds that older messages remain.
		listViewID.setPullRefreshEnable(false);
		listViewID.setPullLoadMore(true);
		listViewID.setPullLoadEnable(false);
		listViewID.setAutoLoadEnable(false);

		listViewID.setXListViewListener(this);

		chatEditmessage = (EditText) findViewById(R.id.chat_editmessage);
		// Any focus change hides the attachment panel. On gaining focus, the jump to the last row
		// is posted so it runs after the current layout pass.
		chatEditmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				add_view.setVisibility(View.GONE);
				if (hasFocus) {
					listViewID.post(new Runnable() {

						@Override
						public void run() {
							listViewID.setSelection(dataList.size() - 1);

						}
					});
				}

			}
		});

		chatEditmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit shows the send button; handler hides it again after a send succeeds.
				chatSend.setVisibility(View.VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("beforeTextChanged", "change");
				// Starting to type closes the attachment panel if it is open.
				if (add_view.getVisibility() == View.VISIBLE) {
					add_view.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mediaPlayer = MediaPlayer.create(this, R.raw.new_msg001);

		adapter = new SendMsgListViewAdapter(this);
		imMsgLists = new ArrayList<IMMsgList>();

		// A null name shows an empty title rather than "null".
		textUserName.setText(t_name==null? "":t_name);
		
		SmiliesViewAdapter smiliesViewAdapter = new SmiliesViewAdapter(this);
		smiliesViewAdapter.setSmiliesLists(SmiliesData.smiliesLists);

		// The message list and the emoji grid share one emoji table, so a name typed through the
		// grid is one the list adapter also knows.
		adapter.setSmiliesLists(SmiliesData.smiliesLists);
		smiliesViewAdapter.notifyDataSetChanged();
		

		imageBack.setOnClickListener(this);
		chatSend.setOnClickListener(this);
		buttonSimilies.setOnClickListener(this);
		friends_info.setOnClickListener(this);

		camera_btn.setOnClickListener(this);
		phone_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		listViewID.setAdapter(adapter);
		adapter.isReload(true);
		adapter.setIMMsgList(dataList);

		// 表情点击
		dot = (LinearLayout) this.findViewById(R.id.dot);
		viewpager = (MyViewPager2) findViewById(R.id.nav_viewpager);

		// Builds the emoji pages. Every 28th item (i = 0, 28, 56, ...) starts a new page with its
		// own group and dot, so 60 emoji give 3 pages, the last holding 4. At least one emoji is
		// needed, because dots.get(0) is read below.
		int emoji_size = SmiliesData.smiliesLists.size();
		View temp_view = this.getLayoutInflater().inflate(
				R.layout.emoji_group_view, null);

		CustomViewGroup viewGroud = (CustomViewGroup) temp_view
				.findViewById(R.id.myviewgroup);
		for (int i = 0; i < emoji_size; i++) {
			final SmiliesList emoji_item = SmiliesData.smiliesLists.get(i);
			// 每页28个表情
			if ((i % 28) == 0) {
				View temp = this.getLayoutInflater().inflate(
						R.layout.emoji_group_view, null);

				viewGroud = (CustomViewGroup) temp
						.findViewById(R.id.myviewgroup);
				// Each cell gets a seventh of the screen width in pixels.
				viewGroud.setWidth(getDeviceWidth(this)/7);

				viewpagerlist.add(temp);
				View mdot = LayoutInflater.from(this).inflate(
						R.layout.show_dot, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 5, 0);
				dot.addView(mdot, layoutParams);
				dots.add(mdot);
			}

			temp_view = this.getLayoutInflater().inflate(
					R.layout.emoji_item_view, null);
			final ImageView img = (ImageView) temp_view.findViewById(R.id.img);
			img.setBackgroundResource(emoji_item.getPath());
			// Tapping an emoji appends its name text to whatever is already in the edit box.
			temp_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String msg = chatEditmessage.getText().toString();
					chatEditmessage.setText(msg + emoji_item.getName());
				}
			});
			viewGroud.addView(temp_view);

		}

		MyPageChangeListener listener = new MyPageChangeListener();
		SlidePageAdapter pageAdapter = new SlidePageAdapter(this);
		pageAdapter.setImageSource(viewpagerlist);
		// Highlights the first dot to match page 0, which the pager shows first.
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		viewpager.setAdapter(pageAdapter);
		viewpager.setOnPageChangeListener(listener);

		// Touching the edit box closes the emoji area. Returning false lets the edit box still
		// handle the touch for focus and cursor.
		chatEditmessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				simFlag = false;
				// 隐藏表情区和动画区(如果打开，则隐藏)
				emoji_box.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * Moves the dot highlight from oldPage to the selected page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			dots.get(arg0).setBackgroundResource(R.drawable.dot_focused);
			dots.get(oldPage).setBackgroundResource(R.drawable.dot_normal);
			oldPage = arg0;
			currPage = arg0;
		}
	}

	// chat 加载历史消息
	private void getHistoryMsg() {
		List<EMMessage> temp_list = conversation.loadMoreMsgFromDB(
				last_msg_id, pagesize);
		temp_list.add(conversation.getLastMessage());
		int list_size = temp_list.size();
		// Enables pull refresh when fewer messages were loaded than the conversation holds.
		// Example: 20 loaded plus the anchor is 21, and against 50 in total that turns it on.
		if (list_size < conversation.getAllMsgCount()) {
			listViewID.setPullRefreshEnable(true);	
		} else {
			listViewID.setPullRefreshEnable(false);
		}
		for (int i = 0; i < list_size; i++) {
			EMMessage msg_item = temp_list.get(i);
			String send_user_id = "", send_user_name = "", send_user_head = "", send_user_type = "", send_msg = "", send_time = "";
			// Each sender field keeps its "" default unless the message carries a non-empty
			// attribute of that key, the same keys the send methods set.
			if (!msg_item.getStringAttribute("userIDSend", "").equals(""))
				send_user_id = msg_item.getStringAttribute("userIDSend", "");
			msg_item.getStringAttribute("userIDReceive", "").equals("");
			if (!msg_item.getStringAttribute("nicknameSend", "").equals(""))
				send_user_name = msg_item.getStringAttribute("nicknameSend", "");
			msg_item.getStringAttribute("nicknameReceive", "").equals("");
			if (!msg_item.getStringAttribute("avatarURLSend", "").equals(""))
				send_user_head = msg_item.getStringAttribute("avatarURLSend", "");
			msg_item.getStringAttribute("avatarURLReceive", "").equals("");
		
			send_user_type = msg_item.getStringAttribute("messageType", "0");
			// 获取消息创建时间
			send_time = String.valueOf(msg_item.getMsgTime());
			// 获取消息内容
			send_msg = msg_item.getBody().toString();
			// Keeps the text between the first five characters of the body's string form and its
			// last character. A string shorter than six characters makes substring throw.
			send_msg = send_msg.substring(5, send_msg.length() - 1);
			String isFlag = "0";
			// Flag values: "1" for our own text, "0" for another's text, "2" for another's image,
			// and "3" for everything else, including our own images.
			if (myApplication.getMemberID().equals(send_user_id)
					&& msg_item.getType() == EMMessage.Type.TXT) {
				isFlag = "1";
			} else if (!myApplication.getMemberID().equals(send_user_id)
					&& msg_item.getType() == EMMessage.Type.TXT) {
				isFlag = "0";
			} else if (!myApplication.getMemberID().equals(send_user_id)
					&& msg_item.getType() == EMMessage.Type.IMAGE) {
				isFlag = "2";
			} else {
				isFlag = "3";
			}
			new ChatMessageBean(send_user_id,
					send_user_name, send_user_head, "", send_msg,
					msg_item.getMsgId(), send_time, send_user_type, isFlag);
			dataList.add(msg_item);
		}

		adapter.notifyDataSetChanged();
		// Posted so the jump to the last row happens after the list has taken in the new data.
		if (dataList.size() > 0) {
			listViewID.post(new Runnable() {

				@Override
				public void run() {
					listViewID.setSelection(dataList.size() - 1);
				}
			});
		}
	}

	// chat 加载更多数据
	private void getMoreHistoryData() {
		// 获取更多20条消息
		if (conversation != null) {
			List<EMMessage> temp_list = conversation.loadMoreMsgFromDB(adapter
					.getItem(0).getMsgId(), pagesize);
			int list_size = temp_list.size();
			// A full page means older messages may remain. If exactly pagesize were left, refresh
			// stays on and the next pull returns none and turns it off.
			if (list_size == pagesize) {
				listViewID.setPullRefreshEnable(true);
			} else {
				listViewID.setPullRefreshEnable(false);
			}
			// Ends the pull animation before the new rows are inserted.
			listViewID.stopRefresh();
			for (int i = 0; i < list_size; i++) {
				EMMessage msg_item = temp_list.get(i);
				String send_user_id = "", send_user_name = "", send_user_head = "", send_user_type = "", send_msg = "", send_time = "";

				if (!msg_item.getStringAttribute("userIDSend", "").equals(""))
					send_user_id = msg_item.getStringAttribute("userIDSend", "");
				msg_item.getStringAttribute("userIDReceive", "").equals("");
				if (!msg_item.getStringAttribute("nicknameSend", "").equals(""))
					send_user_name = msg_item.getStringAttribute("nicknameSend", "");
				msg_item.getStringAttribute("nicknameReceive", "").equals("");
				if (!msg_item.getStringAttribute("avatarURLSend", "").equals(""))
					send_user_head = msg_item.getStringAttribute("avatarURLSend", "");
				msg_item.getStringAttribute("avatarURLReceive", "").equals("");
				send_user_type = msg_item.getStringAttribute("messageType", "0");
				// 获取消息创建时间
				send_time = String.valueOf(msg_item.getMsgTime());
				// 获取消息内容
				send_msg = msg_item.getBody().toString();
				send_msg = send_msg.substring(5, send_msg.length() - 1);
				String isFlag = "0";
				// Unlike getHistoryMsg, this path only tells our own messages from others',
				// whatever the message type.
				if (myApplication.getMemberID().equals(send_user_id)) {
					isFlag = "1";
				} else {
					isFlag = "0";
				}
				new ChatMessageBean(send_user_id,
						send_user_name, send_user_head, "", send_msg,
						msg_item.getMsgId(), send_time, send_user_type, isFlag);
				// Inserting each message at index i puts the batch, in its loaded order, in front
				// of the rows already shown.
				dataList.add(i, msg_item);
			}

			adapter.notifyDataSetChanged();
			// Selects the newest of the inserted rows, which sits just above the previous first
			// row, so the view stays near where the user was reading.
			listViewID.setSelection(list_size - 1);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("10");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called each time the screen becomes visible.
		myApplication.setIMNotification(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the id published in onCreate and stops receiving broadcasts.
		myApplication.current_IM_user_id = "";
		unregisterReceiver(mBroadcastReceiver);
		// 清空picture缓存
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The album screen and the camera result both fill Bimp.tempSelectBitmap. onResume runs on
		// return from either, so the queued images are sent here.
		if (Bimp.tempSelectBitmap.size() > 0) {
			setImgMessage();
		}
	 
	}

	/**
	 * Sends one image message per queued item, with the same sender and receiver attributes as
	 * text messages, and clears the queue at the end.
	 */
	private void setImgMessage() {
		 add_view.setVisibility(View.GONE);
		String friends_id = String.valueOf((Integer.parseInt(t_id) + 7289132)^142);
		for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
			// The dialog is closed by handler after a successful send or by onError.
			dialog.show();
			EMMessage message = EMMessage.createImageSendMessage(Bimp.tempSelectBitmap.get(i).getImagePath(), false, friends_id);
		 
			message.setAttribute("messageType", "0");
			message.setAttribute("userIDSend", myApplication.getMemberID());
			message.setAttribute("nicknameSend", myApplication.nickName);
			message.setAttribute("avatarURLSend", myApplication.memberAvatar);
			message.setAttribute("userIDReceive", t_id);
			message.setAttribute("avatarURLReceive", t_head);
			message.setAttribute("nicknameReceive", t_name);
		   
			EMClient.getInstance().chatManager().sendMessage(message);
			// A null message closes the dialog and stops sending the remaining items.
			if (message != null) {
				final EMMessage final_message = message;
				message.setMessageStatusCallback(new EMCallBack() {

					@Override
					public void onSuccess() {
						// The row is added only after the send succeeds, on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								dataList.add(final_message);
							}
						});
						// The runOnUiThread add is queued on the main thread before this message,
						// so the row is in dataList before handler refreshes the list.
						Message msg = Message.obtain();
						msg.what = REFRESH_LIST;
						handler.sendMessage(msg);
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String error) {
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.cancel();
								Toast.makeText(IMSendMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				
			
			}else{
				dialog.cancel();
				break;
			}
		}
		// Every selected image is now a message, so a later resume sends none of them again.
		Bimp.tempSelectBitmap.clear();
	}

	// 发送文本消息
	protected void sendTextMessage(String msg_content) {
		String friends_id = String.valueOf((Integer.parseInt(t_id) + 7289132)^142);
		EMMessage message = EMMessage.createTxtSendMessage(msg_content, // 消息内容
				friends_id); // 接收人的环信ID
		if (message != null) {
			message.setAttribute("messageType", "0");
			message.setAttribute("userIDSend", myApplication.getMemberID());
			message.setAttribute("nicknameSend", myApplication.nickName);
			message.setAttribute("avatarURLSend", myApplication.memberAvatar);
			message
				.setAttribute("userIDReceive", t_id);
			message.setAttribute("avatarURLReceive", t_head);
			message.setAttribute("nicknameReceive", t_name);
			EMClient.getInstance().chatManager().sendMessage(message);
			chatEditmessage.setText("");
			// 这个跟消息体没关系，只是为了处理界面显示
			long curDate = System.currentTimeMillis();
			// Carries the new message's id, which onSuccess copies into last_msg_id.
			final ChatMessageBean bean =  new ChatMessageBean(myApplication.getMemberID(),
					myApplication.nickName, myApplication.memberAvatar, "",
					msg_content, message.getMsgId(), String.valueOf(curDate), "0",
					"1");
			message.setMessageStatusCallback(new EMCallBack(){

				@Override
				public void onError(int arg0, String arg1) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(IMSendMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});

				}

				
				@Override
				public void onProgress(int arg0, String arg1) {
				   Log.e("send", "on_Progress");

				}

				
				@Override
				public void onSuccess() {
					 Log.e("send", "onSuccess");

					// dataList is changed on the main thread, and the UI refresh goes through the
					// handler.
					last_msg_id = bean.getMsgId();
					runOnUiThread(new Runnable() {
						public void run() {
							dataList.add(message);
						}
					});
					// Queued after the add above on the same main thread, so the refresh sees the
					// new row.
					Message msg = Message.obtain();
					msg.what = REFRESH_LIST;
					handler.sendMessage(msg);
				}
				
			});

			 

		}
	}

	/**
	 * Needs external storage. It names the output file with the current time in milliseconds and
	 * asks the camera to write there; onActivityResult queues the file, and onResume sends it.
	 */
	public void photo() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}

		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				"Walk" + System.currentTimeMillis() + ".jpg");
		// Creates the image directory so the camera has somewhere to write.
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraFile)),
				TAKE_PICTURE);
	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture queues nothing. The exists check also skips a capture that
        // left no file.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case TAKE_PICTURE:
            if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            	  ImageItem takePhoto = new ImageItem();
            	  takePhoto.setImagePath(cameraFile.getAbsolutePath());
                  Bimp.tempSelectBitmap.add(takePhoto);
            }
            break;
        default:
            break;
        }
    }
	@Override
	public void onClick(View v) {
		// Hiding the keyboard before showing the emoji or attachment panel keeps them from showing
		// together.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.imageBack: {
			// Marks the conversation read before leaving, then plays the slide-out animation.
			if (conversation != null) {
				conversation.markAllMessagesAsRead();
			}
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		}
			break;
		case R.id.buttonSimilies: {
			// 先隐藏图片选择
			if (add_view.getVisibility() == View.VISIBLE) {
				add_view.setVisibility(View.GONE);
			}
			if (imm != null) {
				chatEditmessage.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}

			// Toggles the emoji area, keeping simFlag in step with its visibility.
			if (simFlag) {
				simFlag = false;
				// 隐藏表情区和动画区(如果打开，则隐藏)
				emoji_box.setVisibility(View.GONE);
			} else {
				simFlag = true;
				// 显示表情区和动画区
				emoji_box.setVisibility(View.VISIBLE);
			}
		}
			break;
		case R.id.add_btn:
			if (imm != null) {
				chatEditmessage.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
			// Opening the attachment panel always closes the emoji area first, although simFlag
			// keeps its value.
			emoji_box.setVisibility(View.GONE);

			if (add_view.getVisibility() == View.VISIBLE) {
				add_view.setVisibility(View.GONE);
			} else {
				add_view.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.chat_send: {
			String t_msg = chatEditmessage.getText().toString();
			// Sends the edit box text as it is.
			sendTextMessage(t_msg);
		}
			break;
		case R.id.camera_btn:// 拍照
			photo();

			break;
		case R.id.phone_btn:// 本地相册
			// Resets the shared selection before the album opens, so onResume later sends only
			// what is picked there; "9" is passed as the count extra.
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectPath.clear();
			Bimp.max = 0;
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("count", "9");
			startActivity(intent);
			break;
		case R.id.friends_info:
			// Opens the peer's info screen with the raw t_id.
			Intent friendsIntent = new Intent(this, DelectFriendsActivity.class);
			friendsIntent.putExtra("id", t_id);
			IntentUtils.getInstance().startActivity(this, friendsIntent);

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back does the same as the back image: marks the conversation read, finishes and slides
		// out. Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (conversation != null) {
				conversation.markAllMessagesAsRead();
			}
			finish(); 
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		} 
		else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	 
	// 下拉加载历史记录
	@Override
	public void onRefresh() {
		// Waits 100 ms before loading older messages through getMoreHistoryData.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMoreHistoryData();
			}
		}, 100L);
	}

	/**
	 * Left empty; load-more is turned off in initViewUIID.
	 */
	@Override
	public void onLoadMore() {

	}
	/**
	 * Returns the default display's width in pixels; the emoji grid uses a seventh of it per cell.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); 
		return width;
	}

}
