/*
 * Robolectric test of the Mine tab of MainActivity. It checks the tab before and after login.
 * While logged out, the tab shows a prompt and its favourites row leads to the login screen. After
 * login, the same row opens the favourites hub.
 */
package com.dorsavik.highzou.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.MyCollectActivity;
import com.dorsavik.highzou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MineTabTest extends AppTestBase {

	@Test
	public void loggedOutRowsAskForLoginThenShowTheUser() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((RadioButton) main.findViewById(R.id.btnMineID)).setChecked(true);
		// Runs pending main-thread work so the tab switch takes effect before its views are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// the Mine tab's own views (the home tab's rows use some of the same ids)
		final View mine = (View) main.findViewById(R.id.user_head_box).getParent();
		final TextView member = (TextView) mine.findViewById(R.id.member);
		waitFor(() -> "你还没有登录".equals(member.getText().toString()));
		mine.findViewById(R.id.collect).performClick();
		// While logged out, the favourites row leads to login instead of the hub.
		follow(main, LoginActivity.class);

		login("13800000003", "123456");
		// The tab only refreshes the user when its activity resumes, so it is paused and resumed
		// after login.
		c.pause().resume();
		waitFor(() -> "老周".equals(member.getText().toString()));
		// After login the tab hides its login button.
		assertEquals(View.GONE, mine.findViewById(R.id.login).getVisibility());
		mine.findViewById(R.id.collect).performClick();
		follow(main, MyCollectActivity.class);
	}
}
