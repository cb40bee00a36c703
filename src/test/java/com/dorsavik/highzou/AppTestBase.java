package com.dorsavik.highzou;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shared test plumbing: the backend stand-in (once per JVM), a device with a location fix at 杭州市 as a real phone
 * has, waiting on the main looper, following started activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.HangzhouGeocoder.class)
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

	/** The device's geocoder, naming the city of any fix 杭州市. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("杭州市");
			return Arrays.asList(address);
		}
	}

	/** The device has a GPS fix at the West Lake (杭州市) and location permission. */
	@Before
	public void deviceAtWestLake() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.242);
		fix.setLongitude(120.148);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Runs the main looper until the condition holds (callbacks of the HTTP layer arrive there), 10 s at most;
	 * the looper's clock moves on with the time waited, so delayed posts run too.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

	/** Logs in through the real LoginActivity: types the phone and password, clicks 登录, waits for the session key and the IM login. */
	public static void login(String mobile, String password) {
		com.hyphenate.chat.EMClient.getInstance().logout(true); // the IM stand-in outlives a test
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) a.findViewById(R.id.phone)).setText(mobile);
		((android.widget.EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
		waitFor(() -> !com.telvarex.common.MyApplication.getInstance().getLoginKey().equals(""));
		// and the IM login it starts (its answer would otherwise arrive during a later test)
		waitFor(() -> com.hyphenate.chat.EMClient.getInstance().getCurrentUser() != null);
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
