/*
 * Runs as a started service that logs into the chat SDK when a login key exists and listens for
 * chat messages, command messages and group changes. Each event is routed by getAppSatus: when
 * this package's task is on top, broadcasts with action strings such as "10", "11", "14" and "16"
 * tell open screens to refresh. Otherwise, chat messages are handed to the handler, which builds a
 * status-bar notification. Friend-request command messages and auto-accepted group invitations are
 * also written to the message list through IMMsgDao, as an update or insert keyed by user or group
 * id. Listeners are registered in onCreate and removed in onDestroy, and the handler shares the
 * manager and builder fields.
 */
package com.telvarex.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.telvarex.IM.IMFriendsDao;
import com.telvarex.IM.IMMsgDao;
import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.common.MyApplication;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiveService extends
		Service {

	private static final String TAG = "MyReceiver";
	/**
	 * Holds the service itself, set in onCreate, and used by the handler to build notifications
	 * and check permissions.
	 */
	private Context context;
	private Notification mNotification;
	
	MyApplication myApplication;
	private IMMsgDao msgDao;
	private IMFriendsDao friendsDao;
	/**
	 * Returning null means the service cannot be bound and runs only through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("service", "creat msg service");
		context = this;
		myApplication = (MyApplication) getApplicationContext();
		// The SDK login is attempted only when a login key is stored; null and empty keys skip it,
		// but the listeners are registered either way.
		if (!(myApplication.getLoginKey() == null || myApplication
						.getLoginKey().equals(""))) {
					myApplication.loginEM();
		}
		msgDao=new IMMsgDao(this);
		friendsDao=new IMFriendsDao(this);
		// The same listener instances are removed in onDestroy, so they must stay in these fields
		// for removal to match.
		EMClient.getInstance().chatManager().addMessageListener(msgListener);
		EMClient.getInstance().groupManager().addGroupChangeListener(
				groupMsgListener);
		// The handler reads manager, so notifications can only be shown after onCreate has set it.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
	}

	@Override
	public void onDestroy() {
		// Removing the listeners stops SDK callbacks from reaching the destroyed service.
		EMClient.getInstance().chatManager().removeMessageListener(msgListener);
		EMClient.getInstance().groupManager().removeGroupChangeListener(
				groupMsgListener);
		super.onDestroy();
	}

	/**
	 * Returns 1 when this package owns the top task, 2 when it owns one of the first 20 tasks, and
	 * 3 otherwise, including when the task list is empty.
	 */
	public int getAppSatus() {
		String pageName = "com.dorsavik.highzou";
		ActivityManager _activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// At most 20 tasks are inspected, so a task of this package further down than that counts
		// as 3.
		List<ActivityManager.RunningTaskInfo> list = _activityManager.getRunningTasks(20);
		// 判定是否打开
		if (list.isEmpty() || !list.get(0).topActivity.getPackageName().equals(pageName)) {
			// 判断是否再后台
			int state = 3;
			Iterator<ActivityManager.RunningTaskInfo> itr = list.iterator();
			while (itr.hasNext()) {
				ActivityManager.RunningTaskInfo _runningTaskInfo = itr.next();
				if (_runningTaskInfo.topActivity.getPackageName().equals(
						pageName)) {
					state = 2;
					break;
				}
			}
			return state;
		}
		return 1;
	}

	/**
	 * The what code for messages posted to handler; only this value builds a notification.
	 */
	private final int SHOW_NOTIFICATION = 1;

	/**
	 * Created with the no-argument constructor while the service is being built, so it binds to
	 * that thread's Looper, and listener callbacks post here to build notifications on that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case SHOW_NOTIFICATION:
				//发通知
			if (!(msg.obj instanceof EMMessage)) {
				break;
			}
			EMMessage msg_item=(EMMessage) msg.obj;
			// This is the SDK's total unread count, not only the count for this sender.
			int count=EMClient.getInstance().chatManager().getUnreadMsgsCount();
			String msg_text="";
			String title="嗨走自驾";
			String send_user_id="";
			String send_user_name="";
			// Sender id and nickname come from custom message attributes; missing or empty ones
			// stay empty strings.
			if(!msg_item.getStringAttribute("userIDSend", "").equals("")){
				send_user_id=msg_item.getStringAttribute("userIDSend", "");
			}
			if(!msg_item.getStringAttribute("nicknameSend", "").equals("")){
				send_user_name=msg_item.getStringAttribute("nicknameSend", "");
			}
				// One-to-one chats use the sender's nickname as the title, while group messages
				// keep the default title unless a group_name attribute is set and prefix the text
				// with the nickname.
				if(msg_item.getChatType()==EMMessage.ChatType.Chat){
					title=send_user_name;
					if(msg_item.getType()==EMMessage.Type.IMAGE){
						msg_text="[图片]";
					}else if(msg_item.getBody() instanceof EMTextMessageBody){
						// Only text bodies are read; other body types leave the text empty.
						EMTextMessageBody txtBody = (EMTextMessageBody) msg_item.getBody();
						msg_text=txtBody.getMessage();
					}
				}else{
					if(!msg_item.getStringAttribute("group_name", "").equals("")){
						title=msg_item.getStringAttribute("group_name", "");
					}
					if(msg_item.getType()==EMMessage.Type.IMAGE){
						msg_text=send_user_name+":[图片]";
					}else if(msg_item.getBody() instanceof EMTextMessageBody){
						EMTextMessageBody txtBody = (EMTextMessageBody) msg_item.getBody();
						msg_text=send_user_name+":"+txtBody.getMessage();
					}
				}
				// With 3 unread and the text "hi", a one-to-one chat gives "[3条]hi", and a group
				// message from nickname A gives "[3条]A:hi".
				msg_text="["+count+"条]"+msg_text;
				// A new builder replaces the shared mBuilder field for each notification.
				mBuilder = new NotificationCompat.Builder(context)
						   .setContentTitle(title).setContentText(msg_text); 
					mBuilder.setTicker(title);

					if (context.getPackageManager().checkPermission(
							android.Manifest.permission.VIBRATE,
							context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
						// Vibration is requested only when the package holds the VIBRATE
						// permission.
						mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
					}
					// The notification is removed when tapped.
					mBuilder.setAutoCancel(true);
				String top_content = "嗨走自驾";
				

				String message_content = "";
		
					/**
					 * 自定义布局
					 */
					RemoteViews myNotificationView = new RemoteViews(
							context.getPackageName(), R.layout.notification_view);
					 myNotificationView.setTextViewText(R.id.title,
							 top_content);
					 myNotificationView.setTextViewText(R.id.text,
							 message_content);
					 myNotificationView.setImageViewResource(R.id.large_icon,
							 R.drawable.logo);
					 myNotificationView
							 .setTextViewText(R.id.time, getTime());

					
					 Intent intent = new Intent(getApplicationContext(),MainActivity.class);//代表的是你打算启动的另一个活动
						// NEW_TASK lets the activity start from a service context, and CLEAR_TOP
						// reuses an existing MainActivity by finishing the activities above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|  
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
						 PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
			                        intent, Intent.FLAG_ACTIVITY_NEW_TASK);
					mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
					 R.drawable.logo));
					mBuilder.setContentIntent(pendingIntent);
					 mBuilder.setSmallIcon(R.drawable.login_logo);

				// Because the id is always 101, each new notification replaces the previous one
				// instead of stacking.
				manager.notify(101,mBuilder.build());
				break;
			default:
				break;
			}
			
		}

	};
	// 系统的通知栏
	 
    NotificationManager manager = null;
    NotificationCompat.Builder mBuilder = null;
    /**
     * 获取当前的时间
     */
    private static String getTime() {
        // Formats the current time as hours and minutes on a 24-hour clock, such as "09:05"; a new
        // formatter is built on each call.
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm",Locale.SIMPLIFIED_CHINESE);
        Date nowdate = new Date();
        String nowtime = formater.format(nowdate);
        return nowtime;
    }
	/**
	 * Most callbacks only log; only auto-accepted invitations change stored data.
	 */
	EMGroupChangeListener groupMsgListener = new EMGroupChangeListener() {

        /**
         * 收到群邀请
         */
        @Override
        public void onInvitationReceived(String group_id, String groupName,
        		String inviter, String reason) {
        	Log.e("group_msg","收到邀请加入群");
        }


		@Override
		public void onInvitationAccpted(String groupId, String invitee,
				String reason) {
			Log.e("group_msg","onInvitationAccpted");
		}

        
        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
        	Log.e("group_msg","onInvitationDeclined");
        }

       

        /**
         * 自动通过邀请
         * 
         */
        @Override
        public void onAutoAcceptInvitationFromGroup(String group_id, String inviter, String reason) {
        	Log.e("group_msg","onAutoAcceptInvitationFromGroup");
        	Log.e("arg0", group_id);
        	Log.e("arg1", inviter);
        	Log.e("arg2", reason);
			try {
				// Fetches the group from the server; a HyphenateException skips every step below,
				// and only its stack trace is printed.
				EMGroup group = EMClient.getInstance().groupManager()
						.getGroupFromServer(group_id);
				String group_name_str=group.getGroupName();
				String group_name_="";
				try {
					// The group name is stored as JSON, and its groupName key holds the shown
					// name; if parsing fails, the name stays empty.
					JSONObject obj=new JSONObject(group_name_str);
					group_name_=obj.getString("groupName");
				} catch (JSONException e4) {
					e4.printStackTrace();
				}
				// The inviter string is parsed as an int, XORed with 0x8e and reduced by 7289132
				// to get the id looked up in friendsDao.
				String inviter_id=String.valueOf((Integer.parseInt(inviter)^0x8e)-7289132);
				String inviter_name="好友  ";
				// Without a matching friend, the label stays the bare prefix.
				if(friendsDao.getFriends(inviter_id)!=null){
					inviter_name=inviter_name+friendsDao.getFriends(inviter_id).getUser_name();
				}
				
				long curDate = System.currentTimeMillis();
				ChatMsgListBean msg_list_bean = new ChatMsgListBean(
						group_id, group_id,
						group_name_, "", "", inviter_name,
						myApplication.getMemberID(),
						"" + curDate, "1", "11");
				// The entry is keyed by group id, so a later invitation to the same group updates
				// it instead of adding a row.
				if (msgDao.isExistsMsg(group_id) != false) {
					msgDao.updateMsg(msg_list_bean);
				} else {
					msgDao.saveMsg(msg_list_bean);
				}
				// The entry is saved in both cases; only the foreground case sends broadcasts to
				// open screens.
				if(getAppSatus() == 1){
					Intent intent = new Intent(
							"11");
					Intent intent2 = new Intent(
							"14");
					sendBroadcast(intent);
					sendBroadcast(intent2);
				}else {
					String content =inviter+"邀请你加入"+group_name_;
					Message ms = Message.obtain();
					ms.what = 1;
					ms.obj = content;
				}
				
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
           
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
        	
        }

       

        /**
         * 申请加群的处理
         */
        @Override
        public void onApplicationReceived(String groupId, String groupName, String applicant,
                String reason) {
        	Log.e("group_msg","onApplicationReceived");
        }

        /**
         * 同意了入群邀请
         */
        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
        	Log.e("group_msg","onApplicationAccept");
        }

        /**
         * 拒绝加群的回调
         */
        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner,
                String reason) {
        	Log.e("group_msg","onApplicationDeclined");
        }

        /**
         * 群销毁了
         */
        @Override
        public void onGroupDestroy(String groupId, String groupName) {
        	Log.e("group_msg","onGroupDestroy");
        }
 
    };

	EMMessageListener msgListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			Log.e("onMessageReceived", "serviceonMessageReceived");
			for (int i = 0; i < messages.size(); i++) {
				EMMessage msg_item = messages.get(i);
				String send_user_id = "";
				if (!msg_item.getStringAttribute("userIDSend", "").equals("")) {
					send_user_id = msg_item.getStringAttribute("userIDSend", "");
				}
				// In the foreground, an open chat with this sender gets "10" and an open group
				// matching the recipient gets "16", both carrying the message id; any other
				// message sends "14" and "11".
				if (getAppSatus() == 1) {
					if (myApplication.current_IM_user_id.equals(send_user_id)) {
						Intent intent = new Intent("10");
						intent.putExtra("message", msg_item.getMsgId());
						sendBroadcast(intent);
					} else if (myApplication.current_IM_group_id.equals(msg_item
							.getTo())) {// 群
						Intent intent = new Intent("16");
						intent.putExtra("message", msg_item.getMsgId());
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent("14");
						Intent intent2 = new Intent("11");
						sendBroadcast(intent);
						sendBroadcast(intent2);
					}
				} else {
					// In the background the list still gets "14", and the message goes to the
					// handler, which builds the notification.
					Intent intent = new Intent("14");
					sendBroadcast(intent);
					Message msg = Message.obtain();
					msg.what = SHOW_NOTIFICATION;
					msg.obj = msg_item;
					handler.sendMessage(msg);
				}

			}
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			// Each message of the batch is read in turn.
			for (EMMessage msg_item : messages) {
			Log.e("onCmdMessageReceived", "onCmdMessageReceived");
			// A missing attribute reads as the string "null" and a missing timestamp as "0", so
			// only empty values, not absent ones, become "无" below.
			String content = msg_item.getStringAttribute("content", "null");
			String applyForContent = msg_item.getStringAttribute(
					"applyForContent", "null");
			String userID = msg_item.getStringAttribute("userID",
					"null");
			String nickname = msg_item.getStringAttribute("nickname",
					"null");
			String avatarURL = msg_item.getStringAttribute("avatarURL",
					"null");
			String timestamp = msg_item.getStringAttribute("timestamp",
					"0");
			String gender = msg_item.getStringAttribute("gender", "null");
			String age = msg_item.getStringAttribute("age", "null");
			String location = msg_item.getStringAttribute("location",
					"null");
			String msg_type = msg_item.getStringAttribute(
					"messageType", "null");
			if (applyForContent.equals("")) {
				applyForContent = "无";
			}
			if (gender.equals("")) {
				gender = "无";
			}
			if (age.equals("")) {
				age = "无";
			}
			if (location.equals("")) {
				location = "无";
			}
			// For example, an empty reason, gender "1", age "20" and an empty location give
			// "无|1|20|无".
			String apply_info = applyForContent + "|" + gender + "|" + age
					+ "|" + location;
			Log.e("apply_info", apply_info);
			long curDate = System.currentTimeMillis();
			ChatMsgListBean msg_list_bean = null;
			// 秒级时间戳补齐为毫秒
			String time;
            // For "1234567890.5", the integer part "1234567890" has 10 digits and becomes
            // "1234567890000"; a value without a dot, such as the default "0", is kept as it is.
            if(timestamp.indexOf(".")!=-1){
            	String[] parts=timestamp.split("\\.");
            	time= parts[0];
				if(time.length()==10){
					time=time+"000";
				}
            }else{
            	time=timestamp;
            }
			// Message type "1" builds a friend-request entry and "2" an accepted-request entry;
			// any other type leaves the bean null, so nothing is stored, but the broadcast or
			// handler step below still runs.
			if (msg_type.equals("1")) {// 申请加为好友
				msg_list_bean = new ChatMsgListBean(userID, "",
						nickname, avatarURL, "", apply_info,
						myApplication.getMemberID(),
						time, "1", "1");
				
			} else if (msg_type.equals("2")) {// 通过好友申请

				msg_list_bean = new ChatMsgListBean(
						userID, "", nickname, avatarURL, "",
						apply_info, myApplication
								.getMemberID(), time, "1", "2");

			}
			// Entries are upserted by userID: an existing row is updated, otherwise a new one is
			// saved.
			if (msgDao.isExistsMsg(userID) != false
					&& msg_list_bean != null) {
				// 存在
				msgDao.updateMsg(msg_list_bean);
			} else {
				if (msg_list_bean != null) {
					msgDao.saveMsg(msg_list_bean);
				}
			}

			// Foreground screens get one "11" broadcast for each command message.
			if (getAppSatus() == 1) {
				Intent intent = new Intent("11");
				intent.putExtra("id", "add_friends");
				intent.putExtra("msg_count", "1");
				sendBroadcast(intent);
			} else {
				// The content is prefixed with the sender's nickname before being posted with
				// SHOW_NOTIFICATION.
				content = nickname + ":" + content;
				Message msg = Message.obtain();
				msg.what = SHOW_NOTIFICATION;
				msg.obj = content;
				handler.sendMessage(msg);
			}
			}
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
			// Read receipts, delivery receipts and message changes are only logged.
			Log.e("onMessageReadAckReceived", "onMessageReadAckReceived");

		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
			Log.e("onMessageDeliveryAckReceived",
					"onMessageDeliveryAckReceived");

		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
			Log.e("onMessageChanged", "onMessageChanged");

		}

	};

}
