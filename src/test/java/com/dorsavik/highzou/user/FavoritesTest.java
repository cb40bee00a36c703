/*
 * Robolectric tests of the favourites screens. Each test logs in a seeded user, opens the
 * favourites hub and follows a tapped category into its list activity. It then checks the rows
 * shown, what a swipe-menu click does to the list and to the backend's database, and the paging
 * order. The swipeMenu and name helpers read rows from a ListView. Database checks go through
 * RegisterTest.db.
 */
package com.dorsavik.highzou.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MyCollectActivity;
import com.dorsavik.highzou.MyCollectFarmActivity;
import com.dorsavik.highzou.MyCollectFoodActivity;
import com.dorsavik.highzou.MyCollectGuideActivity;
import com.dorsavik.highzou.MyCollectSightActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.chat.ChatTest;
import com.telvarex.bean.MyCollectSightBean;
import com.telvarex.common.MyApplication;
import com.telvarex.store.FarmDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestBase {

	/** Clicks item `index` of the swipe menu of a shown row (0 顶置, 1 delete). */
	static void swipeMenu(ListView list, int position, int index) {
		// getChildAt only sees rows already laid out as child views, so this waits until the row
		// exists; position is a child index among shown rows, which matches the adapter position
		// only while the list is not scrolled.
		waitFor(() -> list.getChildCount() > position);
		ViewGroup row = (ViewGroup) list.getChildAt(position);
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
	}

	/**
	 * All three lists the test reads (sights, food, farms) are read through this cast, so their
	 * adapters must hold MyCollectSightBean items.
	 */
	static String name(ListView list, int position) {
		return ((MyCollectSightBean) list.getItemAtPosition(position)).getName();
	}

	@Test
	public void listsPinsAndRemovesFavourites() throws Exception {
		login("13800000003", "123456");
		MyCollectActivity hub = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView kinds = (ListView) hub.findViewById(R.id.list);

		// Kind rows are chosen by adapter position with no view: 0 sights, 1 food, 3 farms.
		kinds.performItemClick(null, 0, 0); // 景点
		MyCollectSightActivity sights = follow(hub, MyCollectSightActivity.class);
		final ListView list = (ListView) sights.findViewById(R.id.list_view);
		// The seeded user 3 has three favourite sights.
		waitFor(() -> list.getCount() == 3);
		assertEquals("泸沽湖", name(list, 0));
		swipeMenu(list, 2, 0); // pin the last one
		// The toast can show before the list is reloaded, so both are awaited before reading the
		// new first row.
		waitFor(() -> "顶置收藏成功！".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 3);
		// Pinning row 2 moves it to position 0.
		assertEquals("丽江古城", name(list, 0));

		kinds.performItemClick(null, 1, 1); // 美食
		MyCollectFoodActivity foods = follow(hub, MyCollectFoodActivity.class);
		final ListView food = (ListView) foods.findViewById(R.id.list_view);
		waitFor(() -> food.getCount() == 1);
		assertEquals("纳西人家", name(food, 0));
		// Menu item 1 is delete; the food list had one row, so the count drops to 0.
		swipeMenu(food, 0, 1);
		waitFor(() -> food.getAdapter().getCount() == 0);
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		// db returns null when the query finds no row, so this proves every favourite restaurant
		// of user 3 is gone.
		assertNull(RegisterTest.db("SELECT 1 FROM favorite_restaurant WHERE user_id = 3"));

		kinds.performItemClick(null, 3, 3); // 农庄: tapping a row opens its farm
		MyCollectFarmActivity farms = follow(hub, MyCollectFarmActivity.class);
		final ListView farm = (ListView) farms.findViewById(R.id.list_view);
		waitFor(() -> farm.getCount() == 1);
		assertEquals("束河田园农庄", name(farm, 0));
		farm.performItemClick(null, 0, 0);
		follow(farms, FarmDetailActivity.class);

		// Guides are reached through their own view on the hub, not through the kind list.
		hub.findViewById(R.id.guide).performClick();
		MyCollectGuideActivity guides = follow(hub, MyCollectGuideActivity.class);
		final ListView g = (ListView) guides.findViewById(R.id.listView);
		waitFor(() -> g.getCount() == 1);
	}

	@Test
	public void favouritesPageNewestAddedFirst() {
		login("13800000004", "123456");
		// Eleven sights are added in order, ids 1 to 11, so that the list spans two pages.
		for (int id = 1; id <= 11; id++) { // within a minute
			ChatTest.relay("favorite/addfavoritesight", "token", MyApplication.getInstance().getLoginKey(), "sight_id", String.valueOf(id));
		}
		MyCollectActivity hub = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		((ListView) hub.findViewById(R.id.list)).performItemClick(null, 0, 0); // 景点
		final ListView list = (ListView) follow(hub, MyCollectSightActivity.class).findViewById(R.id.list_view);
		// The first page holds ten rows.
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9); // scrolled to the end: the next page
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not scroll on its own, so the list's scroll listener is sent the idle
		// state by hand once the selection has been laid out.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == 11);
		for (int i = 0; i < 11; i++) {
			// Newest first: position 0 must hold id "11" and position 10 id "1".
			assertEquals(String.valueOf(11 - i), ((MyCollectSightBean) list.getItemAtPosition(i)).getId());
		}
	}
}
