/*
 * Seeds extra comments on lift post 1 so they span more than a page, then logs in and opens that
 * post's detail. From there it writes a comment and sees it appear after returning. In the full
 * comment list it deletes that comment through the row's popup menu. It then checks that loading
 * the next page lists as many rows as the database holds, and removes the seeded rows.
 */
package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.LiftDetailActivity;
import com.dorsavik.highzou.ParnerCommentListActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.user.RegisterTest;
import com.dorsavik.highzou.TourFragmentManager;
import com.dorsavik.highzou.WriteParnerCommentActivity;
import com.telvarex.bean.GuideDetailCommentBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 晓晓 comments on a lift post from its detail, finds it in the full comment list and deletes it there. */
public class CarpoolCommentTest extends AppTestBase {

	@Test
	public void writesACommentThenDeletesItFromTheList() throws Exception {
		for (int i = 0; i < 6; i++) // with those already there, more than a page
			RegisterTest.update("INSERT INTO jianban_comment (jianban_id, user_id, comments, submittime) VALUES (1, 2, '早点出发" + i + "', '2026-12-11 10:00')");
		login("13800000004", "123456");
		TourFragmentManager hub = Carpool.hub();
		CarpoolDetailTest.openLift(hub, "1");
		ActivityController<LiftDetailActivity> screen = Carpool.following(hub, LiftDetailActivity.class);
		final LiftDetailActivity detail = screen.get();
		// The detail has loaded once the last seeded comment shows.
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("早点出发5"));

		detail.findViewById(R.id.do_comment).performClick();
		// Pausing the detail before the write screen opens lets the later resume run its reload.
		// Without that, the new comment would not appear.
		screen.pause();
		WriteParnerCommentActivity write = follow(detail, WriteParnerCommentActivity.class);
		((EditText) write.findViewById(R.id.content)).setText("几点集合？");
		write.findViewById(R.id.save).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.isFinishing());
		screen.resume(); // back on the detail: it reloads the comments
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("几点集合？"));

		detail.findViewById(R.id.to_comment_list).performClick();
		final ParnerCommentListActivity all = follow(detail, ParnerCommentListActivity.class);
		final ListView list = (ListView) all.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 >= 6);
		GuideDetailCommentBean mine = (GuideDetailCommentBean) list.getItemAtPosition(1); // newest first
		assertEquals("几点集合？", mine.getComment());
		// Tapping the comment row opens a popup menu whose rows are maps keyed by itemText.
		list.performItemClick(null, 1, 0);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		assertEquals("删除", ((java.util.HashMap<?, ?>) menu.getItemAtPosition(0)).get("itemText"));
		menu.performItemClick(null, 0, 0);
		waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A reference comparison: after the delete, position 1 no longer holds the deleted bean
		// object.
		assertTrue(((GuideDetailCommentBean) list.getItemAtPosition(1)) != mine);
		all.findViewById(R.id.xlistview_footer_content).performClick(); // the next page: every comment left is listed once
		Object left = RegisterTest.db("SELECT COUNT(*) AS n FROM jianban_comment WHERE jianban_id = 1").get("n");
		// The database count comes back as an Object of unshown type, so both sides are compared
		// as strings. For example, adapter count n + 2 must match a count of n.
		waitFor(() -> String.valueOf(list.getAdapter().getCount() - 2).equals(String.valueOf(left)));
		// The LIKE pattern removes the six seeded comments and any other comment starting with
		// that text.
		RegisterTest.update("DELETE FROM jianban_comment WHERE comments LIKE '早点出发%'");
	}
}
