/*
 * Shows one chat group's details (avatar, name, description, member count and up to six member
 * avatars) and offers actions on it: block its messages, clear its local history, open the member,
 * add, remove, edit and send screens, and leave or dissolve the group. onCreate takes the group
 * bean from the launching intent or from saved state, derives the member id strings, reveals the
 * owner-only controls, and then calls getMembersData to fetch names and icons over HTTP. onResume
 * re-reads the name, avatar and description from the chat SDK's local copy of the group. Leave and
 * dissolve report back through mHandler, which closes this screen and any open group chat on
 * success.
 */
package com.telvarex.IM;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.bean.IMGroupListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.util.TimeUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMGroupInfoActivity extends SlidingActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title, name, intro, all_member, clear_group_conversation;
	private RoundedImageView head;
	private IMGroupListBean group;
	/**
	 * member_str holds the full comma-separated list of member ids taken from the bean; it is
	 * passed unchanged to the member, add and remove screens.
	 */
	private String group_id, group_name, group_head, member_str = "";
	/**
	 * Holds at most the first six ids of member_str, joined by commas; this is the only list sent
	 * to the server in getMembersData.
	 */
	private String member_id_str = "";
	private MyApplication myApplication;
	private RelativeLayout all_member_box, is_edit;
	private Button quit;
	private RelativeLayout send_msg, delect_member;
	private LinearLayout all_members;
	private TimeUtils time_utils = new TimeUtils();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private TextView add_member_box;
	private ImageView is_edit_group_info;
	/**
	 * Set only in onCreate, when the logged-in member is the group owner; it chooses between
	 * dissolving and leaving when the quit button is confirmed.
	 */
	private boolean isOwer = false;
	/**
	 * One progress dialog is shared by the member fetch and by destroyGroup; both the HTTP
	 * callback and mHandler cancel it.
	 */
	private ProgressDialog dialog;
	private CheckBox is_block_msg;
	private boolean isCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_info);
		// On recreation, the bean stored by onSaveInstanceState is used, so the screen does not
		// depend on the intent after a restart.
		if (savedInstanceState == null) {
			group = (IMGroupListBean) this.getIntent().getSerializableExtra("group");
		} else {// 非空状态
			group = (IMGroupListBean) savedInstanceState.getSerializable("group");
		}
		myApplication = (MyApplication) getApplicationContext();
		dialog = new ProgressDialog(this);
		// group must be non-null here, because every id, name, avatar and member field below is
		// read from it.
		group_id = group.getId();
		group_name = group.getName();
		group_head = group.getAvatarUrl();
		member_str = group.getMember_list();

		back = (ImageView) findViewById(R.id.imageBack);
		head = (RoundedImageView) findViewById(R.id.img);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.group_name);
		intro = (TextView) findViewById(R.id.intro);
		all_member = (TextView) findViewById(R.id.all_member);
		all_member_box = (RelativeLayout) findViewById(R.id.all_member_box);
		add_member_box = (TextView) findViewById(R.id.add_members);
		send_msg = (RelativeLayout) findViewById(R.id.send_msg);
		all_members = (LinearLayout) findViewById(R.id.all_members);
		delect_member = (RelativeLayout) findViewById(R.id.delect_member_box);
		is_edit = (RelativeLayout) findViewById(R.id.edit_group_info);
		is_edit_group_info = (ImageView) findViewById(R.id.is_edit_group_info);
		quit = (Button) findViewById(R.id.delect);
		clear_group_conversation = (TextView) findViewById(R.id.clear_group_conversation);
		is_block_msg = (CheckBox) findViewById(R.id.is_block_msg);
		is_block_msg = (CheckBox) findViewById(R.id.is_block_msg);
		// Each toggle asks the SDK to block or unblock this group's messages asynchronously; the
		// callbacks are empty, so a failure neither informs the user nor resets the box.
		is_block_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					EMClient.getInstance().groupManager().asyncBlockGroupMessage(group_id, new EMCallBack() {
						public void onError(int code, String message) {
						}

						public void onProgress(int progress, String status) {
						}

						public void onSuccess() {
						}
					});
				} else {
					EMClient.getInstance().groupManager().asyncUnblockGroupMessage(group_id, new EMCallBack() {
						public void onError(int code, String message) {
						}

						public void onProgress(int progress, String status) {
						}

						public void onSuccess() {
						}

					});
				}
			}
		});
		// Example: member_str "a,b,c,d,e,f,g,h" shows a count of 8, and the loop runs i=1..5,
		// giving member_id_str "a,b,c,d,e,f". With "a,b,c" all three ids are kept. An empty string
		// leaves the count text unset and member_id_str empty.
		if (!member_str.equals("")) {//判断群成员列表是否为空
			String[] member_list = member_str.split(",");
			all_member.setText(member_list.length + "");
			member_id_str = member_list[0];
			if (member_list.length > 6) {
				for (int i = 1; i < 6; i++) {
					member_id_str = member_id_str + "," + member_list[i];
				}
			} else {
				for (int i = 1; i < member_list.length; i++) {
					member_id_str = member_id_str + "," + member_list[i];
				}
			}
		}
		// Ownership is decided by comparing the logged-in member id with the group's owner id;
		// only the owner gets the remove, edit and add controls and the dissolve label.
		if (myApplication.getMemberID().equals(group.getOwner())) {
			delect_member.setVisibility(View.VISIBLE);
			isOwer = true;
		}
		if (isOwer) {
			quit.setText("解散群聊");
			is_edit_group_info.setVisibility(View.VISIBLE);
			add_member_box.setVisibility(View.VISIBLE);
		}

		// The checkbox starts from the block flag stored in the bean.
		if (group.getIs_block_msg()) {
			is_block_msg.setChecked(true);
		} else {
			is_block_msg.setChecked(false);
		}
		title.setText(group_name);
		intro.setText(group.getDescription());
		name.setText(group_name);
		// Avatars are relative paths appended to the image server base; an empty path falls back
		// to the bundled group image.
		if (!group_head.equals("")) {
			imageLoader.displayImage("http://server.example:7082" + group_head, head, options, animateFirstListener);
		} else {
			head.setImageResource(R.drawable.im_group_head);
		}
		all_member_box.setOnClickListener(this);
		add_member_box.setOnClickListener(this);
		delect_member.setOnClickListener(this);
		send_msg.setOnClickListener(this);
		back.setOnClickListener(this);
		quit.setOnClickListener(this);
		is_edit.setOnClickListener(this);
		clear_group_conversation.setOnClickListener(this);
		// The fetch runs even when member_id_str is empty, in which case the server receives an
		// empty userid.
		getMembersData();
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("group", group);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The SDK's group subject is parsed as JSON with groupName and avatarUrl keys; these
		// values replace the ones onCreate set from the bean. If parsing fails, the earlier texts
		// and image stay on screen.
		EMGroup item = EMClient.getInstance().groupManager().getGroup(group.getId());
		try {
			JSONObject obj = new JSONObject(item.groupSubject());
			intro.setText(item.getDescription());
			name.setText(obj.optString("groupName"));
			if (!obj.optString("avatarUrl").equals("")) {
				imageLoader.displayImage("http://server.example:7082" + obj.optString("avatarUrl"), head, options,
						animateFirstListener);
			} else {
				head.setImageResource(R.drawable.im_group_head);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts member_id_str as userid and appends one inflated item per returned user to
	 * all_members. all_members is not cleared first; this method is called only from onCreate.
	 */
	private void getMembersData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", member_id_str);
		String url = "http://server.example:7084/index.php?r=mobileuser/getmultiusernameicon";
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The progress dialog is cancelled for every response, whatever the HTTP code.
				dialog.cancel();
				// Responses other than HTTP 200 only cancel the dialog, with no message to the
				// user.
				if (data.getCode() == 200) {
					String json = data.getJson();
					JSONObject obj_json;
					try {
						obj_json = new JSONObject(json);
						JSONObject status_obj = obj_json.getJSONObject("status");
						JSONObject data_obj = obj_json.getJSONObject("data");
						String code = status_obj.getString("code");
						// Status code "0" means success, and the users are read from data.user in
						// the order the server returns them.
						if (status_obj.getString("code").equals("0")) {
							JSONArray arr = data_obj.getJSONArray("user");
							int size = arr.length();
							for (int i = 0; i < size; i++) {
								JSONObject obj = arr.getJSONObject(i);
								View imgView = getLayoutInflater().inflate(R.layout.im_group_info_member_item, null);
								RoundedImageView add_img = (RoundedImageView) imgView.findViewById(R.id.img);
								TextView member_name = (TextView) imgView.findViewById(R.id.member_name);
								// Any iconsrc other than the literal "nickname" is treated as a
								// relative image path; that one value shows the default avatar
								// instead.
								if (!obj.optString("iconsrc").equals("nickname")) {
									imageLoader.displayImage("http://server.example:7082" + obj.optString("iconsrc"), add_img,
											options, animateFirstListener);
								} else {
									add_img.setImageResource(R.drawable.boy);
								}
								member_name.setText(obj.optString("nickname"));
								all_members.addView(imgView);
							}
						} else {
							// Code 103 is shown as a user verification failure, 102 as a missing
							// parameter, and any other code as a generic load failure.
							if (code.equals("103")) {
								Toast.makeText(IMGroupInfoActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
							} else if (code.equals("102")) {
								Toast.makeText(IMGroupInfoActivity.this, "缺少参数", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(IMGroupInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Unlike destroyGroup, this shows no progress dialog; the SDK result is posted to mHandler as
	 * what 1 for success or 0 for failure.
	 */
	private void leaveGroup() {
		EMClient.getInstance().groupManager().asyncLeaveGroup(group_id, new EMCallBack() {
			public void onError(int code, String message) {
				Message msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

			public void onProgress(int progress, String status) {
			}

			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Uses the same what codes as leaveGroup, so mHandler handles both outcomes the same way; the
	 * dialog shown here is cancelled there.
	 */
	private void destroyGroup() {
		dialog.setTitle("加载中...");
		dialog.show();
		EMClient.getInstance().groupManager().asyncDestroyGroup(group_id, new EMCallBack() {
			public void onError(int code, String message) {
				Message msg = Message.obtain();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

			public void onProgress(int progress, String status) {
			}

			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		// After confirmation, the owner dissolves the group and any other member leaves it.
		case R.id.delect:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("您确定要这么做吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (isOwer) {
						destroyGroup();
					} else {
						leaveGroup();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
			break;
		// The full member list is passed here, not the six-id subset.
		case R.id.add_members:
			intent = new Intent(this, IMGroupAddMemberActivity.class);
			intent.putExtra("member_id", member_str);
			intent.putExtra("group_id", group_id);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		case R.id.edit_group_info:
			intent = new Intent(this, IMEditGroupInfoActivity.class);
			intent.putExtra("group", group);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		case R.id.all_member_box:
			intent = new Intent(this, IMGroupMemberListActivity.class);
			intent.putExtra("member_id", member_str);
			intent.putExtra("group_id", group_id);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		case R.id.delect_member_box:
			intent = new Intent(this, IMGroupRemoveMemberActivity.class);
			intent.putExtra("member_id", member_str);
			intent.putExtra("group_id", group_id);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		// The true flag asks the SDK to delete the stored messages along with the local
		// conversation for this group id.
		case R.id.clear_group_conversation:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("提示").setMessage("确定要清空该群聊的聊天记录吗？");
			builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					EMClient.getInstance().chatManager().deleteConversation(group_id, true);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		case R.id.send_msg:
			intent = new Intent(this, IMGroupSendMsgActivity.class);
			intent.putExtra("id", group_id);
			IntentUtils.getInstance().startActivity(this, intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The hardware back key finishes with the same slide animation as the back image and returns
	 * false instead of passing the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the UI thread, this Handler receives the SDK callbacks' results as messages, so
	 * the dialog, toasts and finish calls run there rather than on the callback's thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.cancel();
				Toast.makeText(IMGroupInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				// After a successful leave or dissolve, the group chat screen is closed through
				// its static instance if one is open, along with this screen.
				if (null != IMGroupSendMsgActivity.instance) {
					IMGroupSendMsgActivity.instance.finish();
				}
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			case 0:
				dialog.cancel();
				Toast.makeText(IMGroupInfoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
