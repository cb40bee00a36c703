/*
 * Lists the signed-in user's chat friends with a letter index sidebar. If a login key exists,
 * onCreateView calls loadData, which fetches the friends, sorts them by the first pinyin character
 * and puts a fixed group-chat entry at position 0. It then binds the list to the adapter and
 * copies every friend after that entry into IMFriendsDao. Without a login key, only the login
 * button is shown. A broadcast with action "12" clears the list and reloads it, onResume switches
 * between list and login button based on the current key, and tapping a row opens either a
 * friend's profile or the group list depending on the bean's type.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.ChatFriendsListAdapter;
import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.MyLetterListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFriendsFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	// 必要的变量
	private ListView list;
	private MyApplication myApplication;
	private ChatFriendsListAdapter adapter;
	private ArrayList<ChatFriendsListBean> dataList;
	// 字母点击
	private TextView overlay;
	private MyLetterListView letterListView;
	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private Handler mHandler; // 定义handler
	private boolean isScroll = false; // 自动滚动标识
	private ImageView back;
	private TextView title;
	private Button login;
	private ProgressDialog dialog;
	
	private IMFriendsDao friendsDao;
	
	// 定义广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only action "12" triggers a reload; dataList is cleared first because loadData
			// appends to it.
			if (intent.getAction().equals("12")) {
				list.setVisibility(View.VISIBLE);
				login.setVisibility(View.GONE);
				dataList.clear();
				loadData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.chat_friends_view, container, false);
		myApplication = (MyApplication) getActivity().getApplicationContext();
		friendsDao = new IMFriendsDao(getActivity());
		dialog = new ProgressDialog(getActivity());
		mHandler = new Handler();
		list = (ListView) viewLayout.findViewById(R.id.list_view);
		login = (Button) viewLayout.findViewById(R.id.login);
		letterListView = (MyLetterListView) viewLayout
				.findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		dataList = new ArrayList<ChatFriendsListBean>();
		adapter = new ChatFriendsListAdapter(getActivity(), this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition reads from the adapter, so positions match dataList, including
				// the group entry at 0. Type "0" opens the detail screen with the id, avatar and
				// name extras; any other type opens the group list.
				ChatFriendsListBean bean = (ChatFriendsListBean) list.getItemAtPosition(position);
				Intent intent;
				if (bean.getType().equals("0")){
					intent = new Intent(getActivity(), ChatFriendsDetailActivity.class);
					intent.putExtra("user_id", bean.getUser_id());
					intent.putExtra("user_head", bean.getUser_head());
					intent.putExtra("user_name", bean.getUser_name());
				}else{
					intent = new Intent(getActivity(), ChatGroupListActivity.class);
				}
				IntentUtils.getInstance().startActivity(getActivity(), intent);
			}
		});
		// Without a login key, only the login button is shown and nothing is fetched.
		if (myApplication.getLoginKey().equals("")
				|| myApplication.getLoginKey() == null) {
			login.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.VISIBLE);
			loadData();
		}
		login.setOnClickListener(this);
		return viewLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the receiver spans the fragment's whole
		// lifetime rather than its view's; it needs getActivity() to be attached at this point.
		registerBoradcastReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only toggles visibility to match the current login key; no data is reloaded here.
		if (myApplication.getLoginKey().equals("")
				|| myApplication.getLoginKey() == null) {
			login.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 注册广播接收器
	 * 
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("12");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 字母索引触摸监听，跳到对应位置
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			isScroll = false;
			// A letter with no entry in alphaIndexer leaves the list where it is; otherwise
			// setSelection jumps to the stored position.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				list.setSelection(position);
			}
		}
	}

	// 获取所有服务器数据
	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// The logged-in member id is sent as user_id.
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.example:7084/index.php?r=hichat/friendlist";
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject status = jsonObj.getJSONObject("status");
								// Code "0" means success and "103" shows an authentication-failure
								// toast; other codes and non-200 responses are silent apart from
								// closing the dialog.
								if (status.getString("code").equals("0")) {
									String arr_str = jsonObj.getJSONObject("data").getString("friends");
									// The friends field is read as a raw string, and the literal
									// "[]" means no friends. In that case only the group entry is
									// shown, and the local table is left untouched.
									if (!arr_str.equals("[]")) {
										ArrayList<ChatFriendsListBean> dataList1 = ChatFriendsListBean
												.newInstanceList(arr_str,
														myApplication.getMemberID());
										// Sorting happens before the group entry is inserted, so
										// that entry is not included in the comparison.
										Collections.sort(dataList1, comparator);
										ChatFriendsListBean group = new ChatFriendsListBean(
												"group","群聊","","","","1","");
										dataList1.add(0, group);
										// Appends to dataList, which is why the broadcast path
										// clears it before reloading.
										dataList.addAll(dataList1);
										list.setAdapter(adapter);
										adapter.setData(dataList);
										int size = dataList.size();
										// The local table is wiped and refilled starting at index
										// 1 to skip the group entry; when dataList started empty
										// and 5 friends arrive, size is 6 and indices 1 to 5 are
										// saved.
										friendsDao.clearFriends();
										for (int i = 1; i < size; i++) {
											ChatFriendsListBean bean = dataList
													.get(i);
											friendsDao.saveFriends(bean);
										}
									} else {
										ChatFriendsListBean group = new ChatFriendsListBean(
												"group","群聊","","","","1","");
										dataList.add(0,group);
										list.setAdapter(adapter);
										adapter.setData(dataList);
									}
								} else if (status.getString("code").equals("103")){
									Toast.makeText(getActivity(),"用户验证失败",Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Compares only the first character of each pinyin, so friends sharing a first letter compare
	 * as equal and, because Collections.sort is stable, keep the server's order among themselves.
	 */
	Comparator comparator = new Comparator<ChatFriendsListBean>() {

		@Override
		public int compare(ChatFriendsListBean lhs, ChatFriendsListBean rhs) {
			String l_str = lhs.getPinyin().substring(0,1);
			String r_str = rhs.getPinyin().substring(0,1);
			int flag = l_str.compareTo(r_str);
			if (flag == 0) {
				return l_str.compareTo(r_str);
			} else {
				return flag;
			}
		}

	};

	/**
	 * Formats the current time as month-day hour:minute using the China locale.
	 */
	private String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return sdf.format(new Date());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The login button is visible only while no login key is set.
			final Intent intent = new Intent(getActivity(), LoginActivity.class);
			IntentUtils.getInstance().startActivity(getActivity(), intent);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
}
