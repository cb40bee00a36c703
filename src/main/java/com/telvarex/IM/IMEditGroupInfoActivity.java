/*
 * Lets the user edit a group's name and description, starting from the bean in the "group" extra.
 * Saving makes two IM calls in sequence: the name change first, then the description change only
 * after the name change succeeds. The screen closes only when both succeed; either failure shows a
 * toast and leaves the form open.
 */
package com.telvarex.IM;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavik.highzou.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telvarex.bean.IMGroupListBean;
import com.telvarex.slideback.SlidingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑群资料（群主）：群名称写回群名 JSON（groupName, avatarUrl, avatarID, timestamp），群介绍写回群描述
 */
public class IMEditGroupInfoActivity extends SlidingActivity implements View.OnClickListener {
	private EditText name, intro;
	private IMGroupListBean group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_edit_group_info);
		group = (IMGroupListBean) getIntent().getSerializableExtra("group");
		((TextView) findViewById(R.id.title)).setText("编辑群资料");
		name = (EditText) findViewById(R.id.name);
		intro = (EditText) findViewById(R.id.intro);
		name.setText(group.getName());
		intro.setText(group.getDescription());
		((ImageView) findViewById(R.id.imageBack)).setOnClickListener(this);
		((TextView) findViewById(R.id.save)).setOnClickListener(this);
	}

	private void save() {
		final String name_val = name.getText().toString();
		// Only the name is required; an empty description is sent as it is.
		if (name_val.equals("")) {
			Toast.makeText(this, "群名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The avatar fields and timestamp are copied unchanged from the bean, so only groupName
		// differs in the stored JSON.
		JSONObject groupObj = new JSONObject();
		try {
			groupObj.put("groupName", name_val);
			groupObj.put("avatarUrl", group.getAvatarUrl());
			groupObj.put("avatarID", group.getAvatarID());
			groupObj.put("timestamp", group.getTimestamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EMClient.getInstance().groupManager().asyncChangeGroupName(group.getId(), groupObj.toString(), new EMCallBack() {
			@Override
			public void onSuccess() {
				// The description is read when the name change succeeds, not when save was tapped.
				EMClient.getInstance().groupManager().asyncChangeGroupDescription(group.getId(),
						intro.getText().toString(), new EMCallBack() {
							@Override
							public void onSuccess() {
								// the IM client calls back off the main thread
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(IMEditGroupInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
										finish();
										overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
									}
								});
							}

							@Override
							public void onError(int code, String error) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(IMEditGroupInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {
							}
						});
			}

			@Override
			public void onError(int code, String error) {
				// the IM client calls back off the main thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(IMEditGroupInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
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
		case R.id.save:
			save();
			break;
		}
	}
}
