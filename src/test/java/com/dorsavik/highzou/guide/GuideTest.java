/*
 * Robolectric tests that walk through the guide screens the way a user would: each test builds an
 * activity, polls with waitFor until its asynchronously loaded text appears, finds views by their
 * shown text, taps them and follows the started intent into the next activity. The static helpers
 * are shared by every test: find and tap search the view tree by exact text, tapRow renders
 * adapter rows to match them, and popup reads the most recent PopupWindow from the application
 * shadow. A login made with login carries over to screens built later in the same test, and two
 * tests check what a logged-out user gets before they log in.
 */
package com.dorsavik.highzou.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.GuideAllImagesActivity;
import com.dorsavik.highzou.GuideDayDetailActivity;
import com.dorsavik.highzou.AroundActivity;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.GuideDetailCommentListActivity;
import com.dorsavik.highzou.GuideFeedBackActivity;
import com.dorsavik.highzou.GuideRouteActivity;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.MyCollectGuideActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RouteActivity;
import com.dorsavik.highzou.SightClassfyListActivity;
import com.dorsavik.highzou.SightDetailActivity;
import com.dorsavik.highzou.StartActivity;
import com.dorsavik.highzou.WriteCommentActivity;
import com.dorsavik.highzou.user.RegisterTest;
import com.telvarex.common.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Guides and the trip, as a user reaches them: detail, collect, share, report, comments, route day and map, lists, itinerary. */
public class GuideTest extends AppTestBase {

	static <T extends Activity> ActivityController<T> build(Class<T> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as alternating key/value pairs, so ("id", "3") puts the extra id=3, and an
		// odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		// setup() runs the activity through create, start and resume, so callers get a visible
		// activity whose controller can still be paused and resumed later.
		return Robolectric.buildActivity(screen, i).setup();
	}

	/** The guide detail of guide `id`, once loaded. */
	static GuideDetailActivity detail(String id) {
		GuideDetailActivity d = build(GuideDetailActivity.class, "id", id).get();
		// Day rows such as D1 in route_box only appear once the guide's data has arrived, so this
		// is the signal that the detail has loaded.
		waitFor(() -> texts(d.findViewById(R.id.route_box)).contains("D1"));
		return d;
	}

	static void waitForText(Activity a, String text) {
		// This is a substring match over all text under the decor view, unlike find, which needs
		// the whole text of one view.
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	/** The shown TextView with exactly this text, or null. */
	static TextView find(View v, String text) {
		// A view that is not VISIBLE is skipped along with its whole subtree, so text inside a
		// hidden section is never found.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			// The search is depth-first in child order, and the first match wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Taps the nearest view around this text that reacts to taps. */
	static void tap(View root, String text) {
		// If no shown view has this text, v is null and the loop below throws
		// NullPointerException, which fails the test.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/** Taps the row of a list (or a popup menu) that shows this text. */
	static void tapRow(AdapterView<?> list, String text) {
		// getView(i, null, list) renders a fresh row for each position, so rows scrolled out of
		// sight are matched too.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// The position is passed as both position and id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static PopupWindow popup() {
		// Tests call this right after the click that opens a popup, because it only returns the
		// latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void guideFromTheHomeFeedWithItsPictures() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = main.findViewById(R.id.content);
		waitFor(() -> find(content, "西湖—千岛湖两日自驾") != null);
		tap(content, "西湖—千岛湖两日自驾");
		GuideDetailActivity d = follow(main, GuideDetailActivity.class);
		waitForText(d, "杭州—千岛湖");
		String shown = texts(d.getWindow().getDecorView());
		// The match is literal, so the full-width brackets and the double space must be exact.
		assertTrue(shown, shown.contains("D1") && shown.contains("D2") && shown.contains("（2.5小时  ，160公里 ）"));
		assertTrue(shown, shown.contains("楼外楼的西湖醋鱼不错。") && shown.contains("千岛湖游船需提前购票"));

		d.findViewById(R.id.head_img).performClick();
		GuideAllImagesActivity all = follow(d, GuideAllImagesActivity.class);
		GridView grid = (GridView) all.findViewById(R.id.gridview);
		waitFor(() -> grid.getCount() == 3);
		// A null view is enough for the grid's item listener, which only uses the position.
		grid.performItemClick(null, 1, 1);
		ImageZoomPlayActivity zoom = follow(all, ImageZoomPlayActivity.class);
		// Position 1 is the second of three images, so the counter is one-based: 1 + 1 = 2 over 3.
		assertEquals("2/3", ((TextView) zoom.findViewById(R.id.count)).getText().toString());
	}

	@Test
	public void collectingAGuide() {
		GuideDetailActivity d = detail("2");
		ImageView collect = (ImageView) d.findViewById(R.id.collect);
		// Logged out, the collect button opens login instead of toggling anything.
		collect.performClick();
		follow(d, LoginActivity.class);

		login("13800000004", "123456");
		// The same detail activity is reused after login, so this click now toggles the guide on.
		collect.performClick();
		waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.store_collect_on);
		// The collected ids kept in the application singleton change together with the icon.
		assertTrue(MyApplication.getInstance().getCollectArr().contains("2"));
		collect.performClick();
		waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.store_collect_off);
		assertTrue(!MyApplication.getInstance().getCollectArr().contains("2"));
	}

	@Test
	public void aGuideCollectedEarlierShowsCollectedAfterLogin() {
		login("13800000003", "123456");
		// Login loads this user's collected ids asynchronously, and the detail reads them when it
		// first renders, so the wait has to come before detail("5").
		waitFor(() -> MyApplication.getInstance().getCollectArr().contains("5"));
		ImageView collect = (ImageView) detail("5").findViewById(R.id.collect);
		assertEquals(R.drawable.store_collect_on, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharingAGuideToQQ() {
		GuideDetailActivity d = detail("1");
		d.findViewById(R.id.share).performClick();
		// Share and feedback entries both sit in the popup that the share button opens.
		popup().getContentView().findViewById(R.id.qq).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reportingAnError() {
		GuideDetailActivity d = detail("1");
		d.findViewById(R.id.share).performClick();
		popup().getContentView().findViewById(R.id.feed_back).performClick();
		GuideFeedBackActivity f = follow(d, GuideFeedBackActivity.class);
		// Submitting with no type chosen is rejected at once, so the toast is read without
		// waiting.
		f.findViewById(R.id.submit).performClick();
		assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.wrong_distance).performClick();
		((EditText) f.findViewById(R.id.feedback_info)).setText("第二天的公里数不对");
		f.findViewById(R.id.submit).performClick();
		waitFor(() -> "反馈成功，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful report the feedback screen closes itself.
		assertTrue(f.isFinishing());
	}

	@Test
	public void writingAndDeletingAComment() {
		login("13800000004", "123456");
		// The controller is kept so that pause/resume can later make the detail reload its
		// comments.
		ActivityController<GuideDetailActivity> ctl = build(GuideDetailActivity.class, "id", "3");
		GuideDetailActivity d = ctl.get();
		waitForText(d, "(0)条评论");
		// Guide 3 starts with no comments, so the empty placeholder is shown.
		assertEquals(View.VISIBLE, d.findViewById(R.id.empty_comment).getVisibility());
		d.findViewById(R.id.do_comment).performClick();
		WriteCommentActivity w = follow(d, WriteCommentActivity.class);
		w.findViewById(R.id.save).performClick();
		// Empty content is refused before anything is sent.
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.content)).setText(new String(new char[151]).replace('\0', '竹')); // pasted at once
		// 151 characters set at once come back as 150, so the field's length limit holds even for
		// pasted text.
		assertEquals(150, ((EditText) w.findViewById(R.id.content)).length());
		((EditText) w.findViewById(R.id.content)).setText("竹海里很凉快");
		w.findViewById(R.id.save).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w.isFinishing());

		// Resuming the activity is what refreshes the comment count after the write screen closes.
		ctl.pause().resume();
		waitForText(d, "(1)条评论");
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.route_box)).getChildCount()); // the reload keeps one row a day
		ListView list = (ListView) d.findViewById(R.id.list);
		tapRow(list, "竹海里很凉快");
		// Tapping one's own comment opens a popup menu whose list holds the delete entry.
		tapRow((ListView) popup().getContentView().findViewById(R.id.listview), "删除");
		waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The count label is updated by the time the success toast shows.
		assertEquals("(0)条评论", ((TextView) d.findViewById(R.id.comment_count)).getText().toString());
	}

	@Test
	public void theCommentListPagesOnAfterADelete() throws Exception {
		// Eleven rows, numbered 10 to 20, are inserted for guide 3 by user 4.
		for (int i = 10; i < 21; i++) // one more than a page
			RegisterTest.update("INSERT INTO guide_comment (guide_id, user_id, comments, submittime) VALUES (3, 4, '第" + i + "条', '2024-06-" + i + " 10:00')");
		try {
			login("13800000004", "123456");
			GuideDetailActivity d = detail("3");
			d.findViewById(R.id.to_comment_list).performClick();
			GuideDetailCommentListActivity comments = Robolectric.buildActivity(GuideDetailCommentListActivity.class,
					shadowOf(d).getNextStartedActivity()).setup().get();
			ListView list = (ListView) comments.findViewById(R.id.list_view);
			tapRow(list, "第20条");
			tapRow((ListView) popup().getContentView().findViewById(R.id.listview), "删除");
			waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
			comments.findViewById(R.id.xlistview_footer_content).performClick(); // the next page starts after the nine left
			// Ten of the eleven rows fill the first page; after one is deleted nine are left on
			// screen, and the next page must start at offset nine to bring in the one remaining
			// row, giving ten. The minus two leaves out the list's two extra rows around the
			// comments.
			waitFor(() -> list.getAdapter().getCount() - 2 == 10);
		} finally {
			// This runs even when the test fails, and it deletes every comment matching the
			// pattern, not just the eleven rows inserted here.
			RegisterTest.update("DELETE FROM guide_comment WHERE comments LIKE '第%条'");
		}
	}

	@Test
	public void answeringACommentFromTheCommentList() {
		login("13800000002", "123456");
		GuideDetailActivity d = detail("1");
		d.findViewById(R.id.to_comment_list).performClick();
		Intent toList = shadowOf(d).getNextStartedActivity();
		ActivityController<GuideDetailCommentListActivity> ctl = Robolectric.buildActivity(GuideDetailCommentListActivity.class, toList).setup();
		GuideDetailCommentListActivity comments = ctl.get();
		waitForText(comments, "楼外楼的西湖醋鱼不错。");

		tapRow((ListView) comments.findViewById(R.id.list_view), "楼外楼的西湖醋鱼不错。");
		// The popup menu for another user's comment offers reply.
		tapRow((ListView) popup().getContentView().findViewById(R.id.listview), "回复");
		WriteCommentActivity w = follow(comments, WriteCommentActivity.class);
		// The reply screen titles itself with the name of the commenter on the tapped row.
		assertEquals("回复：老周", ((TextView) w.findViewById(R.id.title)).getText().toString());
		((EditText) w.findViewById(R.id.content)).setText("下次也去尝尝");
		w.findViewById(R.id.save).performClick();
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// Resuming reloads the list, so the new reply shows under the comment.
		ctl.pause().resume();
		waitForText(comments, "下次也去尝尝");
	}

	@Test
	public void routeDayWithHotelsAndDaySwitch() {
		GuideDetailActivity d = detail("1");
		ViewGroup days = (ViewGroup) d.findViewById(R.id.route_box);
		days.getChildAt(0).performClick();
		assertTrue(popup().isShowing()); // logged out: log in or register first
		login("13800000001", "123456");
		// After login the same day row opens the day detail instead of the popup.
		days.getChildAt(0).performClick();
		GuideDayDetailActivity day = follow(d, GuideDayDetailActivity.class);
		waitForText(day, "西湖湖畔酒店");
		String shown = texts(day.getWindow().getDecorView());
		assertTrue(shown, shown.contains("灵隐寺") && shown.contains("小贴士") && shown.contains("当地饭店") && shown.contains("楼外楼"));
		assertTrue(shown, shown.contains("灵隐寺人很多，早点去。")); // the day's comments

		// The number itself has no listener, so tap climbs to the clickable row around it, which
		// starts a CALL intent with a tel: URI.
		tap(day.getWindow().getDecorView(), "0571-87002222");
		Intent call = shadowOf(day).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:0571-87002222", call.getDataString());

		day.findViewById(R.id.route_day).performClick();
		// The day picker is a popup whose entries are tapped by their text.
		tap(popup().getContentView(), "第2天");
		waitForText(day, "千岛湖度假酒店");
		assertEquals("第2天", ((TextView) day.findViewById(R.id.title)).getText().toString());
		day.findViewById(R.id.go).performClick();
		StartActivity start = follow(day, StartActivity.class);
		// The itinerary opened from a day keeps the guide's own title, not the day's.
		assertEquals("西湖—千岛湖两日自驾", ((TextView) start.findViewById(R.id.title)).getText().toString()); // this guide's title
	}

	@Test
	public void routeMapAndTheWayToTheLastStop() {
		// Granting fine location and seeding a GPS last-known fix gives the map a starting point
		// for navigation.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.274);
		here.setLongitude(120.155);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		GuideDetailActivity d = detail("1");
		d.findViewById(R.id.guide_route).performClick();
		GuideRouteActivity map = follow(d, GuideRouteActivity.class);
		View buttons = map.findViewById(R.id.sight_box_sc);
		assertEquals("总路线\n第1天\n第2天\n", texts(buttons));
		map.findViewById(R.id.nav).performClick();
		// Navigation without a chosen end stop is refused with a toast and opens nothing.
		assertEquals("请选择终点", ShadowToast.getTextOfLatestToast());

		map.findViewById(R.id.day_index).performClick(); // the title lists the same days
		// The overlay is shown only while the day popup is open.
		assertEquals(View.VISIBLE, map.findViewById(R.id.overlay).getVisibility());
		tapRow((ListView) popup().getContentView().findViewById(R.id.listview), "第2天");
		assertEquals(View.GONE, map.findViewById(R.id.overlay).getVisibility());
		// Picking a day from the title popup also highlights the matching button in the row.
		assertEquals(map.getResources().getColor(R.color.home_tab_on), find(buttons, "第2天").getCurrentTextColor());

		tap(buttons, "第1天");
		map.findViewById(R.id.nav).performClick();
		RouteActivity way = follow(map, RouteActivity.class);
		TextView title = (TextView) way.findViewById(R.id.title);
		// The route screen's title is filled in only after the route is worked out, so the test
		// polls for it.
		waitFor(() -> title.getText().toString().startsWith("全程约"));
	}

	@Test
	public void guidesByThemeSwitchedFromTheMenu() {
		// the theme grid that opens this list sits on the recommend page, which is not in the app yet
		SightClassfyListActivity list = build(SightClassfyListActivity.class, "id", "6", "name", "青山绿水").get();
		waitForText(list, "西湖—千岛湖两日自驾");
		list.findViewById(R.id.show_menu).performClick();
		popup().getContentView().findViewById(R.id.old_town).performClick();
		waitForText(list, "丽江—泸沽湖四日");
		String shown = texts(list.findViewById(R.id.list_view));
		// Switching the theme replaces the list instead of adding to it.
		assertTrue(shown, shown.contains("乌镇古镇一日游") && !shown.contains("西湖—千岛湖两日自驾"));
		assertEquals("古镇古村", ((TextView) list.findViewById(R.id.title)).getText().toString());
		tapRow((ListView) list.findViewById(R.id.list_view), "乌镇古镇一日游");
		// Each row carries its guide's id into the detail intent.
		assertEquals("2", follow(list, GuideDetailActivity.class).getIntent().getStringExtra("id"));
	}

	/** 周边自驾: nothing in the app opens it, so it is built by its intent. */
	@Test
	public void nearbySelfDriveGuidesOpenAGuide() {
		// The screen needs no extras and lists the guides near the user by itself.
		AroundActivity around = build(AroundActivity.class).get();
		waitForText(around, "西湖—千岛湖两日自驾");
		tapRow((ListView) around.findViewById(R.id.list_view), "西湖—千岛湖两日自驾");
		assertEquals("1", follow(around, GuideDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void itineraryFromTheGuideAndOnTheTripTab() {
		GuideDetailActivity d = detail("1");
		d.findViewById(R.id.start).performClick();
		StartActivity start = follow(d, StartActivity.class);
		waitForText(start, "第2天");
		assertEquals("西湖—千岛湖两日自驾", ((TextView) start.findViewById(R.id.title)).getText().toString());
		String shown = texts(start.getWindow().getDecorView());
		// The itinerary shows the city's weather as well as the days' stops.
		assertTrue(shown, shown.contains("杭州市") && shown.contains("18℃ ~ 26℃") && shown.contains("晴"));
		assertTrue(shown, shown.contains("西湖湖畔酒店") && shown.contains("楼外楼") && shown.contains("千岛湖"));
		tap(start.getWindow().getDecorView(), "灵隐寺");
		// Tapping a stop opens the sight detail with that sight's id.
		assertEquals("2", follow(start, SightDetailActivity.class).getIntent().getStringExtra("id"));

		// the trip tab: change the route to a collected guide
		login("13800000003", "123456");
		// A new MainActivity is built so that the trip tab loads as the user who just logged in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnClassID).performClick();
		// The change-route button exists only once the tab's content has been inflated.
		waitFor(() -> main.findViewById(R.id.change_route) != null);
		main.findViewById(R.id.change_route).performClick();
		MyCollectGuideActivity pick = follow(main, MyCollectGuideActivity.class);
		waitForText(pick, "丽江—泸沽湖四日");
		tapRow((ListView) pick.findViewById(R.id.listView), "丽江—泸沽湖四日");
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Robolectric does not return activity results by itself, so the picker's result is handed
		// back to main under the request intent it was started with.
		shadowOf(main).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		waitFor(() -> texts(main.findViewById(R.id.home)).contains("泸沽湖"));
		assertTrue(texts(main.findViewById(R.id.home)).contains("丽江市"));
		View trip = main.findViewById(R.id.home);
		while (trip.findViewById(R.id.title) == null) trip = (View) trip.getParent();
		assertEquals("丽江—泸沽湖四日", ((TextView) trip.findViewById(R.id.title)).getText().toString()); // under its own title

		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().findViewById(R.id.btnClassID).performClick(); // the trip loads, and the app is closed meanwhile
		left.pause().stop().destroy();
		// Destroying the activity while the trip is still loading must not leave its loading
		// dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		long answered = System.currentTimeMillis() + 1500;
		// Waiting 1.5 seconds past now keeps the test running while the late trip response is
		// handled after destroy.
		waitFor(() -> System.currentTimeMillis() > answered);
	}
}
