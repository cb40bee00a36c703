/*
 * Shows the chat groups the user has joined. Every onResume starts a background thread that
 * fetches the groups from the Hyphenate server and turns each one into an IMGroupListBean. The
 * beans go back to the main-thread mHandler, which replaces the adapter's rows or shows the empty
 * view, and then always dismisses the progress dialog. Tapping a row opens IMGroupSendMsgActivity
 * with that group's id.
 */
package com.telvarex.IM;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.ChatGroupListAdapter;
import com.telvarex.bean.IMGroupListBean;
import com.telvarex.custom.XListView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊列表
 * 
 */
@SuppressLint("HandlerLeak")
public class ChatGroupListActivity extends SlidingActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView title;
	private XListView list_view;

	private RelativeLayout empty;
	private TextView creat_group;
	private ProgressDialog dialog;
	private Thread mThread;
	/**
	 * Handler message codes. A third value, 0, is sent when the fetch throws; it matches no case,
	 * so the handler only dismisses the dialog and the previous rows remain.
	 */
	private final int GET_GROUP=1;
	private final int EMPTY_GROUP=2;
	
	private ChatGroupListAdapter adapter;
	private ArrayList<IMGroupListBean> data_list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group_list);

		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		list_view = (XListView) findViewById(R.id.listViewID);
		empty = (RelativeLayout) findViewById(R.id.empty);
		dialog = new ProgressDialog(this);
		
		title.setText("群聊");
		// Pull-to-refresh and paging are off; the whole list is reloaded on each resume instead.
		list_view.setPullRefreshEnable(false);
		list_view.setPullLoadEnable(false);
		list_view.setAutoLoadEnable(false);

		adapter = new ChatGroupListAdapter(this);
		data_list = new ArrayList<IMGroupListBean>();
		list_view.setAdapter(adapter);
		// The adapter keeps this same list instance; mHandler changes it in place and then
		// notifies the adapter.
		adapter.setData(data_list);
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMGroupListBean bean=(IMGroupListBean) list_view.getItemAtPosition(position);
				Intent intent = new Intent(ChatGroupListActivity.this,IMGroupSendMsgActivity.class);
				intent.putExtra("id", bean.getId());
				IntentUtils.getInstance().startActivity(ChatGroupListActivity.this, intent);
			}
		});
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		dialog.show();
		// A new fetch thread starts on every resume, including the return from a group chat, so
		// the list is refreshed each time the screen is shown.
		mThread = new Thread(runnable);
		mThread.start();
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 需异步执行
			try {
				// A blocking network call, which is why it runs off the main thread.
				List<EMGroup> grouplist = EMClient.getInstance().groupManager()
						.getJoinedGroupsFromServer();
				int size = grouplist.size();
				// the rows are handed to the UI thread, which alone changes the adapter's list
				ArrayList<IMGroupListBean> groups = new ArrayList<IMGroupListBean>();
				if (size == 0) {
					Message msg = Message.obtain();
					msg.what = EMPTY_GROUP;
					mHandler.sendMessage(msg);
				}else{
					for (int i = 0; i < size; i++) {
						EMGroup item=grouplist.get(i);
						try {
							// The group subject is parsed as JSON to get groupName, avatarUrl,
							// avatarID and timestamp. A group whose subject is not valid JSON is
							// skipped, so the list can be shorter than size; if every group is
							// skipped, an empty GET_GROUP list is still delivered.
							JSONObject obj=new JSONObject(item.groupSubject());
							int member_size=item.getMembers().size();
							// Reverses the id derivation used when a friend request is sent: XOR
							// with 142, then subtract 7289132. For example "7289251" gives 7289133
							// and then 1. Member ids are joined with commas in the server's order.
							String member_str=String.valueOf(((Integer.parseInt(item.getMembers().get(0))^142)-7289132));
							for (int j = 1; j < member_size; j++) {
								member_str+=","+String.valueOf(((Integer.parseInt(item.getMembers().get(j))^142)-7289132));
							}
							String owner=String.valueOf(((Integer.parseInt(item.getOwner())^142)-7289132));
							// Member count is the size of getMembers, and the group's
							// message-blocked flag is passed along.
							IMGroupListBean bean=new IMGroupListBean(item.getGroupId(), obj.optString("groupName"),
									obj.optString("avatarUrl"),obj.optString("avatarID"),obj.optString("timestamp"),
									member_str,owner,item.getDescription(),String.valueOf(member_size),item.isMsgBlocked());
							groups.add(bean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
					Message msg = Message.obtain();
					msg.what = GET_GROUP;
					msg.obj = groups;
					mHandler.sendMessage(msg);
				}
			} catch (HyphenateException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GROUP:
				// Clearing first makes each resume replace the rows rather than append to them.
				data_list.clear();
				data_list.addAll((ArrayList<IMGroupListBean>) msg.obj);
				empty.setVisibility(View.GONE);
				list_view.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			// Only the views are switched; data_list keeps any earlier rows while hidden.
			case EMPTY_GROUP:
				empty.setVisibility(View.VISIBLE);
				list_view.setVisibility(View.GONE);
				break;
			}
			dialog.cancel();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _return;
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
