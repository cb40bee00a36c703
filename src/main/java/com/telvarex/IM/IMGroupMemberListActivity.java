/*
 * Lists a group's members, fetching their names and icons from the server in batches of at most 50
 * ids. onResume reads the group's member usernames from the chat SDK and converts each one to a
 * member id, using the same XOR-and-subtract step as the detail screen. It joins the ids into a
 * comma-separated string and splits them into member_list. getData posts the current batch in
 * member_id_str and appends the returned users to data_list, which the adapter shows. onLoadMore
 * builds the next batch from member_list and page_size and calls getData again. Tapping a row
 * opens the member detail screen with that member's id and the group id.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.IMGroupMemberListAdapter;
import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表
 */
public class IMGroupMemberListActivity extends SlidingActivity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	private XListView list_view;
	private ArrayList<ChatFriendsListBean> data_list;
	private IMGroupMemberListAdapter adapter;
	private MyApplication myApplication;
	private Handler mHandler;
	/**
	 * member_str holds every converted id, member_list is that string split on commas, and
	 * member_id_str holds only the batch being requested.
	 */
	private String group_id = "",member_id = "",member_id_str = "",member_str = "";
	private String [] member_list = {};
	/**
	 * page_size is the index in member_list where the next batch starts; it grows by 50 on each
	 * load-more.
	 */
	private int current_page = 0,page_size = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_member_list);
		myApplication = (MyApplication) getApplicationContext();
		if (savedInstanceState == null) {
			group_id = getIntent().getStringExtra("group_id");
		} else {
			group_id = savedInstanceState.getString("group_id");
		}
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		list_view = (XListView) findViewById(R.id.listViewID);
		dialog = new ProgressDialog(this);
		// Pull-to-refresh stays off; load-more is only switched on in onResume when there are more
		// than page_size members.
		list_view.setPullRefreshEnable(false);
		list_view.setPullLoadEnable(false);
		list_view.setAutoLoadEnable(false);
		list_view.setXListViewListener(this);
		mHandler = new Handler();
		data_list = new ArrayList<ChatFriendsListBean>();
		adapter = new IMGroupMemberListAdapter(IMGroupMemberListActivity.this);
		list_view.setAdapter(adapter);
		// data_list is handed to the adapter; getData appends to this list and then calls
		// notifyDataSetChanged.
		adapter.setData(data_list);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	ChatFriendsListBean friends_bean = (ChatFriendsListBean)list_view.getItemAtPosition(position);
				Intent intent = new Intent(IMGroupMemberListActivity.this,IMGroupMemberDetailActivity.class);
				intent.putExtra("id", friends_bean.getUser_id());
				intent.putExtra("group_id",group_id);
				// The detail screen opens only when the tapped user_id differs from the value
				// returned by getMemberAvatar.
				if(!friends_bean.getUser_id().equals(myApplication.getMemberAvatar())){
					IntentUtils.getInstance().startActivity(IMGroupMemberListActivity.this, intent);
				}
		    }
		});
		back.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id",group_id);
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the id list is rebuilt from the group's members each time
		// the screen returns to the foreground.
		EMGroup group = EMClient.getInstance().groupManager().getGroup(group_id);
		int member_size = group.getMembers().size();
	    // The first member is converted outside the loop so that each later id is joined with a
	    // leading comma; get(0) throws if the group has no members. Username 7289272 becomes id
	    // 10.
	    int result2 = Integer.parseInt(group.getMembers().get(0)) ^ 0x8e;  // 获取群成员的id号码
		member_str = String.valueOf(result2 - 7289132);   //群成员ID
	    for(int i = 1; i < member_size; i++){
	    	int result3 = Integer.parseInt(group.getMembers().get(i)) ^ 0x8e;  // 获取群成员的id号码
	    	String member_str_temp = String.valueOf(result3 - 7289132);   //群成员ID
	    	member_str = member_str + "," + member_str_temp;
	    }
	    if(!member_str.equals("")){
			member_list =  member_str.split(",");
			member_id_str = member_list[0];
			// With more than 50 ids the first request takes indices 0 to 49 and enables load-more;
			// otherwise every id goes in one request.
			if(member_list.length > page_size){
				for(int i = 1; i < page_size;i++){
				    member_id_str = member_id_str + "," + member_list[i]; //拼接成员ID
				}
				list_view.setPullLoadEnable(true);
				list_view.setAutoLoadEnable(true);
			}else{
				for(int i = 1; i < member_list.length;i++){
				    member_id_str = member_id_str + "," + member_list[i]; //拼接成员ID
				}
			}
			// The title counts all members, not just the rows loaded so far.
			title.setText("群成员(" + member_list.length + ")");
	    }else{
	    	title.setText("群成员(0)");
	    }
		if(!member_str.equals("")){
			// Clearing first keeps a repeated resume from adding the same rows twice.
			data_list.clear();
			getData();
		}
	}

	/**
	 *  获取群成员列表
	 */
	private void getData(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// The batch is posted as one comma-separated "userid" value.
		params.put("userid",member_id_str);
		String url = "http://info.app.example:7084/index.php?r=mobileuser/getmultiusernameicon";
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				int code = data.getCode();
				// The dialog closes on any response; a non-200 code adds no rows and shows no
				// message.
				dialog.cancel();
				if(code == 200){
					String json = data.getJson();
					try {
						JSONObject obj_json = new JSONObject(json);
						JSONObject status_obj = obj_json.getJSONObject("status");
						JSONObject data_obj = obj_json.getJSONObject("data");
						String status_code = status_obj.getString("code");
						// Status "0" adds rows; "103" and "102" have their own toasts, and any
						// other status or a JSON error shows a generic failure toast.
						if(status_code.equals("0")){
							JSONArray user_array = data_obj.getJSONArray("user");
							int size = user_array.length();
							for(int i = 0; i < size; i++){
								JSONObject json_obj = user_array.getJSONObject(i);
								// Only id, nickname and icon come from the response; the remaining
								// bean fields are empty strings.
								ChatFriendsListBean bean = new ChatFriendsListBean(json_obj.optString("user_id"), json_obj.optString("nickname"), json_obj.optString("iconsrc"),"","","","");
								data_list.add(bean);
								adapter.notifyDataSetChanged();
							}
						}else if(status_code.equals("103")){
							Toast.makeText(IMGroupMemberListActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
						}else if(status_code.equals("102")){
							Toast.makeText(IMGroupMemberListActivity.this, "缺少参数", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(IMGroupMemberListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(IMGroupMemberListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After a 500 ms delay the next batch starts at member_list[page_size], then page_size
		// grows by 50. Example with 120 ids: the first load takes index 50 and adds 51 to 99 while
		// load-more stays on; the second takes 100 and adds 101 to 119, then turns load-more off.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				member_id_str = member_list[page_size];
				page_size += 50;
				if(page_size < member_list.length){
					list_view.setPullLoadEnable(true);
					list_view.setAutoLoadEnable(true);
					for(int i = page_size - 49;i < page_size; i++){
						member_id_str = member_id_str + "," + member_list[i]; //拼接成员ID
					}
				} else{
					list_view.setPullLoadEnable(false);
					list_view.setAutoLoadEnable(false);
					for(int i = page_size - 49;i < member_list.length; i++){
						member_id_str = member_id_str + "," + member_list[i]; //拼接成员ID
					}
				}
				getData();
			}
		}, 500);
	}
}
