/*
 * Robolectric tests for the shop pages and their ordering flow: lists are opened directly with a
 * type extra, rows are tapped by their text, and each screen a tap starts is followed and checked
 * by the text its window shows. The pay screens toast, then ask after three seconds whether
 * payment succeeded; payQuestion advances the main looper to that point and returns the dialog.
 * Only one test switches both WXAPIFactory.testPaid and the backend's static testPaid field to
 * paid, resetting both in finally because static fields outlive a test. The order and comment
 * tests log in as different users and change shared database rows, removing any rows they insert.
 */
package com.dorsavik.highzou.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorsavik.highzou.ActivityWebActivity;
import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.user.RegisterTest;
import com.telvarex.common.MyApplication;
import com.telvarex.store.ActivityPayActivity;
import com.telvarex.store.FarmDetailActivity;
import com.telvarex.store.FarmListActivity;
import com.telvarex.store.FoodDetailActivity;
import com.telvarex.store.FoodListActivity;
import com.telvarex.store.HotelDetailActivity;
import com.telvarex.store.HotelListActivity;
import com.telvarex.store.HotelPayActivity;
import com.telvarex.store.MyOrderActivity;
import com.telvarex.store.OrderDetailNoPayActivity;
import com.telvarex.store.OrderDetailUnusedActivity;
import com.telvarex.store.OrderNoPayFragment;
import com.telvarex.store.OrderUsedFragment;
import com.telvarex.store.PayActivity;
import com.telvarex.store.PaySuccessActivity;
import com.telvarex.store.SelectDateActivity;
import com.telvarex.store.SightDetailActivity;
import com.telvarex.store.SightListActivity;
import com.telvarex.store.StoreCommentListActivity;
import com.telvarex.store.StoreWriteCommentActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The store: shop lists (opened by their intents, as the home tab's banners and tiles would), shop
 * details, buying (the WeChat pay stand-in leaves orders unpaid), my orders from the Mine tab, shop
 * comments and favourites.
 */
public class StoreTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> screen, String extra, String value) {
		// setup() takes the new screen through create, start and resume before it is returned, so
		// its first load has already been requested.
		return Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get();
	}

	/** Taps the list's row that shows the text (rows after the list's header views). */
	private static void tapRow(ListView list, String text) {
		waitFor(() -> texts(list).contains(text));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// getChildAt counts visible children only, so the adapter position is the first
				// visible position plus the child index; the id is taken from the adapter for that
				// position.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// Reached when the text was found in the list as a whole but in no single child view.
		throw new AssertionError("no row " + text);
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void waitForText(Activity a, String text) {
		waitFor(() -> shown(a).contains(text));
	}

	/** Waits for the "是否已支付成功？" question that the pay screens ask 3 s after calling WeChat. */
	private static AlertDialog payQuestion() {
		// idleFor moves the main looper's clock three seconds ahead so the delayed question runs;
		// the one-element array lets the lambda hand the dialog it found back out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& "是否已支付成功？".equals(String.valueOf(shadowOf(d[0]).getMessage())));
		return d[0];
	}

	/** The backend stand-in's billing switch (it runs in the system class loader, shared by all tests). */
	private static void backendPaid(boolean paid) throws Exception {
		// setBoolean with a null target writes the static field.
		ClassLoader.getSystemClassLoader().loadClass("stub.server.StoreRoutes").getField("testPaid").setBoolean(null, paid);
	}

	/** Logs in and opens 我的订单 from the Mine tab. */
	private static MyOrderActivity myOrders(String mobile) {
		login(mobile, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Mine tab builds its view asynchronously, so the order entry is waited for before the
		// tap.
		main.findViewById(R.id.btnMineID).performClick();
		waitFor(() -> main.findViewById(R.id.order) != null);
		main.findViewById(R.id.order).performClick();
		return follow(main, MyOrderActivity.class);
	}

	/** Opens an order tab (待付款, 已使用) and answers its list. */
	private static ListView orderList(MyOrderActivity orders, int tab, Class<? extends Fragment> type) {
		// A tab's fragment appears only after the tab is tapped, so the wait polls until a
		// fragment of the wanted type has a view, keeping the last such match.
		orders.findViewById(tab).performClick();
		Fragment[] shown = new Fragment[1];
		waitFor(() -> {
			for (Fragment f : orders.getSupportFragmentManager().getFragments())
				if (type.isInstance(f) && f.getView() != null)
					shown[0] = f;
			return shown[0] != null;
		});
		return (ListView) shown[0].getView().findViewById(R.id.list_view);
	}

	@Test
	public void browseShopListsAndDetailsAndCallAShop() {
		// The shop lists filter by the application's city id, so it is set before any list opens.
		MyApplication.getInstance().setCityId("7");
		// Each row: list screen, its type extra, the shop to tap, the detail screen that opens,
		// and a product that page must show.
		Object[][] shops = {
				{ HotelListActivity.class, "hotel", "西湖湖畔酒店", HotelDetailActivity.class, "湖景大床房" },
				{ FoodListActivity.class, "food", "楼外楼", FoodDetailActivity.class, "西湖醋鱼双人套餐" },
				{ FarmListActivity.class, "farm", "龙坞茶园农庄", FarmDetailActivity.class, "采茶体验" },
				{ SightListActivity.class, "sight", "千岛湖", SightDetailActivity.class, "千岛湖中心湖区游船票" } };
		TimeZone zone = TimeZone.getDefault(); // the pages are opened at two in the afternoon, on a 12-hour clock
		// Offset in ms that makes local time 14:xx now: at 06:xx UTC it is (14 - 6) * 3600000 =
		// 28800000, eight hours; at 20:xx UTC it is -6 hours.
		TimeZone.setDefault(new SimpleTimeZone((14 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600000, "afternoon"));
		Activity page = null;
		try {
			for (Object[] shop : shops) {
				@SuppressWarnings("unchecked")
				Activity list = open((Class<Activity>) shop[0], "type", (String) shop[1]);
				tapRow((ListView) list.findViewById(R.id.list_view), (String) shop[2]);
				page = follow(list, (Class<? extends Activity>) shop[3]);
				waitForText(page, (String) shop[4]);
				assertTrue(shown(page), shown(page).contains((String) shop[2]));
			}
		} finally {
			// The previous default zone is restored even if a page fails, since the default is
			// global to the JVM.
			TimeZone.setDefault(zone);
		}
		// page still holds the last detail screen of the loop, the sight's.
		assertTrue(shown(page), shown(page).contains("晴 18℃ ~ 26℃")); // the sight's weather of the day
		// the food list shows only shops of the city: 纳西人家 is in Lijiang
		Activity food = open(FoodListActivity.class, "type", "food");
		waitForText(food, "乌镇老字号饭庄");
		assertTrue(!shown(food).contains("纳西人家"));
		tapRow((ListView) food.findViewById(R.id.list_view), "楼外楼");
		FoodDetailActivity detail = follow(food, FoodDetailActivity.class);
		waitForText(detail, "￥120/人");
		detail.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone button starts ACTION_CALL with a tel: URI of the shop's number.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:0571-87969023", call.getDataString());
	}

	@Test
	public void bookingARoomNeedsADateAndStaysUnpaid() {
		login("13800000001", "123456");
		HotelListActivity list = open(HotelListActivity.class, "type", "hotel");
		tapRow((ListView) list.findViewById(R.id.list_view), "西湖湖畔酒店");
		HotelDetailActivity detail = follow(list, HotelDetailActivity.class);
		ListView rooms = (ListView) detail.findViewById(R.id.product_list);
		tapRow(rooms, "湖景大床房");
		// Without a chosen date the room tap only toasts and starts nothing, so the next started
		// activity is null.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.date_box).performClick();
		// The date screen is started for a result; the test builds it from that request, confirms
		// with sub, and feeds the result back to the detail screen by hand.
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		SelectDateActivity dates = Robolectric.buildActivity(SelectDateActivity.class, request).setup().get();
		dates.findViewById(R.id.sub).performClick();
		shadowOf(detail).receiveResult(request, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
		assertTrue(shown(detail), shown(detail).contains("共1天"));

		tapRow(rooms, "湖景大床房");
		HotelPayActivity pay = follow(detail, HotelPayActivity.class);
		assertTrue(shown(pay), shown(pay).contains("1天") && shown(pay).contains("￥259.00"));
		pay.findViewById(R.id.pay).performClick();
		waitFor(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
		// The broadcast reaches the pay screen before the question is shown; with billing unpaid
		// it ends in the failure toast.
		pay.sendBroadcast(new Intent("7")); // WeChat reports back before the question is asked
		waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The toast record is cleared so the next wait needs a new failure toast from the
		// question, not the one just shown.
		ShadowToast.reset();
		payQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment leaves the pay screen open.
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void buyingAProductStaysUnpaid() {
		login("13800000001", "123456");
		FarmListActivity list = open(FarmListActivity.class, "type", "farm");
		tapRow((ListView) list.findViewById(R.id.list_view), "龙坞茶园农庄");
		FarmDetailActivity detail = follow(list, FarmDetailActivity.class);
		tapRow((ListView) detail.findViewById(R.id.product_list), "采茶体验");
		PayActivity pay = follow(detail, PayActivity.class);
		pay.findViewById(R.id.plus).performClick();
		assertTrue(shown(pay), shown(pay).contains("￥136.00"));
		pay.findViewById(R.id.pay).performClick();
		waitFor(() -> "正在调起支付".equals(ShadowToast.getTextOfLatestToast()));
		// While billing is unpaid either answer fails: the negative one here, the positive one in
		// the room test.
		payQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!pay.isFinishing());
	}

	/** Only here is the billing stand-in set to paid: WeChat then reports the payment (broadcast "7"). */
	@Test
	public void buyingAnActivityWhenWeChatPaysShowsTheCheckCode() throws Exception {
		login("13800000002", "123456");
		ActivityWebActivity web = open(ActivityWebActivity.class, "id", "2");
		waitForText(web, "西溪湿地摇橹船");
		web.findViewById(R.id.buy).performClick();
		ActivityPayActivity pay = follow(web, ActivityPayActivity.class);
		assertTrue(shown(pay), shown(pay).contains("￥88.00"));
		WXAPIFactory.testPaid = true;
		backendPaid(true);
		try {
			pay.findViewById(R.id.pay).performClick();
			waitFor(() -> "正在调起支付".equals(ShadowToast.getTextOfLatestToast()));
			payQuestion();
			// Two more seconds of looper time pass before the success screen is followed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			PaySuccessActivity success = follow(pay, PaySuccessActivity.class);
			// (?s) lets .* span lines; the check code must be exactly six digits after 验证码：.
			assertTrue(shown(success), shown(success).matches("(?s).*验证码：\\d{6}.*"));
		} finally {
			WXAPIFactory.testPaid = false;
			backendPaid(false);
		}
	}

	@Test
	public void myOrdersListsDetailsAndPayingAnUnpaidOne() {
		MyOrderActivity orders = myOrders("13800000001");

		// list_view2 is the list shown without a tab tap; tapping a row opens the unused-order
		// detail, while the other tabs go through orderList.
		ListView paid = (ListView) orders.findViewById(R.id.list_view2);
		tapRow(paid, "西湖醋鱼双人套餐");
		OrderDetailUnusedActivity unused = follow(orders, OrderDetailUnusedActivity.class);
		waitForText(unused, "583920");
		assertTrue(shown(unused), shown(unused).contains("有效期至：2024-08-02") && shown(unused).contains("楼外楼"));

		ListView unpaid = orderList(orders, R.id.no_pay, OrderNoPayFragment.class);
		// Unpaid rows are found by order number.
		tapRow(unpaid, "20240501100001");
		OrderDetailNoPayActivity detail = follow(orders, OrderDetailNoPayActivity.class);
		waitForText(detail, "西湖湖畔酒店");
		assertTrue(shown(detail), shown(detail).contains("￥398.00"));
		detail.findViewById(R.id.pay).performClick();
		waitFor(() -> "正在调起支付".equals(ShadowToast.getTextOfLatestToast()));
		payQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Deletes the list's first order (first), then scrolls to the end: the next page starts after the nine left. */
	private static void deleteFirstThenLoadMore(ListView list, String first) {
		waitFor(() -> texts(list).contains(first));
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // the delete button under the swiped row
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除该订单吗？", String.valueOf(shadowOf(confirm).getMessage()));
		// Deletion needs the confirm dialog's positive button; the row leaves the list only after
		// the success toast.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除订单成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !texts(list).contains(first));
		// With the inserted rows each tab holds one order more than a page: 11 in all, 10 on the
		// first page; after one deletion 9 are shown of 10, so the next page brings exactly 1 and
		// the count becomes shown + 1.
		int shown = list.getCount();
		list.setSelection(shown - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection moves without a fling, so the idle state is reported directly to the list's
		// scroll listener, which loads the next page at the end.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == shown + 1);
	}

	@Test
	public void deletingAnUnpaidAndAUsedOrder() throws Exception {
		// i 10–19 inserts ten unpaid orders and i 20–30 eleven used ones; ids and start times both
		// embed i, so 旧订单30 has the latest start time.
		for (int i = 10; i < 31; i++) // one more than a page of each: ten unpaid orders besides 竹林烧烤套餐, eleven used ones
			RegisterTest.update("INSERT INTO store_order (order_id, user_id, shoptype, item_id, shop_id, product_id, productname, price,"
					+ " productcount, totalfee, state, starttime) VALUES ('202404" + i + "000000', 2, '4', 2, '302', '11', '旧订单" + i
					+ "', 12800, 1, 12800, '" + (i < 20 ? "unpaid" : "used") + "', '2024-04-" + i + " 10:00:00')");
		try {
			MyOrderActivity orders = myOrders("13800000002");
			deleteFirstThenLoadMore(orderList(orders, R.id.no_pay, OrderNoPayFragment.class), "竹林烧烤套餐");
			deleteFirstThenLoadMore(orderList(orders, R.id.used, OrderUsedFragment.class), "旧订单30");
		} finally {
			// The pattern's two single-character wildcards match ids shaped like the ones inserted
			// above, removing them even if the test fails.
			RegisterTest.update("DELETE FROM store_order WHERE order_id LIKE '202404__000000'");
		}
	}

	@Test
	public void commentingOnAShop() {
		login("13800000003", "123456");
		HotelListActivity list = open(HotelListActivity.class, "type", "hotel");
		tapRow((ListView) list.findViewById(R.id.list_view), "西湖湖畔酒店");
		HotelDetailActivity detail = follow(list, HotelDetailActivity.class);
		waitForText(detail, "条评论)");
		detail.findViewById(R.id.to_comment_list).performClick();
		Intent toList = shadowOf(detail).getNextStartedActivity();
		// The comment list is built from the intent the detail screen started, and the controller
		// is kept so a pause and resume refresh it after writing.
		ActivityController<StoreCommentListActivity> ctl = Robolectric.buildActivity(StoreCommentListActivity.class, toList).setup();
		StoreCommentListActivity comments = ctl.get();
		waitForText(comments, "停车位有点紧张。");

		comments.findViewById(R.id.say_something).performClick();
		StoreWriteCommentActivity write = follow(comments, StoreWriteCommentActivity.class);
		write.findViewById(R.id.save).performClick();
		// Saving an empty comment only toasts, and the write screen stays open.
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.content)).setText("湖景房看日出很棒");
		write.findViewById(R.id.save).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A saved comment finishes the write screen.
		assertTrue(write.isFinishing());
		ctl.pause().resume();
		waitForText(comments, "湖景房看日出很棒");

		// from a farm's own screen, which shows the new count on return
		FarmListActivity farms = open(FarmListActivity.class, "type", "farm");
		tapRow((ListView) farms.findViewById(R.id.list_view), "龙坞茶园农庄");
		ActivityController<FarmDetailActivity> farm = Robolectric.buildActivity(FarmDetailActivity.class,
				shadowOf(farms).getNextStartedActivity()).setup();
		// The farm shows one comment here; after the new one and a pause and resume the count must
		// read two.
		waitForText(farm.get(), "(1条评论)");
		farm.get().findViewById(R.id.do_comment).performClick();
		StoreWriteCommentActivity tea = follow(farm.get(), StoreWriteCommentActivity.class);
		((EditText) tea.findViewById(R.id.content)).setText("茶很香");
		tea.findViewById(R.id.save).performClick();
		waitFor(() -> tea.isFinishing());
		farm.pause().resume();
		waitForText(farm.get(), "(2条评论)");
	}

	@Test
	public void collectingAShop() {
		login("13800000001", "123456");
		FarmListActivity list = open(FarmListActivity.class, "type", "farm");
		tapRow((ListView) list.findViewById(R.id.list_view), "梅家坞农家乐");
		FarmDetailActivity detail = follow(list, FarmDetailActivity.class);
		waitForText(detail, "竹林烧烤套餐");
		ImageView collect = (ImageView) detail.findViewById(R.id.collect);
		// The icon's drawable resource shows the state: off at first, on after the first tap with
		// the shop's id added to the collected-farm set, off again after the second.
		assertEquals(R.drawable.store_collect_off, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.store_collect_on);
		assertTrue(MyApplication.getInstance().getCollectFarm().contains("2"));
		collect.performClick();
		waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.store_collect_off);
	}
}
