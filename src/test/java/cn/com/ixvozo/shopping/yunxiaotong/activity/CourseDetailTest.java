/*
 * Checks the course detail screen against a SchoolApiServer, starting from the splash before each
 * test so the OSS token it fetches is in place. A user with no saved login sees the price and
 * schedule and is sent to the login screen from both the cart and buy buttons. A logged-in student
 * adds a course to the cart twice and gets a different answer the second time, is sent to payment
 * with the price, and enrols in a free course without paying.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

	private SchoolApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// Clears the saved user before the splash runs, so it starts as a first-time user;
		// stopServer clears it again so no login carries over into later tests.
		GlobalDatasYxt.clearUser(RuntimeEnvironment.getApplication()); // a new user
		// From the start: the splash fetches the OSS token.
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		// The started intent is not used; the wait only holds the test until the splash has moved
		// on.
		Screens.awaitStarted(10000);
	}

	@After
	public void stopServer() {
		GlobalDatasYxt.clearUser(RuntimeEnvironment.getApplication());
		server.stop();
	}

	private static YXTCourseDetailActivity open(int courseId) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXTCourseDetailActivity.class);
		intent.putExtra("courseId", courseId);
		YXTCourseDetailActivity detail = Robolectric.buildActivity(YXTCourseDetailActivity.class, intent).setup().get();
		// The lesson-count text shows the detail has loaded; open is used only for course 1, which
		// has three lessons.
		assertNotNull(Screens.awaitText(detail, "共3节", 10000));
		return detail;
	}

	@Test
	public void aNewUserSeesTheScheduleAndIsSentToLoginToBuyOrAddToCart() throws Exception {
		YXTCourseDetailActivity detail = open(1);
		assertNotNull(Screens.awaitText(detail, "¥240.0", 100));
		assertNotNull(Screens.awaitText(detail, "2024-11-05至2024-11-19", 100));

		// Without a login, both buttons start the login screen while the detail stays open, so the
		// second click can follow.
		detail.findViewById(R.id.course_cart_button).performClick();
		assertEquals(YXTLoginActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
		detail.findViewById(R.id.course_detail_button).performClick();
		assertEquals(YXTLoginActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
	}

	@Test
	public void aStudentAddsToCartOnceBuysThroughPaymentAndTakesAFreeCourse() throws Exception {
		YxtUser student = new YxtUser();
		student.setUserid("b16c8e75-0003-4000-8000-000000000003");
		student.setFlag("Student");
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), student);
		GlobalDatasYxt.setLogin(true);

		YXTCourseDetailActivity detail = open(1);
		detail.findViewById(R.id.course_cart_button).performClick();
		// Gives the cart call time to answer before the toast is read.
		Screens.run(1500);
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.course_cart_button).performClick();
		Screens.run(1500);
		// A second add of the same course gets the already-in-cart toast instead of being added
		// again.
		assertEquals("该课程已在购物车中", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.course_detail_button).performClick();
		Intent pay = Screens.awaitStarted(1000);
		assertEquals(YXTPaymentActivity.class.getName(), pay.getComponent().getClassName());
		// The price reaches the payment screen as a string extra matching the shown price without
		// the currency sign.
		assertEquals("240.0", pay.getStringExtra("price"));

		// Built by hand because open expects three lessons and course 5 has two.
		YXTCourseDetailActivity free = Robolectric.buildActivity(YXTCourseDetailActivity.class,
				new Intent().putExtra("courseId", 5)).setup().get();
		assertNotNull(Screens.awaitText(free, "共2节", 10000));
		free.findViewById(R.id.course_detail_button).performClick();
		Screens.run(1500);
		// A free course enrols directly and shows a success toast instead of starting payment.
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
	}
}
