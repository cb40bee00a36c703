package com.dorsavik.highzou.carpool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SearchPositionActivity;
import com.dorsavik.highzou.TourFragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** How a user reaches the carpool screens in these tests. */
final class Carpool {

	/** The home tab's 搭车约伴 tile. */
	static TourFragmentManager hub() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestBase.waitFor(() -> main.findViewById(R.id.dache) != null);
		main.findViewById(R.id.dache).performClick();
		return AppTestBase.follow(main, TourFragmentManager.class);
	}

	/** A row of the Mine tab (R.id.lift 我的搭车, R.id.parner 我的捡伴), logged in. */
	static <T extends Activity> T mine(int row, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.btnMineID)).setChecked(true);
		AppTestBase.waitFor(() -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		return AppTestBase.follow(main, screen);
	}

	/** In the place search started by `from`: types the keyword, picks the first tip, hands the result back. */
	static void pickPlace(Activity from, String keyword) {
		SearchPositionActivity search = AppTestBase.follow(from, SearchPositionActivity.class);
		((EditText) search.findViewById(R.id.search_in)).setText(keyword);
		final ListView list = (ListView) search.findViewById(R.id.list);
		AppTestBase.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		returnResult(from, search);
	}

	/** Delivers the result of a finished activity to the one that started it. */
	static void returnResult(Activity to, Activity finished) {
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Like AppTestBase.follow, keeping the controller to pause and resume the screen. */
	static <T extends Activity> ActivityController<T> following(Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		AppTestBase.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	/** The shown row of a list whose texts contain this text. */
	static android.view.View row(final ListView list, final String text) {
		AppTestBase.waitFor(() -> find(list, text) != null);
		return find(list, text);
	}

	private static android.view.View find(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestBase.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	private Carpool() {
	}
}
