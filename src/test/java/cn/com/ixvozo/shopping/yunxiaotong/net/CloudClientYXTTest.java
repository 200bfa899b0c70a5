/*
 * Tests how CloudClientYXT.doHttpRequest sends a login request and which JSONResultHandler
 * callback it reaches, using the stub SchoolApiServer or a one-off local HttpServer. The four
 * cases are a success reply, an error reply, a reply whose Status is 2, and no active network.
 * Result stores the string each callback gets, and await keeps idling the Robolectric main looper
 * until one callback has run or the deadline passes. The stub server starts once before all tests
 * and stops after the last one.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudClientYXTTest {

	/**
	 * Shared by every test in the class: started in startServer and stopped in stopServer, so no
	 * single test may stop it.
	 */
	private static SchoolApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SchoolApiServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Records which handler the request reached. */
	static class Result extends JSONResultHandler {
		/**
		 * Stays null until onSuccess runs; await and the assertions treat null as "this handler
		 * was not reached".
		 */
		String success;
		String error;

		@Override
		public void onSuccess(String msg) {
			success = msg;
		}

		@Override
		public void onError(String msg) {
			error = msg;
		}

		/** Runs the main looper, where Volley delivers, until a handler is called or the time is up. */
		Result await(long millis) throws InterruptedException {
			// Wall-clock deadline: with 10000 the loop stops after about 10 s even if neither
			// handler ran, leaving both fields null.
			long end = System.currentTimeMillis() + millis;
			while (success == null && error == null && System.currentTimeMillis() < end) {
				// Runs the tasks queued on the paused main looper so far; without this, posted
				// callbacks would never run and the loop would just wait out the deadline.
				shadowOf(Looper.getMainLooper()).idle();
				// Gives the network thread time to receive the reply before the next idle.
				Thread.sleep(10);
			}
			return this;
		}
	}

	private static String login(String password) {
		// Only the password differs between tests; the returned string is the request body handed
		// to doHttpRequest.
		return NetImplYxt.getInstance().getPostStrWithLoginYxtV2(1, "13800000002", password, "Android", "1.0");
	}

	@Test
	public void loginWithRightPasswordReachesOnSuccessWithTheUser() throws Exception {
		Result result = new Result();
		CloudClientYXT.doHttpRequest(RuntimeEnvironment.getApplication(), ConstantYXT.LOGIN_URL, login("123456"), null, result);

		// success holds the raw JSON passed to onSuccess, parsed here into a YxtUser.
		YxtUser user = JSON.parseObject(result.await(10000).success, YxtUser.class);
		assertEquals("13800000002", user.getMobile());
		assertEquals("Parent", user.getFlag());
		assertNull(result.error);
	}

	@Test
	public void loginWithWrongPasswordReachesOnErrorWithTheServersMessage() throws Exception {
		Result result = new Result();
		CloudClientYXT.doHttpRequest(RuntimeEnvironment.getApplication(), ConstantYXT.LOGIN_URL, login("654321"), null, result);

		// The message the stub server returns for a wrong password must reach onError unchanged.
		assertEquals("账号或密码错误", result.await(10000).error);
		assertNull(result.success);
	}

	@Test
	public void statusOtherThanZeroOrOneCallsNeitherHandler() throws Exception {
		final CountDownLatch answered = new CountDownLatch(1);
		// Port 0 lets the OS choose a free port, which is read back through getAddress().getPort()
		// when the URL is built.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			// Every path on this server answers with Status 2 and a message; the assertions below
			// expect neither callback to run.
			byte[] body = "{\"Status\":2,\"Message\":\"busy\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// Counted down only after the body is written and the exchange closed, so the test
			// knows the reply was sent.
			answered.countDown();
		});
		other.start();
		try {
			Result result = new Result();
			CloudClientYXT.doHttpRequest(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + other.getAddress().getPort() + "/API/AppLoginV5.aspx", login("123456"), null, result);
			answered.await(10, TimeUnit.SECONDS);
			// The latch shows only that the server answered, so the looper is pumped for another
			// second to give any callback a chance to run before its absence is asserted.
			result.await(1000);
			assertNull(result.success);
			assertNull(result.error);
		} finally {
			// In finally so the port is released even when an assertion fails; 0 means stop
			// without waiting.
			other.stop(0);
		}
	}

	@Test
	public void withoutNetworkOnlyAToastShows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network info, the connectivity check sees no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Result result = new Result();
		CloudClientYXT.doHttpRequest(context, ConstantYXT.LOGIN_URL, login("123456"), null, result);

		// A short pump so that any toast or callback posted to the main looper has run before the
		// checks.
		result.await(500);
		assertEquals("无法连接到网络，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(result.success);
		assertNull(result.error);
	}
}
