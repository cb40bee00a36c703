/*
 * Robolectric test of logging out from the settings screen. It logs in a seeded user and waits for
 * the Mine tab and the session data to load. It then logs out and checks that the login key,
 * nickname and both sign-up lists are cleared. A pause and resume of MainActivity confirms the tab
 * is back in its logged-out state.
 */
package com.dorsavik.highzou.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SettingActivity;
import com.telvarex.common.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingTest extends AppTestBase {

	@Test
	public void logoutClearsTheSession() {
		login("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((RadioButton) main.findViewById(R.id.btnMineID)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// the Mine tab's own views (the home tab's rows use some of the same ids)
		final View mine = (View) main.findViewById(R.id.user_head_box).getParent();
		final TextView member = (TextView) mine.findViewById(R.id.member);
		// The nickname shows once the user's data has loaded after login.
		waitFor(() -> "行者阿明".equals(member.getText().toString()));
		MyApplication app = MyApplication.getInstance();
		waitFor(() -> app.getJianbanArr().size() + app.getParnerArr().size() > 0); // the sign-ups loaded at login

		mine.findViewById(R.id.setting).performClick();
		SettingActivity setting = follow(main, SettingActivity.class);
		setting.findViewById(R.id.logout).performClick();
		// Logout finishes the settings screen at once, with no server wait.
		assertEquals(true, setting.isFinishing());
		assertEquals("", MyApplication.getInstance().getLoginKey());
		assertEquals("", MyApplication.getInstance().nickName);
		// Both sign-up lists are emptied, so their combined size is 0.
		assertEquals(0, app.getJianbanArr().size() + app.getParnerArr().size());

		// The tab refreshes on resume, which brings back the logged-out prompt.
		c.pause().resume();
		assertEquals("你还没有登录", member.getText().toString());
	}
}
