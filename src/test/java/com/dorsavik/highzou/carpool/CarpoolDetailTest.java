package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.LiftDetailActivity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.TourFragmentManager;
import com.telvarex.bean.HomeLiftBean;
import com.telvarex.fragment.HomeLiftFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A lift post's detail from the hub's list: its fields, who signed up, its comments; sign up asks to log in; share to QQ. */
public class CarpoolDetailTest extends AppTestBase {

	/** taps the lift post with this id in the hub's list, loading more pages until it shows */
	static void openLift(TourFragmentManager hub, String id) {
		final ListView lift = CarpoolBrowseTest.list(hub, HomeLiftFragment.class);
		waitFor(() -> CarpoolBrowseTest.rows(lift) == 10);
		hub.findViewById(R.id.xlistview_footer_content).performClick(); // the oldest posts are on the next page
		waitFor(() -> CarpoolBrowseTest.rows(lift) > 10);
		int position = 1;
		while (!((HomeLiftBean) lift.getItemAtPosition(position)).getId().equals(id)) position++;
		lift.performItemClick(null, position, 0);
	}

	@Test
	public void showsALiftPostAndSharesItToQQ() {
		TourFragmentManager hub = Carpool.hub();
		openLift(hub, "1");
		final LiftDetailActivity detail = follow(hub, LiftDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("周末西湖灵隐寺一日游，空2座"));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("杭州东站 - 西湖 - 灵隐寺"));
		assertTrue(shown.contains("1车3人"));
		assertTrue(shown.contains("大众朗逸"));
		assertTrue(shown.contains("路线很好，支持！")); // the latest comment
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.sign_in_box)).getChildCount());

		detail.findViewById(R.id.sign_box).performClick();
		follow(detail, LoginActivity.class);

		detail.findViewById(R.id.share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
