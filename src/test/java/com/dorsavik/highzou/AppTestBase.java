package com.dorsavik.highzou;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shared test plumbing: the backend stand-in (once per JVM), waiting on the main looper, following started activities. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		try {
			// through the system class loader, so that every Robolectric sandbox shares the one server
			ClassLoader.getSystemClassLoader().loadClass("stub.server.Backend").getMethod("start").invoke(null);
		} catch (ClassNotFoundException e) {
			// the backend stand-in is not there yet
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (callbacks of the HTTP layer arrive there), 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and builds that one from its intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		final Activity a = from;
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertNotNull(next[0].getComponent());
		if (!next[0].getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** The texts shown in a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
