/*
 * Lets the user pick friends from the locally stored friends list and invite them into an existing
 * chat group. The group ID and a comma-separated string of current member IDs arrive as intent
 * extras and survive recreation through the saved state. Tapping a row toggles its ID in
 * select_list unless that friend is already a member. Save converts each selected ID to a
 * chat-service username and asks the chat SDK to add them asynchronously. The callbacks report
 * back through mHandler, which shows a toast and closes the screen on success.
 */
package com.telvarex.IM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.IMGroupAddMemberListAdapter;
import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组添加成员
 */
public class IMGroupAddMemberActivity extends SlidingActivity implements View.OnClickListener{
	private TextView title,save,cancel;
	private ImageView back;
	private XListView listView;
	private	MyApplication myApplication;
	private ArrayList<String> select_list;//已选择的数据
	private ArrayList<ChatFriendsListBean> data_list;//所有好友数据
	private IMFriendsDao friendsDao;
	private IMGroupAddMemberListAdapter adapter;
	private String group_id, group_name;//群组ID，群名称
	/**
	 * Comma-separated member IDs; an empty string means no current members. It must not be null,
	 * since onCreate calls equals on it.
	 */
	private String member_id = "";//群成员ID列表
	private String[] select_data;//已选择的成员
	private List<String> member_list;//群成员列表
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_add_member);
        myApplication = (MyApplication)getApplicationContext();
        // After recreation both values come from the bundle written in onSaveInstanceState instead
        // of the intent.
        if(savedInstanceState == null){
        	group_id = getIntent().getStringExtra("group_id");
            member_id = getIntent().getStringExtra("member_id");
        }else{
        	group_id = savedInstanceState.getString("group_id");
            member_id = savedInstanceState.getString("member_id");
        }
    	friendsDao = new IMFriendsDao(this);
        back = (ImageView)findViewById(R.id.imageBack);
    	title = (TextView)findViewById(R.id.title);
    	save = (TextView)findViewById(R.id.save);
    	
    	listView = (XListView)findViewById(R.id.listViewID);
    	listView.setPullRefreshEnable(false);				//设置不可下拉刷新
    	listView.setPullLoadEnable(false);
    	listView.setAutoLoadEnable(false);
    	
    	title.setText("选择联系人");
    	member_list = new ArrayList<String>();
    	select_list = new ArrayList<String>();
    	data_list = new ArrayList<ChatFriendsListBean>();
    	if(!member_id.equals("")){
    		// For example, "12,34" splits into member_list ["12", "34"], and those two rows cannot
    		// then be selected.
    		String[] member_data = member_id.split(",");
        	for (int i = 0; i < member_data.length; i++) {
    			member_list.add(member_data[i]);
    		}
    	}
    	// Reads only the local table that IMFriendsActivity fills, so friends not yet saved there
    	// do not appear.
    	data_list = friendsDao.getFriendsList(myApplication.getMemberID());
    	adapter = new IMGroupAddMemberListAdapter(this);
    	listView.setAdapter(adapter);
    	adapter.setData(data_list,select_list,member_list);
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ChatFriendsListBean bean = (ChatFriendsListBean)listView.getItemAtPosition(position);
				// Tapping an existing member does nothing; otherwise a second tap deselects, so
				// select_list never holds duplicates.
				if(!member_list.contains(bean.getUser_id())){//不包含该用户在群成员中
					if(select_list.contains(bean.getUser_id())){//已经选择过，取消该项
						select_list.remove(bean.getUser_id());
					}else{
						select_list.add(bean.getUser_id());
					}
					adapter.notifyDataSetChanged();
				 }
			}
		});
    	
    	save.setOnClickListener(this);
    	back.setOnClickListener(this);
	};
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {//保存数据
         outState.putString("group_id", group_id);
         outState.putString("member_id", member_id);
         super.onSaveInstanceState(outState);
    }
    
    /**
     * 保存成员
     */
    private void saveMember(){
    	int size = select_list.size();
    	if(size != 0){
    		select_data = new String[size];
    		for (int i = 0; i < select_list.size(); i++) {
				//由用户ID换算出聊天服务中的用户名
				String friends_id = String.valueOf(Integer.parseInt(select_list.get(i))+7289132^0x8e);
				select_data[i] = friends_id;
			}
    		
    		// The callbacks may run off the main thread, so they only post a message code to
    		// mHandler instead of touching views.
    		EMClient.getInstance().groupManager().asyncAddUsersToGroup(group_id, select_data, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onProgress(int progress, String status) {
					
				}
				
				@Override
				public void onError(int code, String message) {
					Message msg = Message.obtain();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			});
    		
    	}else{
    		Toast.makeText(IMGroupAddMemberActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
    	}
    }
    
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.imageBack:
    	case R.id.cancel:
    		//返回
    		finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    		break;
    	case R.id.save:
    		//添加成员组
    		saveMember();
    		break;
    	}
    }


    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. Code 0 reports invite failure, and code 1 reports success and closes the screen with
     * the slide animation.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0://群组成员添加失败
				Toast.makeText(IMGroupAddMemberActivity.this,"邀请好友失败",Toast.LENGTH_SHORT).show();
				break;
			case 1://群组成员添加成功
				Toast.makeText(IMGroupAddMemberActivity.this,"邀请好友成功",Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			case 3:
				//更新好友列表
				adapter.notifyDataSetChanged();
				break;	
			case 4://失败
				Toast.makeText(IMGroupAddMemberActivity.this,"获取群列表失败",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回
    		finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
