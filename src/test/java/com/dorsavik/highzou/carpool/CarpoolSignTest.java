/*
 * Works on the first post row of the hub's parner list. Logged out, a sign-up tap only asks the
 * user to log in. Logged in as user 2, signing up raises the row's count by one, and signing up or
 * cancelling each switches the row's label. The same post's detail screen then accepts a sign-up
 * again.
 */
package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.ParnerDetailActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.TourFragmentManager;
import com.telvarex.fragment.HomeParnerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Signing up for a parner post from its row, and cancelling: first logged out, then as 小雨. */
public class CarpoolSignTest extends AppTestBase {

	static TourFragmentManager parnerTab() {
		TourFragmentManager hub = Carpool.hub();
		((RadioGroup) hub.findViewById(R.id.rgChannel)).check(1);
		final ListView parner = CarpoolBrowseTest.list(hub, HomeParnerFragment.class);
		// Waits until a post row is laid out, not just until the list exists.
		waitFor(() -> firstRow(parner) != null);
		return hub;
	}

	/** the first row shown (the header above it is empty) */
	static View firstRow(ListView l) {
		for (int i = 0; i < l.getChildCount(); i++) {
			// Only post rows hold a sign_box, so the header child is skipped. null means that no
			// post row is laid out yet.
			if (l.getChildAt(i).findViewById(R.id.sign_box) != null) return l.getChildAt(i);
		}
		return null;
	}

	@Test
	public void signsUpFromTheListAndCancels() {
		firstRow(CarpoolBrowseTest.list(parnerTab(), HomeParnerFragment.class)).findViewById(R.id.sign_box).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());

		login("13800000002", "123456");
		TourFragmentManager hub = parnerTab();
		ListView parner = CarpoolBrowseTest.list(hub, HomeParnerFragment.class);
		final View row = firstRow(parner);
		// The count is read before signing so that a rise of exactly one can be checked.
		int count = Integer.parseInt(((TextView) row.findViewById(R.id.sign_count)).getText().toString());
		row.findViewById(R.id.sign_box).performClick();
		waitFor(() -> "报名拼车成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "已捡".equals(((TextView) row.findViewById(R.id.is_sign)).getText().toString()));
		assertEquals(String.valueOf(count + 1), ((TextView) row.findViewById(R.id.sign_count)).getText().toString());

		row.findViewById(R.id.sign_box).performClick();
		waitFor(() -> "取消拼车成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "捡TA".equals(((TextView) row.findViewById(R.id.is_sign)).getText().toString()));

		// and from the post's detail
		parner.performItemClick(row, parner.getPositionForView(row), 0);
		final ParnerDetailActivity detail = follow(hub, ParnerDetailActivity.class);
		final TextView is_sign = (TextView) detail.findViewById(R.id.is_sign);
		waitFor(() -> "捡TA".equals(is_sign.getText().toString()));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("个")); // seats and packages
		detail.findViewById(R.id.sign_box).performClick();
		waitFor(() -> "报名拼车成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "已捡".equals(is_sign.getText().toString()));
	}
}
