/*
 * Lets the user pick members of a chat group and remove them one at a time through the Hyphenate
 * group manager. onCreate splits the comma-separated member_id extra into member_list and builds a
 * first page of up to 50 ids, skipping the current user's id. getData posts that page to the
 * server to fill data_list, and onLoadMore builds each later page the same way. Taps toggle user
 * ids in select_list. saveMember maps the selected ids to chat ids in select_data, and
 * delectMember removes them in sequence, with each success starting the next call.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.IMGroupRemoveMemberListAdapter;
import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMGroupRemoveMemberActivity extends SlidingActivity implements
		View.OnClickListener,XListView.IXListViewListener {

	private XListView listView;
	private ImageView back;
	private TextView title,save,cancel;
	private List<String> member_arr;
	/**
	 * Server user ids of the tapped rows; tapping a row adds its id or removes it.
	 */
	private ArrayList<String> select_list;
	/**
	 * Rows loaded so far: each getData response appends to it, and each successful removal drops
	 * the matching row.
	 */
	private ArrayList<ChatFriendsListBean> data_list;
	/**
	 * Raw comma-separated ids from the intent or saved state, kept so a recreated screen can
	 * rebuild paging from it.
	 */
	private String member_id = "";
	/**
	 * Comma-joined ids that getData sends next; each new page replaces the string rather than
	 * adding to it.
	 */
	private String member_id_str = "";
	/**
	 * Starts as an empty array so it is not null when member_id is empty.
	 */
	private String member_list[] = new String[]{};
	private String group_name;
	private String group_id;
	private IMGroupRemoveMemberListAdapter adapter;
	private ProgressDialog dialog;
	private MyApplication myApplication;

	private int current_page=0;
	/**
	 * Exclusive end index of the last requested page; it starts at 50 and onLoadMore raises it by
	 * 50.
	 */
	private int page_size=50;
	/**
	 * Position in select_data of the next id to remove.
	 */
	private int current_member_index=0;
	/**
	 * Chat id of the removal in flight; onSuccess reads it to know which row to drop.
	 */
	private String current_member_id="";

	private String[] select_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_add_member);

		// A fresh start reads the ids from the intent; a recreation reads the copies that
		// onSaveInstanceState wrote.
		if(savedInstanceState==null){
			group_id=getIntent().getStringExtra("group_id");
			member_id=getIntent().getStringExtra("member_id");
		}else{
			member_id=savedInstanceState.getString("member_id");
			group_id=savedInstanceState.getString("group_id");
		}

		myApplication=(MyApplication)getApplicationContext();
		dialog=new ProgressDialog(this);

		back=(ImageView)findViewById(R.id.imageBack);
		title=(TextView)findViewById(R.id.title);
		cancel=(TextView)findViewById(R.id.cancel);
		save=(TextView)findViewById(R.id.save);

		listView=(XListView)findViewById(R.id.listViewID);
		// Paging starts off and is turned on only when the id list is longer than one page.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);

		save.setText("确定");
		title.setText("删除群成员");

		// With no member ids nothing is split or loaded, and the list stays empty.
		if(!member_id.equals("")){
			member_list=member_id.split(",");

			if(!myApplication.getMemberID().equals(member_list[0])){
				member_id_str=member_list[0];
			}

			// Example: with 120 ids this branch takes indices 0 to 49 and enables load-more; a
			// shorter list takes every index and leaves load-more off.
			if(member_list.length>page_size){
				for(int i=1;i<page_size;i++){
					if(!myApplication.getMemberID().equals(member_list[i])){
						member_id_str+=","+member_list[i];
					}
				}
				listView.setPullLoadEnable(true);
				listView.setAutoLoadEnable(true);
			}else{
				for(int i=1;i<member_list.length;i++){
					if(!myApplication.getMemberID().equals(member_list[i])){
						member_id_str+=","+member_list[i];
					}
				}
			}
		}

		select_list=new ArrayList<String>();
		data_list=new ArrayList<ChatFriendsListBean>();
		adapter =new IMGroupRemoveMemberListAdapter(this);
		listView.setAdapter(adapter);

		adapter.setData(data_list, select_list);
				
		if(!member_id.equals("")){
			getData();
		}

		// A tap adds the row's user id to select_list, or removes it if it is already there, and
		// then redraws the list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatFriendsListBean bean = (ChatFriendsListBean) listView.getItemAtPosition(position);
				if (!member_list.equals(bean.getUser_id())) {
					if (select_list.contains(bean.getUser_id())) {
						select_list.remove(bean.getUser_id());
					} else {
						select_list.add(bean.getUser_id());
					}
					adapter.notifyDataSetChanged();
				}

			}
		});

		save.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending onLoadMore runnable and any queued result messages so that none of them
		// run after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the two id strings are saved; onCreate rebuilds the rows by reloading the first
		// page.
		outState.putString("member_id", member_id);
		outState.putString("group_id", group_id);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Posts the comma-joined ids as "userid" and appends each returned user to data_list. The
	 * dialog is cancelled for every response, whatever the HTTP code.
	 */
	private void getData(){
		dialog.setMessage("加载中...");
		dialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", member_id_str);

		String params_finally="http://info.app.example:7084/index.php?r=mobileuser/getmultiusernameicon";
		RemoteDataHandler.asyncPostDataString(params_finally,params, new RemoteDataHandler.Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				// Any HTTP code other than 200 leaves the list unchanged and shows no message.
				if(data.getCode()==200){
					
					String json=data.getJson();
					
					try {
						JSONObject obj_json=new JSONObject(json);
						JSONObject status_obj=obj_json.getJSONObject("status");
						JSONObject data_obj=obj_json.getJSONObject("data");

						String code=status_obj.getString("code");
						// Status "0" means success; codes 103 and 102 get their own messages, and
						// any other code gets a general failure toast.
						if(status_obj.getString("code").equals("0")){
							JSONArray arr=data_obj.getJSONArray("user");
							int size=arr.length();
							for(int i=0;i<size;i++){
								
								JSONObject obj=arr.getJSONObject(i);
								// The returned user_id fills both id slots of the bean, and the
								// remaining three fields are empty strings.
								ChatFriendsListBean bean=new ChatFriendsListBean(obj.optString("user_id"), 
										obj.optString("nickname"), 
										obj.optString("iconsrc"),
										"", 
										obj.optString("user_id"),
										"",
										"");
								data_list.add(bean);
								adapter.notifyDataSetChanged();
							}
							
						}else if(code.equals("103")){
							Toast.makeText(IMGroupRemoveMemberActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
						}else if(code.equals("102")){
							Toast.makeText(IMGroupRemoveMemberActivity.this, "缺少参数", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(IMGroupRemoveMemberActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}

	/**
	 * Created on the main thread, so results posted from SDK callbacks are shown there: 0 shows a
	 * failure toast, 1 a success toast and a redraw, 3 only a redraw, and 4 a group-list failure
	 * toast.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(IMGroupRemoveMemberActivity.this, "删除群成员失败",Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(IMGroupRemoveMemberActivity.this,"删除群成员成功", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					break;
				case 3:
					adapter.notifyDataSetChanged();
					break;
				case 4:
					Toast.makeText(IMGroupRemoveMemberActivity.this, "获取群列表失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Removes one chat id from group_id; only a success starts the next removal, so removals run
	 * one after another. Example with three selections: saveMember removes select_data[0] and sets
	 * the index to 1. The first two successes remove [1] and [2] and raise the index to 3. The
	 * third success finds 3 equal to the selection count and sends message 1.
	 */
	private void delectMember(String member_id){
		EMClient.getInstance().groupManager().asyncRemoveUserFromGroup(group_id,member_id,new EMCallBack() {
			@Override
			public void onSuccess() {
				// Captured before the next removal below overwrites current_member_id, because the
				// runnable runs later.
				final String removed_id = current_member_id;
				// The list that the adapter shows changes on the main thread only.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(int i=0;i<data_list.size();i++){
							ChatFriendsListBean bean=data_list.get(i);
							// chat account id derived from the member id
							String friends_id = String.valueOf((7289132 + Integer.parseInt(bean.getUser_id())) ^ 0x8e);
							if(friends_id.equals(removed_id)){
								data_list.remove(bean);
							}
						}
						adapter.notifyDataSetChanged();
					}
				});

				if(current_member_index==select_list.size()){
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}else{
					current_member_id=select_data[current_member_index];
					delectMember(current_member_id);
					current_member_index++;
				}
			}

			@Override
			public void onError(int i, String s) {
				// back to the id that failed, so that saving again starts with it
				current_member_index--;
				android.os.Message msg = android.os.Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}

	private void saveMember(){
		int size=select_list.size();
		if(size!=0){
			select_data = new String[size];
			for(int i=0;i<select_list.size();i++){
				// In Java, addition binds tighter than XOR, so this is the same mapping as the row
				// check in delectMember.
				String friends_id=String.valueOf(Integer.parseInt(select_list.get(i))+7289132 ^ 0x8e);
				select_data[i]=friends_id;
			}
			// Only the first removal starts here; delectMember's success callback issues the rest.
			current_member_id=select_data[current_member_index];
			delectMember(current_member_id);
			current_member_index++;
		}else{
			Toast.makeText(IMGroupRemoveMemberActivity.this, "请选择成员删除", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.save:
			saveMember();
			break;
		default:
			break;
		}
	}

	/**
	 * Pull-to-refresh is turned off in onCreate, so this has nothing to do.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * After a 500 ms delay, builds the next page of ids and fetches it. Example with 120 ids: the
	 * first call starts at index 50, raises page_size to 100 and appends 51 to 99. The second call
	 * starts at 100 and raises page_size to 150; because 150 is not below 120, it appends 101 to
	 * 119 and turns loading off.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The new page begins with the id at the old page_size, so getData asks only for
				// ids not yet loaded.
				member_id_str=member_list[page_size];
				page_size+=50;
				if(page_size<member_list.length){
					listView.setPullLoadEnable(true);
					listView.setAutoLoadEnable(true);
					for(int i=page_size-49;i<page_size;i++){
						if(!myApplication.getMemberID().equals(member_list[i])){
							member_id_str+=","+member_list[i];
						}
					}
				}else{
					listView.setPullLoadEnable(false);
					listView.setAutoLoadEnable(false);
					for(int i=page_size-49;i<member_list.length;i++){
						if(!myApplication.getMemberID().equals(member_list[i])){
							member_id_str+=","+member_list[i];
						}

					}
				}
				getData();
			}
		}, 500);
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
