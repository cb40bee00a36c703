/*
 * Checks the first launch: the welcome screen hands over to the intro pager, whose enter button
 * starts out hidden, and clicking it after moving the pager to item 3 opens the main tabs. A
 * second welcome launch then has to go straight to MainActivity without the intro.
 */
package com.dorsavik.highzou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstStartShowsIntroThenMainTabs() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShowActivity show = follow(welcome, ShowActivity.class);
		Button in = (Button) show.findViewById(R.id.in_main);
		// The enter button starts as GONE, so the test sets the pager to item index 3 before
		// clicking it.
		assertEquals(View.GONE, in.getVisibility());
		((android.support.v4.view.ViewPager) show.findViewById(R.id.vp)).setCurrentItem(3);
		in.performClick();
		MainActivity main = follow(show, MainActivity.class);
		assertTrue(texts(main.findViewById(R.id.main_tab_group)).contains("我的"));

		// the next start goes straight to the main screen
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		follow(welcome, MainActivity.class);
	}
}
