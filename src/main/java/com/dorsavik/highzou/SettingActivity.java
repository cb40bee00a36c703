/*
 * Shows the app version and, for a logged-in user, a logout action. Logging out blanks the user
 * fields in the shared application object, empties its favorite and sign-up collections, logs out
 * of the chat client and closes the screen.
 */
package com.dorsavik.highzou;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.slideback.SlidingActivity;

/**
 * 设置：版本号、退出登录
 */
public class SettingActivity extends SlidingActivity implements View.OnClickListener {
	private MyApplication myApplication;
	private TextView logout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		myApplication = (MyApplication) getApplicationContext();
		((TextView) findViewById(R.id.title)).setText("设置");
		((TextView) findViewById(R.id.version)).setText("V" + SystemHelper.getAppVersionName(this));
		logout = (TextView) findViewById(R.id.logout);
		// A null or empty login key counts as logged out, so the logout action is hidden.
		if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")) {
			logout.setVisibility(View.GONE);
		}
		logout.setOnClickListener(this);
		((ImageView) findViewById(R.id.imageBack)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout:
			// The user fields are reset to empty strings, the same value onCreate treats as logged
			// out.
			myApplication.setLoginKey("");
			myApplication.setMemberID("");
			myApplication.setUserName("");
			myApplication.setNickName("");
			myApplication.setMemberAvatar("");
			// the collected and signed-up ids belong to the user logged out
			myApplication.getCollectArr().clear();
			myApplication.getCollectSight().clear();
			myApplication.getCollectFood().clear();
			myApplication.getCollectHotel().clear();
			myApplication.getCollectFarm().clear();
			myApplication.getJianbanArr().clear();
			myApplication.getParnerArr().clear();
			EMClient.getInstance().logout(true);
			Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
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
		}
		return super.onKeyDown(keyCode, event);
	}
}
