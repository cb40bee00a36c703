/*
 * Logs in as user 3, opens each of the two Mine screens through Carpool.mine and acts on rows
 * found by title: putting a post on top, deleting one through its popup menu, and cancelling
 * sign-ups on the second fragment's list. Each step is checked by the toast it shows and, where a
 * row goes, by the list as well. pagesOnAfterADelete writes twelve numbered posts and eleven
 * sign-ups straight into the database for one kind of post. It checks that paging lands on the
 * right row after a delete or a cancel and after one failed load, and it deletes those rows in a
 * finally block. Table renames make a single request fail and are undone in finally blocks, so
 * later tests see the tables under their usual names.
 */
package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MyLiftActivity;
import com.dorsavik.highzou.MyParnerActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.user.RegisterTest;
import com.telvarex.bean.HomeLiftBean;
import com.telvarex.bean.HomeParnerBean;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 老周's own posts and sign-ups from the Mine tab: set one on top, remove it, cancel sign-ups of both kinds. */
public class CarpoolMyPostsTest extends AppTestBase {

	/**
	 * Presses the positive button of the latest AlertDialog. Callers then wait for the toast,
	 * since the request the button starts answers later.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void setsOnTopRemovesAndCancelsSignUps() {
		login("13800000003", "123456");
		MyParnerActivity my = Carpool.mine(R.id.lift, MyParnerActivity.class);
		assertEquals("我的搭车", texts(my.findViewById(R.id.title)).trim());
		final ListView posts = (ListView) my.findViewById(R.id.list_view);
		Carpool.row(posts, "去南京夫子庙，求带").findViewById(R.id.action).performClick(); // 顶置
		waitFor(() -> "顶置搭车成功！".equals(ShadowToast.getTextOfLatestToast()));

		Carpool.row(posts, "去南京夫子庙，求带").findViewById(R.id.more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.delect_position).performClick();
		confirm();
		waitFor(() -> "删除搭车成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The toast alone does not prove the row has left the list, so the list is waited on as
		// well.
		waitFor(() -> !texts(posts).contains("去南京夫子庙，求带"));

		my.findViewById(R.id.sign).performClick();
		// The click adds the sign tab's fragment, so signedList waits for it before reading its
		// list.
		final ListView parnerSigns = signedList(my);
		Carpool.row(parnerSigns, "求搭车去上海虹桥站").findViewById(R.id.action).performClick(); // 取消
		confirm();
		waitFor(() -> "取消搭车成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !texts(parnerSigns).contains("求搭车去上海虹桥站"));

		MyLiftActivity lifts = Carpool.mine(R.id.parner, MyLiftActivity.class);
		// longPress sends real touch events through the list, so its long-click handling runs and
		// not a plain item click.
		longPress(Carpool.row((ListView) lifts.findViewById(R.id.list_view), "丽江古城去昆明滇池"));
		assertEquals(View.VISIBLE, lifts.findViewById(R.id.overlay).getVisibility()); // the post's menu, and no detail
		assertNull(shadowOf(lifts).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_cancel).performClick();
		lifts.findViewById(R.id.sign).performClick();
		final ListView liftSigns = signedList(lifts);
		Carpool.row(liftSigns, "周末西湖灵隐寺一日游").findViewById(R.id.action).performClick();
		confirm();
		waitFor(() -> "取消捡伴成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !texts(liftSigns).contains("周末西湖灵隐寺一日游"));

		// A fresh lift screen is built so it can be torn down while its top-post request is still
		// in flight.
		ActivityController<MyLiftActivity> left = Robolectric.buildActivity(MyLiftActivity.class).setup();
		Carpool.row((ListView) left.get().findViewById(R.id.list_view), "丽江古城去昆明滇池").findViewById(R.id.action).performClick();
		left.pause().stop().destroy(); // the screen is left before the answer
		// Once the screen is destroyed no dialog may remain showing, yet the request still
		// completes and shows its toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "顶置捡伴成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Holds a finger on the row past the long-press time, then lifts it. */
	static void longPress(View row) {
		ListView list = (ListView) row.getParent();
		// The row's left and top are relative to its parent list, so this is the row's centre in
		// the coordinates the list's touch events use.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the main looper's clock past the tap timeout plus the long-press timeout, with 100
		// ms to spare, so the list's posted long-press check fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The up event keeps the down time so both events form one gesture, and the idle that
		// follows runs whatever the long press posted.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the title of a row's post, lift or companion */
	static String title(Object post) {
		// Anything that is not a HomeLiftBean is cast to HomeParnerBean, so any other type throws
		// ClassCastException.
		return post instanceof HomeLiftBean ? ((HomeLiftBean) post).getTitle() : ((HomeParnerBean) post).getTitle();
	}

	/** Taps the footer and waits for the next page: its first row comes after the header and the nine rows left. */
	static void loadMore(ListView list, String tenth) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> CarpoolBrowseTest.rows(list) > 9);
		// Position 0 is the header and positions 1 to 9 are the rows left from the first page, so
		// position 10 is the new page's first row.
		assertEquals(tenth, title(list.getItemAtPosition(10)));
	}

	/**
	 * 老周 posts twelve and signs up for eleven of them (two pages each). A deleted post or a cancelled sign-up
	 * makes the next page start one earlier, and a failed load can be tried again.
	 */
	static void pagesOnAfterADelete(String kind, String columns, String values, int row, Class<? extends FragmentActivity> screen)
			throws Exception {
		// The posts 第1趟 to 第12趟 all belong to user 3. The sign table gets rows for only the first
		// eleven, so the sign list also spans two pages.
		for (int i = 1; i <= 12; i++) {
			RegisterTest.update("INSERT INTO " + kind + " (user_id, cityid, title, route, routeareacode, startdate, supplement, imgs, " + columns
					+ ", submitdatetime, startstatus) VALUES (3, '7', '第" + i + "趟', '杭州市;夫子庙', '330100;320104', '2027-01-22', '', '', "
					+ values + ", '2026-12-09 17:40', '1')");
			if (i < 12)
				RegisterTest.update("INSERT INTO " + kind + "_sign (" + kind + "_id, user_id) SELECT " + kind + "_id, 3 FROM " + kind
						+ " WHERE title = '第" + i + "趟'");
		}
		try {
			FragmentActivity my = Carpool.mine(row, screen);
			final ListView posts = (ListView) my.findViewById(R.id.list_view);
			// The first page holds ten of the twelve posts.
			waitFor(() -> CarpoolBrowseTest.rows(posts) == 10);
			Carpool.row(posts, "第12趟").findViewById(R.id.more).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.delect_position).performClick();
			confirm();
			// Nine rows remain after the delete. loadMore below expects 第2趟 at position 10, so a
			// page offset that still counted the deleted post would skip a row.
			waitFor(() -> CarpoolBrowseTest.rows(posts) == 9);
			RegisterTest.update("ALTER TABLE " + kind + " RENAME TO " + kind + "_off"); // loading more fails once
			try {
				// This footer tap runs while the table is renamed, so the load fails. settle lets
				// it finish before the table gets its name back.
				posts.findViewById(R.id.xlistview_footer_content).performClick();
				CarpoolBrowseTest.settle();
			} finally {
				RegisterTest.update("ALTER TABLE " + kind + "_off RENAME TO " + kind);
			}
			// The retried load must now succeed and place 第2趟 right after the nine rows.
			loadMore(posts, "第2趟");

			my.findViewById(R.id.sign).performClick();
			final ListView signs = signedList(my);
			waitFor(() -> CarpoolBrowseTest.rows(signs) == 10);
			Carpool.row(signs, "第11趟").findViewById(R.id.action).performClick(); // 取消
			confirm();
			waitFor(() -> CarpoolBrowseTest.rows(signs) == 9);
			// With 第11趟 cancelled, ten sign-ups remain, and 第1趟 must come right after the nine
			// shown.
			loadMore(signs, "第1趟");
		} finally {
			// Sign-ups are deleted first because they are picked by a subquery on the post table,
			// which must still hold the numbered posts.
			RegisterTest.update("DELETE FROM " + kind + "_sign WHERE " + kind + "_id IN (SELECT " + kind + "_id FROM " + kind + " WHERE title LIKE '第%趟')");
			RegisterTest.update("DELETE FROM " + kind + " WHERE title LIKE '第%趟'");
		}
	}

	@Test
	public void ownPostsAndSignUpsPageOnAfterADelete() throws Exception {
		login("13800000003", "123456");
		// Both kinds are run in the same test, each with its own extra columns and values and with
		// the Mine entry and screen that list it.
		pagesOnAfterADelete("pinche", "needseat, packages", "'1', '0'", R.id.lift, MyParnerActivity.class);
		pagesOnAfterADelete("jianban", "freeseatcount, carcount, peoplecount, freecars", "'2', '1', '3', '大众朗逸'", R.id.parner, MyLiftActivity.class);
	}

	/** the list of the sign tab (the second fragment's) */
	static ListView signedList(FragmentActivity my) {
		// Index 1 is read only after two fragments exist. The first one is the posts tab's.
		waitFor(() -> my.getSupportFragmentManager().getFragments().size() == 2);
		return (ListView) my.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_view);
	}
}
