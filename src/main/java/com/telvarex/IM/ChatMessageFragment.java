/*
 * Builds the message list from two sources: rows stored by IMMsgDao for the logged-in member, and
 * the IM client's local conversations, one row per conversation built from its last message.
 * loadData rebuilds dataList in place on every resume and on each registered broadcast, and the
 * adapter reads that same list. With no login key stored, the list is hidden and a login button is
 * shown instead. Tapping a row picks the screen to open by its msgtype.
 */
package com.telvarex.IM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.telvarex.adapter.ChatMsgListAdapter;
import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.slideback.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 消息列表：本地保存的系统消息（好友申请、群邀请）在前，其后是会话（单聊、群聊），最新的在上。
 * 收到广播 "11"、"14"、"15" 时刷新。
 */
public class ChatMessageFragment extends Fragment {
	private ListView list;
	private Button login;
	private ChatMsgListAdapter adapter;
	/**
	 * The adapter holds this same list object, so loadData clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<ChatMsgListBean> dataList = new ArrayList<ChatMsgListBean>();
	private IMMsgDao msgDao;
	private MyApplication myApplication;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.chat_message_view, container, false);
		myApplication = (MyApplication) getActivity().getApplicationContext();
		msgDao = new IMMsgDao(getActivity());
		list = (ListView) viewLayout.findViewById(R.id.list_view);
		login = (Button) viewLayout.findViewById(R.id.login);
		adapter = new ChatMsgListAdapter(getActivity());
		adapter.setData(dataList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatMsgListBean bean = (ChatMsgListBean) list.getItemAtPosition(position);
				Intent intent;
				// Rows built here use "0" for single chats and "10" for group chats; "11" opens
				// the invitation screen with the whole bean, and any other type opens
				// IMSystemListActivity.
				if (bean.getMsgtype().equals("0")) {
					intent = new Intent(getActivity(), IMSendMsgActivity.class);
					intent.putExtra("id", bean.getUser_id());
					intent.putExtra("user_name", bean.getUser_name());
					intent.putExtra("user_head", bean.getUser_head());
				} else if (bean.getMsgtype().equals("10")) {
					intent = new Intent(getActivity(), IMGroupSendMsgActivity.class);
					intent.putExtra("id", bean.getGroup_id());
				} else if (bean.getMsgtype().equals("11")) {
					intent = new Intent(getActivity(), IMShowGroupInvitationActivity.class);
					intent.putExtra("apply_info", bean);
				} else {
					intent = new Intent(getActivity(), IMSystemListActivity.class);
				}
				IntentUtils.getInstance().startActivity(getActivity(), intent);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.getInstance().startActivity(getActivity(), new Intent(getActivity(), LoginActivity.class));
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("11");
		filter.addAction("14");
		filter.addAction("15");
		// Registered on the host activity when the view is created and unregistered in onDestroy.
		getActivity().registerReceiver(mBroadcastReceiver, filter);
		return viewLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private void loadData() {
		dataList.clear();
		// An empty login key means no logged-in user; the cleared list is still pushed to the
		// adapter so no old rows remain.
		if (myApplication.getLoginKey().equals("")) {
			login.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			return;
		}
		login.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		ArrayList<ChatMsgListBean> conversations = new ArrayList<ChatMsgListBean>();
		String me = EMClient.getInstance().getCurrentUser();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			EMMessage last = conversation.getLastMessage();
			// Conversations without a last message are skipped.
			if (last == null) {
				continue;
			}
			// Image messages show "[图片]", text messages show their text, and any other type shows
			// an empty preview.
			String text = last.getType() == EMMessage.Type.IMAGE ? "[图片]"
					: last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : "";
			String time = String.valueOf(last.getMsgTime());
			String count = String.valueOf(conversation.getUnreadMsgCount());
			ChatMsgListBean bean;
			// For a group, both ids are the group id taken from getTo(). For a single chat, the
			// peer's id, name and avatar come from the "Receive" attributes when the current user
			// sent the last message, otherwise from the "Send" attributes, so the row always shows
			// the other person.
			if (last.getChatType() == EMMessage.ChatType.GroupChat) {
				bean = new ChatMsgListBean(last.getTo(), last.getTo(), last.getStringAttribute("group_name", ""), "",
						last.getStringAttribute("group_head", ""), text, last.getMsgId(), time, count, "10");
			} else if (last.getFrom().equals(me)) {
				bean = new ChatMsgListBean(last.getStringAttribute("userIDReceive", ""), "",
						last.getStringAttribute("nicknameReceive", ""), last.getStringAttribute("avatarURLReceive", ""),
						"", text, last.getMsgId(), time, count, "0");
			} else {
				bean = new ChatMsgListBean(last.getStringAttribute("userIDSend", ""), "",
						last.getStringAttribute("nicknameSend", ""), last.getStringAttribute("avatarURLSend", ""), "",
						text, last.getMsgId(), time, count, "0");
			}
			conversations.add(bean);
		}
		// Newest first: the time strings come from getMsgTime, so they parse back to longs.
		Collections.sort(conversations, new Comparator<ChatMsgListBean>() {
			@Override
			public int compare(ChatMsgListBean lhs, ChatMsgListBean rhs) {
				return Long.valueOf(rhs.getTime()).compareTo(Long.valueOf(lhs.getTime()));
			}
		});
		// 已有会话的群不再单列它的邀请
		for (ChatMsgListBean row : msgDao.getMsgList(myApplication.getMemberID())) {
			boolean shown = false;
			for (ChatMsgListBean c : conversations) {
				// The result is ORed over every conversation, so one match is enough to hide the
				// row.
				shown |= c.getUser_id().equals(row.getUser_id()) && row.getMsgtype().equals("10");
			}
			if (!shown) {
				dataList.add(row);
			}
		}
		dataList.addAll(conversations);
		adapter.notifyDataSetChanged();
	}
}
