/*
 * Robolectric tests that drive the sight detail screen the way a user would: reached from the home
 * feed's sight grid, or built directly by id through sight(), then checked by the texts its window
 * shows and by the intents its taps start. Content loads asynchronously, so each test waits for a
 * known text before asserting. The comment and collect tests log in first, and the comment test
 * keeps the activity controller so the screen can be paused and resumed to show the new count.
 */
package com.dorsavik.highzou.guide;

import static com.dorsavik.highzou.guide.GuideTest.build;
import static com.dorsavik.highzou.guide.GuideTest.find;
import static com.dorsavik.highzou.guide.GuideTest.popup;
import static com.dorsavik.highzou.guide.GuideTest.tap;
import static com.dorsavik.highzou.guide.GuideTest.tapRow;
import static com.dorsavik.highzou.guide.GuideTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RouteActivity;
import com.dorsavik.highzou.SightDetailActivity;
import com.telvarex.bean.SightProductBean;
import com.telvarex.common.MyApplication;
import com.telvarex.store.PayActivity;
import com.telvarex.store.StoreWriteCommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The sight detail as a user reaches it: view, products, comments, collect and share. */
public class SightTest extends AppTestBase {

	/**
	 * Builds the detail screen with the id extra and returns only after waitForText sees the name,
	 * so callers assert on loaded content rather than an empty layout.
	 */
	static SightDetailActivity sight(String id, String name) {
		SightDetailActivity s = build(SightDetailActivity.class, "id", id).get();
		waitForText(s, name);
		return s;
	}

	@Test
	public void sightFromTheHomeFeed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = main.findViewById(R.id.content);
		waitFor(() -> find(content, "西湖") != null);
		tapRow((android.widget.AdapterView<?>) content.findViewById(R.id.list), "西湖"); // the sight grid
		SightDetailActivity s = follow(main, SightDetailActivity.class);
		// The comment-count header shows only after the detail data has loaded, so waiting on it
		// guards every text check below.
		waitForText(s, "(1)条评论)");
		String shown = texts(s.getWindow().getDecorView());
		assertTrue(shown, shown.contains("18℃ ~ 26℃") && shown.contains("西湖三面环山") && shown.contains("苏堤春晓名不虚传。"));
		// The same 1/2 counter is expected again on the zoom screen opened by tapping the first
		// pager image.
		assertTrue(shown, shown.contains("西湖—千岛湖两日自驾") && shown.contains("1/2"));

		((android.view.ViewGroup) s.findViewById(R.id.image_viewpager)).getChildAt(0).performClick();
		ImageZoomPlayActivity zoom = follow(s, ImageZoomPlayActivity.class);
		assertEquals("1/2", ((TextView) zoom.findViewById(R.id.count)).getText().toString());

		// The navigation button starts RouteActivity with the sight's latitude as a double extra;
		// 0 is only the default for a missing extra, and 1e-6 absorbs floating-point
		// representation.
		s.findViewById(R.id.nav).performClick();
		Intent way = shadowOf(s).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), way.getComponent().getClassName());
		assertEquals(30.242, way.getDoubleExtra("end_point_lat", 0), 1e-6);

		tapRow((ListView) s.findViewById(R.id.guide_list), "西湖—千岛湖两日自驾");
		// A guide row passes the guide's id as a string extra, not a number.
		assertEquals("1", follow(s, GuideDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void productOpensThePayScreen() {
		SightDetailActivity s = sight("3", "千岛湖中心湖区游船票");
		String shown = texts(s.findViewById(R.id.product_list));
		assertTrue(shown, shown.contains("￥130.00") && shown.contains("￥150.00"));
		// The row tap starts PayActivity with the product type and the product object itself as a
		// serializable extra; the tapped product has id 1.
		tapRow((ListView) s.findViewById(R.id.product_list), "千岛湖中心湖区游船票");
		Intent pay = shadowOf(s).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("sight", pay.getStringExtra("product_type"));
		assertEquals("1", ((SightProductBean) pay.getSerializableExtra("pay_info")).getId());
	}

	@Test
	public void commentingOnASightAndDeletingIt() {
		login("13800000004", "123456");
		// The controller is kept because the count only changes after the pause().resume() below,
		// once the write screen has saved.
		ActivityController<SightDetailActivity> ctl = build(SightDetailActivity.class, "id", "6");
		SightDetailActivity s = ctl.get();
		waitForText(s, "(0)条评论)");
		s.findViewById(R.id.do_comment).performClick();
		StoreWriteCommentActivity w = follow(s, StoreWriteCommentActivity.class);
		((EditText) w.findViewById(R.id.content)).setText("岛上的老房子很有味道");
		w.findViewById(R.id.save).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		ctl.pause().resume();
		waitForText(s, "(1)条评论)");
		tapRow((ListView) s.findViewById(R.id.list), "岛上的老房子很有味道");
		// Tapping a comment row opens a popup menu whose 删除 row deletes it; with no comments left
		// the empty-comment view becomes visible.
		tapRow((ListView) popup().getContentView().findViewById(R.id.listview), "删除");
		waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, s.findViewById(R.id.empty_comment).getVisibility());
	}

	@Test
	public void collectingAndSharingASight() {
		login("13800000001", "123456");
		SightDetailActivity s = sight("10", "泸沽湖");
		ImageView collect = (ImageView) s.findViewById(R.id.collect_img);
		s.findViewById(R.id.collect_box).performClick();
		// Collecting is first seen in the collected-sight set kept by MyApplication, then in the
		// drawable resource the icon's background was created from.
		waitFor(() -> MyApplication.getInstance().getCollectSight().contains("10"));
		assertEquals(R.drawable.sight_collect_on, shadowOf(collect.getBackground()).getCreatedFromResId());

		s.findViewById(R.id.share).performClick();
		// Picking a share target in the popup is checked only by its toast; no share intent is
		// asserted.
		popup().getContentView().findViewById(R.id.wxpy).performClick();
		waitFor(() -> "正在打开分享应用".equals(ShadowToast.getTextOfLatestToast()));
	}
}
