/*
 * Robolectric tests for the home tab, each starting from home(), which builds MainActivity and
 * waits until the feed's hot section exists. Taps go through views found by id; the screens they
 * open are either followed into real activities or checked by reading the next started intent
 * through started(). Some tests change shared state: pickCity stores a new city id in the
 * application object, and one test renames a database table through RegisterTest.update and
 * renames it back in a finally block so the tests that follow still find it.
 */
package com.dorsavik.highzou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.dorsavik.highzou.ActivityListActivity;
import com.dorsavik.highzou.ActivityWebActivity;
import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.GuideActivity;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.RegisterActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RouteActivity;
import com.dorsavik.highzou.SearchActivity;
import com.dorsavik.highzou.SelectCityActivity;
import com.dorsavik.highzou.SightDetailActivity;
import com.dorsavik.highzou.TourFragmentManager;
import com.dorsavik.highzou.WebActivity;
import com.dorsavik.highzou.user.RegisterTest;
import com.telvarex.common.MyApplication;
import com.telvarex.fragment.HomeAroundFragment;
import com.telvarex.fragment.HomeHolidayFragment;
import com.telvarex.fragment.HomeNearFragment;
import com.telvarex.store.ActivityPayActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab as a user reaches it: the feed (banner, activities, sights, hot guides), the city (picked or located),
 * the hotline, guide search, hot activities, the 周边游 guide lists and nearby map, the carpool hub.
 */
public class HomeTest extends AppTestBase {

	/** The main screen on its home tab, once the feed has been built. */
	static MainActivity home() {
		// setup() takes the activity through create, start and resume; the feed is then filled
		// asynchronously, hence the wait on hot_view before returning.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.hot_view) != null);
		return main;
	}

	/** The intent the activity started last, checked against the screen it should open. */
	static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
		// check two different taps; if nothing was started, next is null and the following line
		// throws a NullPointerException instead of an assertion error.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The view of the GuideActivity tab that holds a fragment of the given class. */
	static View tab(GuideActivity guide, Class<?> fragment) {
		// Returns the first fragment of the class among all the manager holds; its view is null if
		// that fragment has not created one yet.
		for (android.support.v4.app.Fragment f : guide.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) return f.getView();
		}
		throw new AssertionError("no " + fragment.getSimpleName());
	}

	static void clickRow(ListView list, int index) {
		// Item positions count header views, so index 0 is the first data row; getChildAt uses the
		// same number, which matches the row only while the first visible position is 0, and the
		// position doubles as the id.
		int row = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void feedShowsSectionsAndPullRefreshesIt() {
		MainActivity main = home();
		View sv = main.findViewById(R.id.scroll_view);
		ViewGroup content = (ViewGroup) sv.findViewById(R.id.content);
		String shown = texts(content);
		assertTrue(shown, shown.contains("嗨走推荐") && shown.contains("湖边扎营，一起看星星") && shown.contains("行者阿明"));
		assertTrue(shown, shown.contains("西湖") && shown.contains("灵隐寺"));
		assertTrue(shown, shown.contains("西湖—千岛湖两日自驾") && shown.contains("2天"));
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.flipper_dot)).getChildCount());

		// The first child is remembered so the refresh is detected by the content being rebuilt
		// with a new view, not by text that may stay the same.
		View first = content.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag: down at y 100, moves every 50 px from 150 to 600 with event times
		// offset by the same amounts, then up at 600, a 500 px pull downward.
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(() -> content.getChildCount() > 0 && content.getChildAt(0) != first);

		// the gotour card opens the activity page
		((ViewGroup) content.findViewById(R.id.hot_view)).getChildAt(0).performClick();
		ActivityWebActivity web = follow(main, ActivityWebActivity.class);
		waitFor(() -> "千岛湖星空露营".equals(((TextView) web.findViewById(R.id.title)).getText().toString()));
	}

	@Test
	public void bannerTapOpensByType() {
		MainActivity main = home();
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.image_viewpager);
		// Banners act by type: the first opens WebActivity with its title and URL, the second
		// opens a guide by id.
		pager.getChildAt(0).performClick();
		WebActivity web = follow(main, WebActivity.class);
		assertEquals("嗨走，周末去哪儿", ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertEquals("http://m.app.example:7081/home/about.html",
				shadowOf((WebView) web.findViewById(R.id.webviewID)).getLastLoadedUrl());

		pager.getChildAt(1).performClick();
		assertEquals("1", started(main, GuideDetailActivity.class).getStringExtra("id"));
	}

	/** Picks the city of the given name in the city list opened from the home tab, and hands the choice back. */
	static void pickCity(MainActivity main, String name) {
		main.findViewById(R.id.city_box).performClick();
		SelectCityActivity select = follow(main, SelectCityActivity.class);
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// Rows are maps with a name key, scanned from position 0 up to the first match.
		int row = 0;
		while (!name.equals(((Map<?, ?>) list.getItemAtPosition(row)).get("name"))) row++;
		// performItemClick gets no view, only the row position, with the same number as id; the
		// pick must finish the city screen at once.
		list.performItemClick(null, row, row);
		assertTrue(select.isFinishing());
		// Robolectric does not pass results between separately built activities, so the request is
		// read from the main screen and the city screen's result code and intent are fed back to
		// it by hand.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void cityIsPickedFromTheList() {
		MainActivity main = home();
		pickCity(main, "厦门市");

		assertEquals("厦门市", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
		// Picking 厦门市 stores its city id in the application object, and the feed reloads for that
		// city, so sights of the previous city must disappear.
		assertEquals("14", MyApplication.getInstance().getCityId());
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		waitFor(() -> texts(content).contains("鼓浪屿") && !texts(content).contains("灵隐寺"));
	}

	@Test
	public void locationPicksTheCity() {
		MainActivity main = home();
		// Without a pick, the city id is set from the location after start-up, so it is polled
		// rather than read once.
		waitFor(() -> "7".equals(MyApplication.getInstance().getCityId()));
		assertEquals("杭州市", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		waitFor(() -> texts(content).contains("灵隐寺") && !texts(content).contains("鼓浪屿"));
	}

	@Test
	public void hotlineDialsTheNumber() {
		MainActivity main = home();
		main.findViewById(R.id.phone).performClick();
		// The popup is reached through the application shadow since it is not part of the
		// activity's view tree; the overlay stays visible while it shows and is hidden again once
		// call is tapped.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.overlay).getVisibility());
		popup.getContentView().findViewById(R.id.call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		assertEquals(View.GONE, main.findViewById(R.id.overlay).getVisibility());
	}

	@Test
	public void searchFindsGuidesFromHotWordsAndTyping() {
		MainActivity main = home();
		main.findViewById(R.id.textHomeSearch).performClick();
		SearchActivity search = follow(main, SearchActivity.class);
		ViewGroup hot = (ViewGroup) search.findViewById(R.id.hot_box);
		// Four hot words load asynchronously into hot_box; with no past search the history label
		// shows its empty text.
		waitFor(() -> hot.getChildCount() == 4);
		assertEquals("暂无搜索记录", ((TextView) search.findViewById(R.id.history_text)).getText().toString());

		EditText in = (EditText) search.findViewById(R.id.search_in);
		in.setText("古镇");
		// The keyboard's send action runs the search, and the word is added to the history box as
		// well.
		in.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView list = (ListView) search.findViewById(R.id.list_view);
		waitFor(() -> texts(list).contains("乌镇古镇一日游"));
		assertTrue(texts(search.findViewById(R.id.history_box)).contains("古镇"));

		clickRow(list, 0);
		assertEquals("2", started(search, GuideDetailActivity.class).getStringExtra("id"));

		// each new search, from a hot word or typed again, shows only its own results
		hot.getChildAt(0).performClick(); // 西湖
		waitFor(() -> texts(list).contains("西湖—千岛湖两日自驾"));
		assertFalse(texts(list).contains("乌镇古镇一日游"));
		in.setText("古镇");
		in.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> texts(list).contains("乌镇古镇一日游"));
		assertFalse(texts(list).contains("西湖—千岛湖两日自驾"));
	}

	@Test
	public void emptySearchWordIsRefused() {
		MainActivity main = home();
		main.findViewById(R.id.textHomeSearch).performClick();
		SearchActivity search = follow(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.search_in)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.list_view).getVisibility());
	}

	@Test
	public void hotActivitiesListOpensTheActivityPage() {
		MainActivity main = home();
		main.findViewById(R.id.hot_activity).performClick();
		ActivityListActivity activities = follow(main, ActivityListActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.list_view);
		waitFor(() -> texts(list).contains("千岛湖星空露营"));
		// The adapter count includes header and footer views; subtracting them leaves the two
		// activities.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		clickRow(list, 1);
		ActivityWebActivity page = follow(activities, ActivityWebActivity.class);
		waitFor(() -> "西溪湿地摇橹船".equals(((TextView) page.findViewById(R.id.title)).getText().toString()));
		assertEquals("￥88.00", ((TextView) page.findViewById(R.id.price)).getText().toString());
		assertEquals("http://app.example:7081/home/gotour2.html",
				shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		page.findViewById(R.id.buy).performClick();
		ActivityPayActivity pay = follow(page, ActivityPayActivity.class);
		assertTrue(texts(pay.getWindow().getDecorView()), texts(pay.getWindow().getDecorView()).contains("西溪湿地摇橹船"));
	}

	@Test
	public void hotActivitiesFailingToLoadCloseTheSpinner() throws Exception {
		// Renaming the table makes the activity list's query fail; the test only checks the
		// loading dialog is dismissed after the failure, and finally renames the table back.
		RegisterTest.update("ALTER TABLE gotour RENAME TO gotour_off");
		try {
			Robolectric.buildActivity(ActivityListActivity.class).setup();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			RegisterTest.update("ALTER TABLE gotour_off RENAME TO gotour");
		}
	}

	@Test
	public void tourListsNearbyGuidesAndAsksToLogIn() {
		MainActivity main = home();
		main.findViewById(R.id.tour).performClick();
		GuideActivity guide = follow(main, GuideActivity.class);
		ListView list = (ListView) tab(guide, HomeAroundFragment.class).findViewById(R.id.list_view);
		waitFor(() -> texts(list).contains("西湖—千岛湖两日自驾"));
		// Without a login, tapping a guide row shows an overlay with login and register instead of
		// opening the guide; either choice hides it again.
		clickRow(list, 0);
		View overlay = guide.findViewById(R.id.overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.findViewById(R.id.login).performClick();
		follow(guide, LoginActivity.class);
		assertEquals(View.GONE, overlay.getVisibility());
		clickRow(list, 0);
		overlay.findViewById(R.id.register).performClick();
		follow(guide, RegisterActivity.class);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void holidayTabListsLongGuidesForALoggedInUser() {
		login("13800000001", "123456");
		MainActivity main = home();
		pickCity(main, "丽江市"); // long holiday guides start from 丽江 and 三亚, none from 杭州
		main.findViewById(R.id.tour).performClick();
		GuideActivity guide = follow(main, GuideActivity.class);
		((ViewGroup) guide.findViewById(R.id.rgChannel)).getChildAt(1).performClick();
		ListView list = (ListView) tab(guide, HomeHolidayFragment.class).findViewById(R.id.list_view);
		waitFor(() -> texts(list).contains("丽江—泸沽湖四日"));
		clickRow(list, 0);
		assertEquals("5", started(guide, GuideDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void nearbyMapShowsSightCardsAroundTheFix() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.tour).performClick();
		GuideActivity guide = follow(main, GuideActivity.class);
		((ViewGroup) guide.findViewById(R.id.rgChannel)).getChildAt(2).performClick();
		ViewGroup cards = (ViewGroup) tab(guide, HomeNearFragment.class).findViewById(R.id.sight_viewpager);
		waitFor(() -> texts(cards).contains("灵隐寺"));
		// Each card shows its distance from the location fix in KM.
		assertTrue(texts(cards), texts(cards).contains("西湖") && texts(cards).contains("KM"));
		cards.getChildAt(0).performClick();
		assertEquals("1", started(guide, SightDetailActivity.class).getStringExtra("id"));
		cards.getChildAt(0).findViewById(R.id.nav).performClick();
		assertEquals(30.242, started(guide, RouteActivity.class).getDoubleExtra("end_point_lat", 0), 0.001);

		((ViewPager) cards).setCurrentItem(1, false); // the second sight selected, then the first card tapped
		cards.getChildAt(0).performClick();
		assertEquals("1", started(guide, SightDetailActivity.class).getStringExtra("id"));
		for (Fragment near : guide.getSupportFragmentManager().getFragments()) {
			if (!(near instanceof HomeNearFragment)) continue;
			// select_marker is private, so it is read by reflection and handed to onMarkerClick;
			// this runs for each HomeNearFragment the manager holds.
			Field selection = HomeNearFragment.class.getDeclaredField("select_marker");
			selection.setAccessible(true);
			((HomeNearFragment) near).onMarkerClick((Marker) selection.get(near)); // the map's tap on the selection marker
		}

		// A second GuideActivity built from the same intent and kept as a controller, so it can be
		// torn down while its search is still running.
		ActivityController<GuideActivity> left = Robolectric.buildActivity(GuideActivity.class, guide.getIntent()).setup();
		((ViewGroup) left.get().findViewById(R.id.rgChannel)).getChildAt(2).performClick();
		View radar = left.get().findViewById(R.id.radar);
		// Main-looper tasks run one at a time until the radar view shows; the cap of 10000 tasks
		// makes a screen that never shows it fail instead of hang.
		for (int k = 0; radar.getVisibility() != View.VISIBLE; k++) { // the fix arrives and the search starts
			assertTrue(k < 10000);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		left.pause().stop().destroy(); // and the screen is left before the answer
		// 1.5 s of wall time lets the reply arrive after destroy; nothing is asserted afterwards,
		// so the test only needs that late reply to raise no error.
		long answered = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > answered);
	}

	@Test
	public void dacheTileOpensTheCarpoolHub() {
		MainActivity main = home();
		// The dache tile opens TourFragmentManager, whose title and two channel tabs are checked.
		main.findViewById(R.id.dache).performClick();
		TourFragmentManager hub = follow(main, TourFragmentManager.class);
		assertEquals("搭车约伴", ((TextView) hub.findViewById(R.id.title)).getText().toString());
		String tabs = texts(hub.findViewById(R.id.rgChannel));
		assertTrue(tabs, tabs.contains("结伴") && tabs.contains("拼车"));
	}
}
