/*
 * Shows one group chat: it builds the group's details from the chat SDK, loads stored history,
 * sends text and image messages, and appends incoming messages announced by broadcast. History is
 * paged backwards 20 messages at a time. onCreate anchors the first page on the conversation's
 * last message, and each pull-to-refresh anchors the next page on the oldest message on screen.
 * dataList is the one list behind the adapter, kept oldest first. History loads, successful sends
 * and received messages all add to it and then redraw, either directly or through the REFRESH_LIST
 * handler. Images picked by the camera or album screens collect in the shared
 * Bimp.tempSelectBitmap and are sent on the next onResume.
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
import com.telvarex.bean.IMGroupListBean;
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
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;
import com.dorsavik.highzou.AlbumActivity;
import com.dorsavik.highzou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMGroupSendMsgActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Set to the most recently created instance in onCreate; nothing in this class clears it
	 * again.
	 */
	public static IMGroupSendMsgActivity instance;
	private IMGroupListBean group;// 群对象
	private Button chatSend;// 发送按钮
	private ImageView go_group_info;// 查看群组详情
	private EditText chatEditmessage;// 文本信息框
	private XListView listViewID;
	private SendMsgListViewAdapter adapter;
	private ArrayList<IMMsgList> imMsgLists;
	private EMMessage current_msg;
	private ChatMsgListBean last_msg;
	private MediaPlayer mediaPlayer;
	private IMMsgDao msgDao;
	private String t_id;
	private String t_name;
	private String t_head;
	private LinearLayout add_view;
	private ImageView camera_btn;
	private ImageView phone_btn;
	private ImageView add_btn;// 加号按钮
	/**
	 * Tracks whether the emoji box is open. The emoji button toggles it, and touching the text box
	 * resets it to false.
	 */
	private boolean simFlag = false;// 表情箱显示标识
	private RelativeLayout emoji_box;
	private ProgressDialog dialog;
	private File cameraFile;
	private static final int TAKE_PICTURE = 1;
	private MyApplication myApplication;
	private Handler mHandler;
	private ArrayList<View> viewpagerlist = new ArrayList<View>();
	ArrayList<View> dots = new ArrayList<View>();
	/**
	 * oldPage is the page whose dot is currently highlighted, so onPageSelected knows which dot to
	 * switch back to normal.
	 */
	private int currPage = 0;
	private int oldPage = 0;
	private LinearLayout dot;
	private MyViewPager2 viewpager;
	private EMConversation conversation;
	/**
	 * Message code that the handler treats as "redraw the list and scroll to the end".
	 */
	final int REFRESH_LIST = 1;
	/**
	 * Passed to the adapter by reference in initViewUIID, so adding to this list changes what the
	 * list view shows once it is notified.
	 */
	private ArrayList<EMMessage> dataList;
	private int pagesize = 20;
	/**
	 * Anchor id for the first history page; a successful text send also moves it to the sent
	 * message's id.
	 */
	private String last_msg_id = "";
	private int all_msg_count = 0;
	private int msg_count_curr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_send_msg);
		instance = this;
		myApplication = (MyApplication) IMGroupSendMsgActivity.this
				.getApplicationContext();
		mHandler = new Handler();
		// After recreation the id comes from the bundle written by onSaveInstanceState; otherwise
		// it comes from the launching intent.
		if (savedInstanceState == null) {
			t_id = this.getIntent().getStringExtra("id");
		} else {
			t_id = savedInstanceState.getString("t_id");
		}
		EMGroup item = EMClient.getInstance().groupManager().getGroup(t_id);
		JSONObject obj;
		try {
			// The group subject is read as JSON; optString returns an empty string for any missing
			// key instead of throwing.
			obj = new JSONObject(item.groupSubject());
			int member_size = item.getMembers().size();
			// Each member id is parsed as an int, XORed with one constant and offset by another,
			// then joined with commas. A non-numeric id throws NumberFormatException, which the
			// JSONException handler does not catch, and an empty member list fails at get(0).
			String member_str = String
					.valueOf((Integer.parseInt(item.getMembers().get(0))
							^ 0x8e) - 7289132);
			for (int j = 1; j < member_size; j++) {
				member_str += ","
						+ String.valueOf((Integer.parseInt(item.getMembers()
								.get(j))
								^ 0x8e) - 7289132);
			}
			// The owner id goes through the same transform as the member ids.
			String owner = String.valueOf((Integer.parseInt(item.getOwner())
					^ 0x8e) - 7289132);
			IMGroupListBean bean = new IMGroupListBean(item.getGroupId(),
					obj.optString("groupName"), obj.optString("avatarUrl"),
					obj.optString("avatarID"), obj.optString("timestamp"),
					member_str, owner, item.getDescription(),
					item.getMembers().size() + "", item.isMsgBlocked());
			group = bean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (group != null) {
			t_name = group.getName();
			t_head = group.getAvatarUrl();
		}
		// Records which group is open on the shared application object; onDestroy resets it to an
		// empty string.
		myApplication.current_IM_group_id = t_id;
		dataList = new ArrayList<EMMessage>();
		initViewUIID();
		registerBoradcastReceiver();
		conversation = EMClient.getInstance().chatManager()
				.getConversation(t_id);
		// The conversation's last message is the anchor for the first history page. A conversation
		// whose messages were all cleared has none, and then there is no history to load.
		if (conversation != null && conversation.getLastMessage() != null) {
			last_msg_id = conversation.getLastMessage().getMsgId();
			getHistoryMsg();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("t_id", t_id);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Binds every view and listener, wires the adapter to dataList, and builds the emoji pager. It
	 * must run before any history is loaded, because getHistoryMsg uses listViewID and adapter.
	 */
	@SuppressWarnings("deprecation")
	public void initViewUIID() {
		dialog = new ProgressDialog(this);
		emoji_box = (RelativeLayout) findViewById(R.id.emoji_box);
		go_group_info = (ImageView) findViewById(R.id.group_info);
		ImageView imageBack = (ImageView) findViewById(R.id.imageBack);
		Button buttonSimilies = (Button) findViewById(R.id.buttonSimilies);
		chatSend = (Button) findViewById(R.id.chat_send);
		add_view = (LinearLayout) findViewById(R.id.add_view);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		camera_btn = (ImageView) findViewById(R.id.camera_btn);
		phone_btn = (ImageView) findViewById(R.id.phone_btn);
		TextView textUserName = (TextView) findViewById(R.id.title);// 界面标题Title
		listViewID = (XListView) findViewById(R.id.listViewID);
		// Pull-to-refresh starts off. getHistoryMsg turns it on only when more stored messages
		// exist than the first page holds.
		listViewID.setPullRefreshEnable(false);
		listViewID.setPullLoadMore(true);
		listViewID.setPullLoadEnable(false);
		listViewID.setAutoLoadEnable(false);
		listViewID.setXListViewListener(this);
		chatEditmessage = (EditText) findViewById(R.id.chat_editmessage);
		chatEditmessage
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						add_view.setVisibility(View.GONE);
						if (hasFocus) {
							// Posted so the scroll runs after the keyboard and layout change,
							// keeping the newest message in view.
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
				// Any change, including clearing the text, shows the send button. The REFRESH_LIST
				// handler hides it again after a send.
				chatSend.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mediaPlayer = MediaPlayer.create(this, R.raw.new_msg001);
		adapter = new SendMsgListViewAdapter(this);
		imMsgLists = new ArrayList<IMMsgList>();
		textUserName.setText(t_name == null ? "" : t_name);
		SmiliesViewAdapter smiliesViewAdapter = new SmiliesViewAdapter(this);
		smiliesViewAdapter.setSmiliesLists(SmiliesData.smiliesLists);
		adapter.setSmiliesLists(SmiliesData.smiliesLists);
		smiliesViewAdapter.notifyDataSetChanged();
		imageBack.setOnClickListener(this);
		chatSend.setOnClickListener(this);
		buttonSimilies.setOnClickListener(this);
		go_group_info.setOnClickListener(this);
		camera_btn.setOnClickListener(this);
		phone_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		listViewID.setAdapter(adapter);
		adapter.isReload(true);
		// The adapter receives the same list instance that history loads and sends later fill.
		adapter.setIMMsgList(dataList);

		dot = (LinearLayout) findViewById(R.id.dot);
		viewpager = (MyViewPager2) findViewById(R.id.nav_viewpager);
		// Emoji are laid out 28 per page in cells one seventh of the screen wide, with one dot per
		// page. With 60 emoji, new pages start at i = 0, 28 and 56, giving 3 pages and 3 dots.
		int emoji_size = SmiliesData.smiliesLists.size();
		View view = getLayoutInflater().inflate(R.layout.emoji_group_view, null);
		CustomViewGroup viewGroud = (CustomViewGroup) view
				.findViewById(R.id.myviewgroup);
		for (int i = 0; i < emoji_size; i++) {
			final SmiliesList emoji_item = SmiliesData.smiliesLists.get(i);
			// 每页28个表情
			if (i % 28 == 0) {
				view = getLayoutInflater().inflate(R.layout.emoji_group_view,
						null);
				viewGroud = (CustomViewGroup) view
						.findViewById(R.id.myviewgroup);

				viewGroud.setWidth(getDeviceWidth(this) / 7);

				viewpagerlist.add(view);
				View mdot = LayoutInflater.from(this).inflate(
						R.layout.show_dot, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 5, 0);
				dot.addView(mdot, layoutParams);
				dots.add(mdot);
			}
			View cell = getLayoutInflater().inflate(R.layout.emoji_item_view,
					null);
			ImageView img = (ImageView) cell.findViewById(R.id.img);
			img.setBackgroundResource(emoji_item.getPath());
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = chatEditmessage.getText().toString();
					// Appends the emoji's name to the end of the text, not at the cursor position.
					chatEditmessage.setText(msg + emoji_item.getName());
				}
			});
			viewGroud.addView(cell);
		}
		MyPageChangeListener listener = new MyPageChangeListener();
		SlidePageAdapter pageAdapter = new SlidePageAdapter(this);
		pageAdapter.setImageSource(viewpagerlist);
		// Needs at least one emoji. With an empty list no page or dot is created, and get(0)
		// throws.
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		viewpager.setAdapter(pageAdapter);
		viewpager.setOnPageChangeListener(listener);
		chatEditmessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				simFlag = false;
				emoji_box.setVisibility(View.GONE);
				// Returning false lets the EditText go on handling the touch normally after the
				// emoji box is hidden.
				return false;
			}
		});
	}

	/**
	 * Loads up to pagesize stored messages before last_msg_id, then appends the conversation's
	 * last message, which is the anchor itself, so the newest message ends the list.
	 */
	private void getHistoryMsg() {
		List<EMMessage> list = conversation.loadMoreMsgFromDB(last_msg_id,
				pagesize);
		list.add(conversation.getLastMessage());
		int list_size = list.size();
		// The count includes the appended last message. With 50 stored messages the list holds 21,
		// which is fewer than 50, so refresh is enabled; with 15 stored, all 15 load and refresh
		// stays off.
		if (list_size < conversation.getAllMsgCount()) {
			listViewID.setPullRefreshEnable(true);
		} else {
			listViewID.setPullRefreshEnable(false);
		}
		for (int i = 0; i < list_size; i++) {
			EMMessage msg_item = list.get(i);
			String send_user_id = "";
			String receive_user_id = "";
			String send_user_name = "";
			String receive_user_name = "";
			String send_user_head = "";
			String receive_user_head = "";
			String send_user_type = "";
			String send_time = "";
			String send_msg = "";
			String isFlag = "0";
			if (!msg_item.getStringAttribute("userIDSend", "").equals("")) {
				send_user_id = msg_item.getStringAttribute("userIDSend", "");
			}
			if (!msg_item.getStringAttribute("userIDReceive", "").equals("")) {
				receive_user_id = msg_item
						.getStringAttribute("userIDReceive", "");
			}
			if (!msg_item.getStringAttribute("nicknameSend", "").equals("")) {
				send_user_name = msg_item.getStringAttribute("nicknameSend",
						"");
			}
			if (!msg_item.getStringAttribute("nicknameReceive", "").equals("")) {
				receive_user_name = msg_item.getStringAttribute(
						"nicknameReceive", "");
			}
			if (!msg_item.getStringAttribute("avatarURLSend", "").equals("")) {
				send_user_head = msg_item.getStringAttribute("avatarURLSend",
						"");
			}
			if (!msg_item.getStringAttribute("avatarURLReceive", "").equals("")) {
				receive_user_head = msg_item.getStringAttribute(
						"avatarURLReceive", "");
			}

			// Messages without a messageType attribute are treated as type "0".
			send_user_type = msg_item.getStringAttribute("messageType", "0");
			send_time = String.valueOf(msg_item.getMsgTime());
			send_msg = msg_item.getBody().toString();
			// Drops the first five characters and the last one from the body's string form. A
			// string shorter than six characters makes substring throw.
			send_msg = send_msg.substring(5, send_msg.length() - 1);
			// isFlag is "1" only when the sender id matches the logged-in member.
			if (myApplication.getMemberID().equals(send_user_id)) {
				isFlag = "1";
			} else {
				isFlag = "0";
			}
			ChatMessageBean msg = new ChatMessageBean(send_user_id,
					send_user_name, send_user_head, "", send_msg,
					msg_item.getMsgId(), send_time, send_user_type, isFlag);
			// Messages are appended in the order the page returns them, so dataList stays oldest
			// first.
			dataList.add(msg_item);
		}
		adapter.notifyDataSetChanged();
		if (dataList.size() > 0) {
			listViewID.post(new Runnable() {
				@Override
				public void run() {
					listViewID.setSelection(dataList.size() - 1);
				}
			});
		}
	}

	/**
	 * Loads the page just older than the first message on screen. It relies on the adapter holding
	 * at least one item, because it calls getItem(0).
	 */
	private void getMoreHistoryData() {
		if (conversation != null) {
			Log.e("last_id", last_msg_id);
			List<EMMessage> list = conversation.loadMoreMsgFromDB(adapter
					.getItem(0).getMsgId(), pagesize);
			int list_size = list.size();
			// Only a full page leaves refresh on. If 20 are returned it stays enabled; if 7 are
			// returned the start has been reached. When exactly 20 were left, one more pull
			// returns none and then disables it.
			if (list_size == pagesize) {
				listViewID.setPullRefreshEnable(true);
			} else {
				listViewID.setPullRefreshEnable(false);
			}
			for (int i = 0; i < list_size; i++) {
				EMMessage msg_item = list.get(i);
				String send_user_id = "";
				String receive_user_id = "";
				String send_user_name = "";
				String receive_user_name = "";
				String send_user_head = "";
				String receive_user_head = "";
				String send_user_type = "";
				String send_time = "";
				String send_msg = "";
				String isFlag = "0";
				if (!msg_item.getStringAttribute("userIDSend", "").equals("")) {
					send_user_id = msg_item.getStringAttribute("userIDSend",
							"");
				}
				if (!msg_item.getStringAttribute("userIDReceive", "")
						.equals("")) {
					receive_user_id = msg_item.getStringAttribute(
							"userIDReceive", "");
				}
				if (!msg_item.getStringAttribute("nicknameSend", "").equals("")) {
					send_user_name = msg_item.getStringAttribute(
							"nicknameSend", "");
				}
				if (!msg_item.getStringAttribute("nicknameReceive", "").equals(
						"")) {
					receive_user_name = msg_item.getStringAttribute(
							"nicknameReceive", "");
				}
				if (!msg_item.getStringAttribute("avatarURLSend", "").equals("")) {
					send_user_head = msg_item.getStringAttribute(
							"avatarURLSend", "");
				}
				if (!msg_item.getStringAttribute("avatarURLReceive", "")
						.equals("")) {
					receive_user_head = msg_item.getStringAttribute(
							"avatarURLReceive", "");
				}

				send_user_type = msg_item
						.getStringAttribute("messageType", "0");
				send_time = String.valueOf(msg_item.getMsgTime());
				send_msg = msg_item.getBody().toString();
				send_msg = send_msg.substring(5, send_msg.length() - 1);
				if (myApplication.getMemberID().equals(send_user_id)) {
					isFlag = "1";
				} else {
					isFlag = "0";
				}
				ChatMessageBean msg = new ChatMessageBean(send_user_id,
						send_user_name, send_user_head, "", send_msg,
						msg_item.getMsgId(), send_time, send_user_type, isFlag);
				// Inserting at index i keeps the page's own order ahead of the items already
				// shown. For example, a page [a, b, c] put in front of [d, e] gives [a, b, c, d,
				// e].
				dataList.add(i, msg_item);
			}
			listViewID.stopRefresh();
			adapter.notifyDataSetChanged();
			// Selecting the last item of the new page keeps the view where the user pulled instead
			// of jumping to the top.
			listViewID.setSelection(list_size - 1);// 总是保持在刷新处
		}
	}

	/**
	 * Turns every image in the shared selection into a group image message carrying the same
	 * sender and group attributes as text messages. Each message is added to dataList only after
	 * the SDK reports success.
	 */
	private void setImgMessage() {
		add_view.setVisibility(View.GONE);
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			// Shown for each image and dismissed by the REFRESH_LIST handler on success or by
			// onError.
			dialog.show();
			String path = Bimp.tempSelectBitmap.get(i).getImagePath();
			final EMMessage message = EMMessage.createImageSendMessage(path,
					false, t_id);
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("messageType", "1");// 消息类型
			message.setAttribute("userIDSend", myApplication.getMemberID());// 发送用户id
			message.setAttribute("nicknameSend", myApplication.nickName);// 发送用户名称
			message.setAttribute("avatarURLSend", myApplication.memberAvatar);// 发送用户头像
			message.setAttribute("userIDReceive", t_id);// 接收群组id
			message.setAttribute("group_head", t_head);// 群头像
			message.setAttribute("group_name", t_name);// 群名称
			message.setAttribute("nicknameReceive", t_name);// 接收群组名称
			EMClient.getInstance().chatManager().sendMessage(message);
			if (message == null) {
				dialog.cancel();
				break;
			}
			// The selection is cleared below once every image has become a message, so a later
			// resume sends none of them again.
			message.setMessageStatusCallback(new EMCallBack() {
				public void onSuccess() {
					// 发送成功：列表只在主线程改动
					runOnUiThread(new Runnable() {
						public void run() {
							dataList.add(message);
						}
					});
					// The refresh message is queued on the main looper after the add runnable, so
					// the list already holds the message when the handler redraws it.
					Message msg = Message.obtain();
					msg.what = REFRESH_LIST;
					handler.sendMessage(msg);
				}

				public void onProgress(int progress, String status) {
				}

				public void onError(int i, String error) {
					// 发送失败：回调不在主线程，提示放到主线程
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.cancel();
							Toast.makeText(IMGroupSendMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
		Bimp.tempSelectBitmap.clear();
	}

	// 接收推送过来的消息
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looked up again on each broadcast, because the conversation may not have existed
			// when onCreate ran.
			conversation = EMClient.getInstance().chatManager().getConversation(t_id);
			if (intent.getAction().equals("16") && conversation != null) {
				EMMessage current_msg = conversation.getLastMessage();
				conversation.markAllMessagesAsRead();
				dataList.add(current_msg);
				adapter.setIMMsgList(dataList);
				Message msg = Message.obtain();
				msg.what = REFRESH_LIST;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * The receiver stays registered from onCreate until onDestroy unregisters it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("16");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called with false each time the chat becomes visible.
		myApplication.setIMNotification(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApplication.current_IM_group_id = "";
		unregisterReceiver(mBroadcastReceiver);
		// Also clears the shared image selection, so images picked but never sent do not carry
		// over to another screen.
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Camera results are added in onActivityResult and album picks while the album screen is
		// open; either way they are sent here when this screen returns.
		if (Bimp.tempSelectBitmap.size() > 0) {
			setImgMessage();
		}
	}

	/** 发送text消息 */
	protected void sendTextMessage(final String content) {
		// The text goes out exactly as typed. An empty box is not rejected here.
		final EMMessage message = EMMessage.createTxtSendMessage(content, t_id);
		if (message != null) {
			// 设置为群聊
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("messageType", "1");// 消息类型
			message.setAttribute("userIDSend", myApplication.getMemberID());// 发送用户id
			message.setAttribute("nicknameSend", myApplication.nickName);// 发送用户名称
			message.setAttribute("avatarURLSend", myApplication.memberAvatar);// 发送用户头像
			message.setAttribute("userIDReceive", t_id);// 接收群组id
			message.setAttribute("group_head", t_head);// 群头像
			message.setAttribute("group_name", t_name);// 群名称
			message.setAttribute("nicknameReceive", t_name);// 接收群组名称
			EMClient.getInstance().chatManager().sendMessage(message);
			chatEditmessage.setText("");
			// The local clock time is what the bean records as the send time, not the SDK's
			// message time.
			long curDate = System.currentTimeMillis();
			final ChatMessageBean bean = new ChatMessageBean(
					myApplication.getMemberID(), myApplication.nickName,
					myApplication.memberAvatar, "", content,
					message.getMsgId(), String.valueOf(curDate), "0", "1");
			message.setMessageStatusCallback(new EMCallBack() {
				public void onSuccess() {
					// 发送成功
					Log.e("group_send", "onSuccess");
					// Runs on an SDK callback thread; only the list change is moved to the UI
					// thread.
					last_msg_id = bean.getMsgId();
					runOnUiThread(new Runnable() {
						public void run() {
							dataList.add(message);
						}
					});
					Message msg = Message.obtain();
					msg.what = REFRESH_LIST;
					handler.sendMessage(msg);
				}

				public void onProgress(int progress, String status) {
					// 发送进度
					Log.e("send", "on_Progress");
				}

				public void onError(int i, String error) {
					// 发送失败：回调不在主线程，提示放到主线程
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(IMGroupSendMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage always runs there even when
	 * callback threads post to it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REFRESH_LIST) {
				Intent intent1 = new Intent("11");// "11"代表刷新消息列表
				sendBroadcast(intent1);
				// Hides the send button that the text watcher showed, after each send or received
				// message.
				chatSend.setVisibility(View.GONE);
				adapter.refresh();
				dialog.cancel();
				// Delayed 300 ms so the adapter has redrawn before scrolling to the newest
				// message.
				listViewID.postDelayed(new Runnable() {
					public void run() {
						listViewID.setSelection(dataList.size() - 1);
					}
				}, 300);
			}
		}
	};

	/**
	 * The camera writes the photo straight to a timestamped file in the SDK's image folder.
	 * cameraFile remembers that path for onActivityResult.
	 */
	public void photo() {
		if (CommonUtils.isExitsSdcard()) {
			cameraFile = new File(PathUtil.getInstance().getImagePath(),
					"Walk" + System.currentTimeMillis() + ".jpg");
			cameraFile.getParentFile().mkdirs();
			Uri uri = Uri.fromFile(cameraFile);
			startActivityForResult(new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, uri), TAKE_PICTURE);
		} else {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled capture returns here, so no image is added to the selection.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(cameraFile.getAbsolutePath());
				// Only queued here; onResume, which runs after this result, does the sending.
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Fetched once per click; the emoji and plus buttons both use it to hide the keyboard
		// before showing their panels.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.imageBack:
			if (conversation != null) {
				conversation.markAllMessagesAsRead();
			}
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.group_info:
			Intent intent = new Intent(this, IMGroupInfoActivity.class);
			intent.putExtra("group", group);
			if (group != null) {
				IntentUtils.getInstance().startActivity(this, intent);
			}
			break;
		case R.id.buttonSimilies:
			if (imm != null) {
				chatEditmessage.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// The emoji panel and the plus panel are never left open together; opening one hides
			// the other.
			if (add_view.getVisibility() == View.VISIBLE) {
				add_view.setVisibility(View.GONE);
			}
			if (simFlag == true) {
				simFlag = false;
				emoji_box.setVisibility(View.GONE);
			} else {
				simFlag = true;
				emoji_box.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.add_btn:
			// 显示更多功能
			if (imm != null) {
				chatEditmessage.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			emoji_box.setVisibility(View.GONE);
			if (add_view.getVisibility() == View.VISIBLE) {
				add_view.setVisibility(View.GONE);
			} else {
				add_view.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.chat_send:
			String t_msg = chatEditmessage.getText().toString();
			sendTextMessage(t_msg);
			break;
		case R.id.camera_btn:
			// 拍照
			photo();
			break;
		case R.id.phone_btn:
			// 相册
			Bimp.tempSelectBitmap.clear();// 清空选择图片
			Bimp.tempSelectPath.clear();
			Bimp.max = 0;
			Intent t = new Intent(this, AlbumActivity.class);
			t.putExtra("count", "9");
			startActivity(t);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the back arrow: it marks messages read, finishes the screen with the
		// same slide animation, and returns false without calling the default handler.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (conversation != null) {
				conversation.markAllMessagesAsRead();
			}
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onRefresh() {
		// Loads the older page after a 100 ms delay on the main-thread handler, so the list is
		// updated on the UI thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMoreHistoryData();
			}

		}, 100);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Returns the screen width in pixels using the deprecated Display.getWidth; the emoji grid
	 * uses it to size cells.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	// 实现OnPageChangeListener接口
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the new page's dot first, then resets the previous one. This is why
			// oldPage must always hold the dot that is currently highlighted.
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			dots.get(oldPage).setBackgroundResource(R.drawable.dot_normal);
			oldPage = position;
			currPage = position;
		}
	}
}
