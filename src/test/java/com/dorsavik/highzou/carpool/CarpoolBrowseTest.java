/*
 * Walks the carpool hub's two lists. The lift list is checked for its first page of 10 posts, then
 * for more posts after a footer click, then for a reset to the first page after a pull-down
 * gesture. The partner list, shown after switching channels, is checked for one row per post and
 * for city and action texts.
 */
package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.TourFragmentManager;
import com.telvarex.bean.HomeParnerBean;
import com.telvarex.common.MyApplication;
import com.telvarex.fragment.HomeLiftFragment;
import com.telvarex.fragment.HomeParnerFragment;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The carpool hub from the home tile: both lists, paged, refreshed, more loaded. */
public class CarpoolBrowseTest extends AppTestBase {

	/**
	 * Scans the hub's attached support fragments and returns the list view of the first fragment
	 * of the given class. The fragment must already have its view; if no fragment matches, it
	 * throws an AssertionError.
	 */
	static ListView list(TourFragmentManager hub, Class<? extends Fragment> type) {
		for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.list_view);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** rows of an XListView (without its header and footer) */
	static int rows(ListView l) {
		// The adapter count includes the header and footer rows, so an adapter count of 12 means
		// 10 posts. A missing adapter counts as zero.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 2;
	}

	/** lets answers still on their way arrive */
	static void settle() {
		// Reuses waitFor with a condition that only becomes true once 500 ms of wall-clock time
		// have passed.
		final long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void browsesBothListsWithLoadMoreAndRefresh() {
		MyApplication.getInstance().setCityId("7"); // the user's city: 杭州市
		TourFragmentManager hub = Carpool.hub();
		assertTrue(texts(hub.findViewById(R.id.rgChannel)).contains("拼车"));
		final ListView lift = list(hub, HomeLiftFragment.class);
		waitFor(() -> rows(lift) == 10);
		assertTrue(texts(lift).contains("杭州到厦门鼓浪屿长途"));

		hub.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(lift) > 10);

		// pull down from the top: the list reloads its first page
		long t = SystemClock.uptimeMillis();
		// A synthetic drag with every event at time t: down at y 100, moves in 50 px steps to 900,
		// then up. That pulls the list down 800 px from its top.
		lift.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 900; y += 50) {
			lift.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lift.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
		waitFor(() -> rows(lift) == 10);

		((RadioGroup) hub.findViewById(R.id.rgChannel)).check(1);
		final ListView parner = list(hub, HomeParnerFragment.class);
		waitFor(() -> rows(parner) > 0);
		settle();
		HashSet<String> ids = new HashSet<String>();
		// Data rows start at position 1, after the header. A HashSet smaller than the row count
		// means some post id repeats.
		for (int i = 0; i < rows(parner); i++) ids.add(((HomeParnerBean) parner.getItemAtPosition(i + 1)).getId());
		assertEquals(rows(parner), ids.size()); // each post once
		assertTrue(texts(parner), texts(parner).contains("杭州"));
		assertTrue(texts(parner).contains("捡TA"));
	}
}
