/*
 * Drives the shop behind the me tab under Robolectric against a local SchoolApiServer, as a parent
 * logged in with a stored city station. Most tests reach a screen through the splash and tab
 * screens by way of meTab and fromMeTab, then build each next screen from the intent that the
 * click recorded. They check the screen and also the server, through Screens.api calls. Payment
 * goes only as far as this setup allows: Alipay ends in a failure toast, WeChat only sets
 * ConstantYXT.APP_ID, and a WeChat result is handed back through the SDK's MMessageActV2. close
 * checks that a finished screen left no "wxPay.action" receiver registered.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.wxapi.WXPayEntryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.playerdemo.VODActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.shoppingcart.YXTShoppingCartActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The me tab's shop: cart, course payment, orders, the WeChat pay result, evaluation, on-demand records and fees. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The parent's user ID is stored as the logged-in user and also passed to the order and cart
	 * list API calls.
	 */
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";

	private SchoolApiServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// Clearing first means a user left behind by another test cannot mix with the user stored
		// below.
		GlobalDatasYxt.clearUser(context);
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(context, station);
		YxtUser user = new YxtUser();
		user.setUserid(PARENT);
		user.setMobile("13800000002");
		user.setPassword("123456");
		user.setName("李家长");
		user.setFlag("Parent");
		GlobalDatasYxt.setUser(context, user);
		GlobalDatasYxt.setLogin(true);
		// Tests later assert that APP_ID has changed to the ID that the stub's WeChat order
		// returns. That change is how they tell the WeChat branch ran.
		ConstantYXT.APP_ID = "YOUR_WECHAT_APP_ID"; // until a WeChat order names it
	}

	@After
	public void stop() {
		// Login is reset along with the user, because both are stored beyond the test.
		GlobalDatasYxt.clearUser(context);
		GlobalDatasYxt.setLogin(false);
		server.stop();
	}

	@Test
	public void theCartTotalsTheTickedCoursesWithTheCountDiscountAndChecksThemOutIntoAnUnpaidOrder() throws Exception {
		ActivityController<? extends Activity> cartScreen = fromMeTab(R.id.mine_shopping_cart);
		YXTShoppingCartActivity cart = (YXTShoppingCartActivity) cartScreen.get();
		assertNotNull(Screens.awaitText(cart, "自然拼读", 10000));
		assertNotNull(Screens.awaitText(cart, "满2门课程享9折，满3门课程享8折", 5000));
		cart.findViewById(R.id.tv_settlement).performClick();
		// With nothing ticked, settling is refused with a toast.
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());

		ListView goods = (ListView) cart.findViewById(R.id.lv_goods_list);
		goods.getChildAt(0).findViewById(R.id.cb_single_chose).performClick();
		// With one course ticked the total is 240 and the discount is 0, since one course is below
		// the two-course threshold.
		assertNotNull(Screens.awaitText(cart, "¥ 240.0", 100));
		assertNotNull(Screens.awaitText(cart, "¥0.0", 100));
		cart.findViewById(R.id.cb_chose_all).performClick(); // the course off sale stays unticked
		// Select all ticks only the two courses on sale. Their prices, 240 + 320, make 560; ten
		// percent off for two courses gives 504 with a discount of 56, and the settle button
		// counts 2.
		assertNotNull(Screens.awaitText(cart, "¥ 504.0", 100));
		assertNotNull(Screens.awaitText(cart, "¥56.0", 100));
		assertNotNull(Screens.awaitText(cart, "结算（2）", 100));

		cart.findViewById(R.id.tv_settlement).performClick();
		// Settling opens the pay-way dialog, and pick taps its Alipay item. An unpaid order is
		// made and the payment then fails in this environment.
		pick("支付宝支付");
		Screens.run(3000);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The checked-out course has left the cart, while the course that is off sale is still
		// listed.
		assertNull(Screens.awaitText(cart, "自然拼读", 1000));
		assertNotNull(Screens.awaitText(cart, "奥数思维", 100));
		// The new unpaid order carries the discounted total of 504.
		assertTrue(Screens.api(ConstantYXT.GetMyOrderList, NetImplYxt.getInstance().getOrderList(PARENT, 0, 1, 10))
				.contains("\"Amount\":504.00"));

		cart.findViewById(R.id.group_text).performClick(); // edit
		// In edit mode each row shows a delete button. The only row left is the off-sale course,
		// so deleting it empties the server cart to a JSON empty array.
		goods.getChildAt(0).findViewById(R.id.tv_delete_goods).performClick();
		Screens.run(1500);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", Screens.api(ConstantYXT.GET_CART_LIST, NetImplYxt.getInstance().getCartList(PARENT)));
		close(cartScreen);

		YXTOrderListActivity orders = (YXTOrderListActivity) fromMeTab(R.id.mine_course_order).get();
		// row climbs from the course title to the order row that holds a price. The order's second
		// course costs 320, the other part of the 560 above.
		View second = row(Screens.awaitText(orders, "自然拼读", 10000), R.id.order_price); // the order's second course
		assertEquals("¥320.0", ((TextView) second.findViewById(R.id.order_price)).getText().toString());
	}

	@Test
	public void inEditModeDeleteAllThenUntickingOneCourseDeletesTheOthersAndKeepsIt() throws Exception {
		YXTShoppingCartActivity cart = (YXTShoppingCartActivity) fromMeTab(R.id.mine_shopping_cart).get();
		assertNotNull(Screens.awaitText(cart, "自然拼读", 10000));
		cart.findViewById(R.id.group_text).performClick(); // edit
		// In edit mode, delete-all ticks every row.
		cart.findViewById(R.id.cb_delete_all).performClick();
		Screens.run(300);
		ListView goods = (ListView) cart.findViewById(R.id.lv_goods_list);
		// Unticking the first row keeps that course out of the deletion.
		goods.getChildAt(0).findViewById(R.id.cb_single_chose).performClick(); // 阅读与写作 unticked
		cart.findViewById(R.id.tv_delete).performClick();
		Screens.run(1500);

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.awaitText(cart, "自然拼读", 100));
		assertNotNull(Screens.awaitText(cart, "阅读与写作", 100));
		String left = Screens.api(ConstantYXT.GET_CART_LIST, NetImplYxt.getInstance().getCartList(PARENT));
		// Exactly one course is left on the server, and it is the unticked one.
		assertEquals(1, JSON.parseArray(left).size());
		assertTrue(left.contains("阅读与写作"));
	}

	@Test
	public void aCourseBoughtFromItsDetailIsOrderedUnpaidAndWeChatsResultClosesThePayment() throws Exception {
		// Building the splash first fetches the OSS token. awaitStarted only waits for the splash
		// to start its next screen, which is not built.
		Robolectric.buildActivity(YXTLogoActivity.class).setup(); // from the start: the splash fetches the OSS token
		Screens.awaitStarted(10000);
		// courseId is passed as an int extra, and course 3 shows two lessons.
		Intent intent = new Intent(context, YXTCourseDetailActivity.class).putExtra("courseId", 3);
		YXTCourseDetailActivity detail = Robolectric.buildActivity(YXTCourseDetailActivity.class, intent).setup().get();
		assertNotNull(Screens.awaitText(detail, "共2节", 10000));
		detail.findViewById(R.id.course_detail_button).performClick();
		ActivityController<YXTPaymentActivity> paymentScreen = Robolectric.buildActivity(YXTPaymentActivity.class,
				Screens.awaitStarted(1000)).setup();
		YXTPaymentActivity payment = paymentScreen.get();
		assertNotNull(Screens.awaitText(payment, "¥320.0", 100));

		payment.findViewById(R.id.alipay_ly).performClick();
		Screens.run(3000);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		payment.findViewById(R.id.wepay_ly).performClick();
		Screens.run(1500);
		assertEquals("wx00000000000000a1", ConstantYXT.APP_ID);
		String unpaid = Screens.api(ConstantYXT.GetMyOrderList, NetImplYxt.getInstance().getOrderList(PARENT, 0, 1, 10));
		// Both the Alipay try and the WeChat try made an unpaid order, so the list holds three.
		// The payment screen stays open while it waits for WeChat's answer.
		assertEquals(3, JSON.parseArray(unpaid).size()); // the seeded one and the two just made
		assertFalse(payment.isFinishing());

		// WeChat hands back its answer: the user left the payment.
		PayResp resp = new PayResp();
		// The user-cancel code is written into the bundle by toBundle, in the form the entry
		// screen reads back.
		resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// send starts the target class named in args, with this bundle. Robolectric only records
		// that start, so the entry screen is built from the recorded intent.
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = context.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.bundle = bundle;
		MMessageActV2.send(context, args);
		Intent fromWeChat = Screens.awaitStarted(1000);
		assertEquals(WXPayEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
		Screens.run(300);
		// The entry screen handles the cancelled result and finishes. The payment screen finishes
		// as well, so the result reached it too.
		assertTrue(entry.isFinishing());
		assertTrue(payment.isFinishing());
		close(paymentScreen);
	}

	@Test
	public void ordersListUnpaidAndPaidOnesAnUnpaidOneIsPaidAgainOrCancelledAndItsCourseOpens() throws Exception {
		ActivityController<? extends Activity> ordersScreen = fromMeTab(R.id.mine_course_order);
		YXTOrderListActivity orders = (YXTOrderListActivity) ordersScreen.get();
		// The order number identifies the unpaid order, and row climbs to the row that holds its
		// pay button.
		View order = row(Screens.awaitText(orders, "202410120815400002", 10000), R.id.order_button);
		assertNotNull(Screens.awaitText(orders, "¥240.0", 100));
		order.findViewById(R.id.order_button).performClick();
		// The pay button opens a dialog with the same Alipay and WeChat entries as the payment
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.alipay_ly).performClick();
		Screens.run(3000);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.order_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wepay_ly).performClick();
		Screens.run(1500);
		assertEquals("wx00000000000000a1", ConstantYXT.APP_ID);

		order.findViewById(R.id.order_cancel).performClick();
		Screens.run(1500);
		// After cancelling, no unpaid order is left, so the empty view shows and the cancelled row
		// is gone.
		assertEquals("暂无订单", ShadowToast.getTextOfLatestToast()); // the list reloaded after "订单已取消"
		assertEquals(View.VISIBLE, orders.findViewById(R.id.null_order).getVisibility());
		assertNull(Screens.awaitText(orders, "202410120815400002", 100)); // the cancelled order's row is gone

		// After parentIdentity(null) the screen lists the paid order, whose course row opens the
		// course detail.
		orders.parentIdentity(null);
		assertNotNull(Screens.awaitText(orders, "202410080930150001", 5000));
		View course = Screens.awaitText(orders, "趣味数学", 100);
		// Climbs from the course title to the row with id item, which handles the click.
		while (course.getId() != R.id.item) {
			course = (View) course.getParent();
		}
		course.performClick();
		Intent detail = Screens.awaitStarted(1000);
		assertEquals(YXTCourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("courseId", 0));
		close(ordersScreen);
	}

	@Test
	public void aCourseIsRatedWithTextAndWithoutTextTheCodeAsksForIt() throws Exception {
		Intent intent = new Intent(context, YXTEvaluateActivity.class).putExtra("id", "2").putExtra("name", "趣味数学")
				.putExtra("image", "course2.png");
		YXTEvaluateActivity evaluate = Robolectric.buildActivity(YXTEvaluateActivity.class, intent).setup().get();
		// Nothing has been rated or written yet, so the evaluation is refused with a toast.
		evaluate.findViewById(R.id.evaluate_btn).performClick();
		assertEquals("请添加评价", ShadowToast.getTextOfLatestToast());

		((RatingBar) evaluate.findViewById(R.id.rating_bar)).setRating(4);
		((EditText) evaluate.findViewById(R.id.evaluate_content)).setText("老师讲得很清楚");
		evaluate.findViewById(R.id.evaluate_btn).performClick();
		Screens.run(1500);
		// With a rating and text set, the screen finishes once the request has returned.
		assertTrue(evaluate.isFinishing());
	}

	@Test
	public void aRecordOfAPaidCourseOpensItsLessonOnTheReplayPlayer() throws Exception {
		YXTRecordActivity records = (YXTRecordActivity) fromMeTab(R.id.mine_my_video).get();
		assertNotNull(Screens.awaitText(records, "趣味数学", 10000));
		// The lesson title sits inside a clickable row, so its parent is clicked.
		TextView lesson = Screens.awaitText(records, "图形的拼与拆", 100); // the record's second lesson
		((View) lesson.getParent()).performClick();
		// The test environment is not on Wi-Fi, so a confirmation dialog comes before playback,
		// and its positive button goes on.
		AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog(); // not on Wi-Fi: asked first
		assertTrue(shadowOf(mobile).getMessage().toString().startsWith("您当前处于"));
		mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent play = Screens.awaitStarted(1000);
		// The replay player receives the lesson's number and domain as string extras.
		assertEquals("24101601", play.getStringExtra("number"));
		assertEquals("vod.school-app.example", play.getStringExtra("domain"));

		VODActivity vod = Robolectric.buildActivity(VODActivity.class, play).setup().get();
		// Once the replay has opened, the player shows its position against its length.
		assertNotNull(Screens.awaitText(vod, "00:01/01:00", 5000));
	}

	@Test
	public void aParentsUnpaidFeesArePaidThroughAPayWayAndPaidOnesAreListedAsRecords() throws Exception {
		YXTTabActivity tabs = meTab();
		((View) Screens.awaitText(tabs, "在线缴费", 10000).getParent()).performClick();
		ActivityController<YXTCostProjectActivity> feesScreen = Robolectric.buildActivity(YXTCostProjectActivity.class,
				Screens.awaitStarted(1000)).setup();
		YXTCostProjectActivity fees = feesScreen.get();
		assertNotNull(Screens.awaitText(fees, "秋季学期午餐费", 10000));
		assertNotNull(Screens.awaitText(fees, "1200.00", 100));
		// Only unpaid fees are listed, so the fee that is already paid is absent.
		assertNull(Screens.awaitText(fees, "学生平安保险", 100)); // paid already

		ListView list = (ListView) fees.findViewById(R.id.lv_cost_project);
		// The second row's fee offers one pay way, and the first row's fee offers two.
		list.getChildAt(1).findViewById(R.id.tv_pay).performClick(); // 校服费: no WeChat pay
		assertEquals(1, dialogItems().getCount());
		// The dialog is dismissed so that dialogItems finds the next dialog as the latest one.
		ShadowDialog.getLatestDialog().dismiss();
		list.getChildAt(0).findViewById(R.id.tv_pay).performClick();
		assertEquals(2, dialogItems().getCount());
		pick("支付宝支付");
		Screens.run(3000);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// Once the failed payment is over, the pay button is enabled again.
		assertTrue(list.getChildAt(0).findViewById(R.id.tv_pay).isEnabled()); // the payment is over: it can be tried again
		list.getChildAt(0).findViewById(R.id.tv_pay).performClick();
		pick("微信支付");
		Screens.run(1500);
		assertEquals("wx00000000000000a1", ConstantYXT.APP_ID);

		fees.findViewById(R.id.btn_right).performClick();
		YXTPaidRecordActivity paid = Robolectric.buildActivity(YXTPaidRecordActivity.class, Screens.awaitStarted(1000))
				.setup().get();
		assertNotNull(Screens.awaitText(paid, "学生平安保险", 10000));
		assertNotNull(Screens.awaitText(paid, "80.00", 100));
		// The paid records list only the paid fee, because the lunch fee's order is still unpaid.
		assertNull(Screens.awaitText(paid, "秋季学期午餐费", 100)); // its order is unpaid
		close(feesScreen);
	}

	private YXTTabActivity meTab() throws Exception {
		// The splash is built first, as on a real start. Its start of the tab screen is awaited
		// for up to ten seconds, and the tab screen is built from that intent.
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(10000)).setup().get();
		tabs.findViewById(R.id.tab_me).performClick();
		return tabs;
	}

	/** The screen that the me tab's entry opens. */
	private ActivityController<? extends Activity> fromMeTab(int entry) throws Exception {
		YXTTabActivity tabs = meTab();
		// Waiting for the parent's name makes sure the me tab has loaded the user before the entry
		// is clicked.
		Screens.awaitText(tabs, "李家长", 10000);
		tabs.findViewById(entry).performClick();
		Intent next = Screens.awaitStarted(1000);
		// The screen class is read from the started intent, so one helper serves every entry on
		// the me tab.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup();
	}

	/** Closes the screen; it leaves no receiver of the WeChat pay result behind. */
	private static void close(ActivityController<? extends Activity> screen) {
		// The whole lifecycle down to destroy runs first. A "wxPay.action" receiver still held by
		// this activity then fails the test.
		screen.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(screen.get(), "wxPay.action");
	}

	/** The list row showing this view, found by a view it holds. */
	private static View row(View view, int holds) {
		// Climbs parent by parent until the view contains a view with the given id.
		while (view.findViewById(holds) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static ListView dialogItems() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The list is searched for in the dialog's whole window, starting from its decor view.
		return find(dialog.getWindow().getDecorView());
	}

	/**
	 * The search is depth-first in child order, returns the first ListView it finds, and returns
	 * null if there is none.
	 */
	private static ListView find(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the item of the pay-way list. */
	private static void pick(String title) {
		ListView items = dialogItems();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are compared as strings, so the adapter's items are the titles themselves.
			// Each match is tapped through performItemClick, with no row view passed.
			if (title.equals(items.getItemAtPosition(i))) {
				items.performItemClick(null, i, i);
			}
		}
	}
}
