/*
 * Logs in, opens the hub through Carpool.hub and posts through its 发布 popup. One test fills a lift
 * form end to end: it picks the route in PathPlanActivity, hands it back with
 * Carpool.returnResult, then finds the post in the hub's lift list. The other test builds a route
 * with an end and a stop but no start, and checks that the plan screen refuses it and stays open.
 */
package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.PathPlanActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SearchPositionActivity;
import com.dorsavik.highzou.SubLiftActivity;
import com.dorsavik.highzou.SubParnerActivity;
import com.dorsavik.highzou.TourFragmentManager;
import com.telvarex.custom.MyInputDialog;
import com.telvarex.fragment.HomeLiftFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting from the hub's 发布 button: a lift post (我要拾伴), and a route without a start point (我要搭车). */
public class CarpoolPostTest extends AppTestBase {

	/** 发布, then the popup's item */
	static <T extends Activity> T post(TourFragmentManager hub, int item, Class<T> form) {
		// The popup's list is clicked with a null view and id 0, so only the position chooses the
		// form: 0 opens SubLiftActivity and 1 opens SubParnerActivity in these tests.
		hub.findViewById(R.id.sub_btn).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, item, 0);
		return follow(hub, form);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void postsALiftWithRouteDateAndCars() {
		login("13800000001", "123456");
		TourFragmentManager hub = Carpool.hub();
		final SubParnerActivity form = post(hub, 1, SubParnerActivity.class);
		type(form, R.id.title_in, "周六去灵隐寺，空3座");
		form.findViewById(R.id.add_start_btn).performClick();
		PathPlanActivity plan = follow(form, PathPlanActivity.class);
		plan.findViewById(R.id.add_start_position).performClick();
		Carpool.pickPlace(plan, "西湖");
		plan.findViewById(R.id.add_end_position).performClick();
		Carpool.pickPlace(plan, "灵隐寺");
		plan.findViewById(R.id.sub).performClick();
		Carpool.returnResult(form, plan);
		// The form joins start and end with a bare hyphen, while the list row checked at the end
		// shows them with spaces around it.
		assertEquals("西湖-灵隐寺", ((TextView) form.findViewById(R.id.start_location)).getText().toString());

		form.findViewById(R.id.get_time).performClick();
		// The date picker belongs to the form's window, so its finish button is found through the
		// decor view.
		form.getWindow().getDecorView().findViewById(R.id.tv_finish).performClick(); // today
		type(form, R.id.seat_in, "3");
		type(form, R.id.people_in, "2");
		type(form, R.id.car_in, "1");
		form.findViewById(R.id.add_car_type_btn).performClick();
		// The car-type input is the latest dialog shown, and its public fields are used directly.
		MyInputDialog cars = (MyInputDialog) ShadowDialog.getLatestDialog();
		cars.dialog_in.setText("大众朗逸");
		cars.btu_on.performClick();
		type(form, R.id.content, "早上九点出发");
		form.findViewById(R.id.sub).performClick();
		waitFor(() -> "发布捡伴成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful post closes the form.
		assertTrue(form.isFinishing());

		// A newly built hub is used so that its list loads after the post exists.
		final ListView lift = CarpoolBrowseTest.list(Carpool.hub(), HomeLiftFragment.class);
		waitFor(() -> texts(lift).contains("周六去灵隐寺，空3座"));
		assertTrue(texts(lift).contains("西湖 - 灵隐寺"));
	}

	@Test
	public void refusesARouteWithoutAStartPoint() {
		login("13800000003", "123456");
		SubLiftActivity form = post(Carpool.hub(), 0, SubLiftActivity.class);
		form.findViewById(R.id.add_start_btn).performClick();
		PathPlanActivity plan = follow(form, PathPlanActivity.class);
		plan.findViewById(R.id.add_end_position).performClick();
		Carpool.pickPlace(plan, "外滩");
		plan.findViewById(R.id.add_position).performClick();
		Carpool.pickPlace(plan, "西湖");
		plan.findViewById(R.id.add_position).performClick(); // a second stop, given up
		SearchPositionActivity givenUp = follow(plan, SearchPositionActivity.class);
		givenUp.findViewById(R.id.cancel).performClick();
		// The cancelled search hands back nothing, and the plan must not add a stop for it, which
		// is why one row is expected below.
		Carpool.returnResult(plan, givenUp);
		final ListView stops = (ListView) plan.findViewById(R.id.list);
		waitFor(() -> stops.getChildCount() == 1);
		stops.performItemClick(stops.getChildAt(0), 0, 0); // the stop's menu: 编辑
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.edit_position).performClick();
		Carpool.pickPlace(plan, "灵隐寺");
		// Editing replaces the stop in place, so the adapter still holds a single row.
		assertEquals(1, stops.getAdapter().getCount());
		waitFor(() -> texts(stops).contains("灵隐寺"));
		plan.findViewById(R.id.sub).performClick();
		// Without a start the plan shows this toast and does not finish.
		assertEquals("请添加起点", ShadowToast.getTextOfLatestToast());
		assertTrue(!plan.isFinishing());
	}
}
