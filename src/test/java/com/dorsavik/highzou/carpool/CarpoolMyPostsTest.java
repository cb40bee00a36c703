package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MyLiftActivity;
import com.dorsavik.highzou.MyParnerActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.user.RegisterTest;
import com.telvarex.bean.HomeParnerBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 老周's own posts and sign-ups from the Mine tab: set one on top, remove it, cancel sign-ups of both kinds. */
public class CarpoolMyPostsTest extends AppTestBase {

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
		waitFor(() -> !texts(posts).contains("去南京夫子庙，求带"));

		my.findViewById(R.id.sign).performClick();
		final ListView parnerSigns = signedList(my);
		Carpool.row(parnerSigns, "求搭车去上海虹桥站").findViewById(R.id.action).performClick(); // 取消
		confirm();
		waitFor(() -> "取消搭车成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !texts(parnerSigns).contains("求搭车去上海虹桥站"));

		MyLiftActivity lifts = Carpool.mine(R.id.parner, MyLiftActivity.class);
		lifts.findViewById(R.id.sign).performClick();
		final ListView liftSigns = signedList(lifts);
		Carpool.row(liftSigns, "周末西湖灵隐寺一日游").findViewById(R.id.action).performClick();
		confirm();
		waitFor(() -> "取消捡伴成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !texts(liftSigns).contains("周末西湖灵隐寺一日游"));
	}

	@Test
	public void ownPostsPageOnAfterADeleteAndAFailedLoad() throws Exception {
		for (int i = 1; i <= 11; i++) // one more than a page
			RegisterTest.update("INSERT INTO pinche (user_id, cityid, title, route, routeareacode, startdate, supplement, imgs, needseat, packages,"
					+ " submitdatetime, startstatus) VALUES (3, '7', '第" + i + "趟', '杭州市;夫子庙', '330100;320104', '2027-01-22', '', '', '1', '0',"
					+ " '2026-12-09 17:40', '1')");
		try {
			login("13800000003", "123456");
			MyParnerActivity my = Carpool.mine(R.id.lift, MyParnerActivity.class);
			final ListView posts = (ListView) my.findViewById(R.id.list_view);
			waitFor(() -> CarpoolBrowseTest.rows(posts) == 10);
			Carpool.row(posts, "第11趟").findViewById(R.id.more).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.delect_position).performClick();
			confirm();
			waitFor(() -> CarpoolBrowseTest.rows(posts) == 9);

			RegisterTest.update("ALTER TABLE pinche RENAME TO pinche_off"); // loading more fails once
			posts.findViewById(R.id.xlistview_footer_content).performClick();
			CarpoolBrowseTest.settle();
			RegisterTest.update("ALTER TABLE pinche_off RENAME TO pinche");
			posts.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor(() -> CarpoolBrowseTest.rows(posts) > 9);
			assertEquals("第1趟", ((HomeParnerBean) posts.getItemAtPosition(10)).getTitle()); // after the header and nine rows
		} finally {
			RegisterTest.update("DELETE FROM pinche WHERE title LIKE '第%趟'");
		}
	}

	/** the list of the sign tab (the second fragment's) */
	static ListView signedList(android.support.v4.app.FragmentActivity my) {
		waitFor(() -> my.getSupportFragmentManager().getFragments().size() == 2);
		return (ListView) my.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_view);
	}
}
