/*
 * Drives the app's launch through its screens against a SchoolApiServer that runs in this process,
 * with a fresh server started before each test and stopped after it. Depending on what is saved,
 * the splash leads either to the station picker or to the tab screen. The tests check what the
 * launch leaves behind in GlobalDatasYxt: the saved station, the saved user and the static login
 * flag. The last test runs the picker with the server down to show that a failed request saves no
 * station.
 */
package cn.com.ixvozo.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTStationActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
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
public class StartTest {

	private SchoolApiServer server;
	/**
	 * The Robolectric application, through which GlobalDatasYxt reads and writes the saved station
	 * and user.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		GlobalDatasYxt.setLogin(false); // a static flag: a new process starts logged out
		server = new SchoolApiServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Saves the station the splash looks for. Its code 330100 is the same one the picker test
	 * expects after tapping the first row, so both launch paths end with the same saved station.
	 */
	private static void saveStation() {
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(RuntimeEnvironment.getApplication(), station);
	}

	@Test
	public void withoutStationTheSplashOpensThePickerAndPickingOpensTheTabs() throws Exception {
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		// The splash moves on by itself after a delay, so this waits up to 10 s for the intent it
		// starts instead of reading it at once.
		Intent next = Screens.awaitStarted(10000);
		assertEquals(YXTStationActivity.class.getName(), next.getComponent().getClassName());

		YXTStationActivity picker = Robolectric.buildActivity(YXTStationActivity.class, next).setup().get();
		assertNotNull(Screens.awaitText(picker, "杭州市", 10000));
		ListView list = (ListView) picker.findViewById(R.id.station_list);
		// Tapping row 0 picks the first station the server lists, which must be the one with code
		// 330100 checked below.
		list.performItemClick(list.getChildAt(0), 0, 0);

		assertEquals("330100", GlobalDatasYxt.getStation(context).getStationCode());
		assertEquals(YXTTabActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
	}

	@Test
	public void withStationTheSplashOpensTheTabsAndTheHomeTabShowsTheNews() throws Exception {
		saveStation();
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		Intent next = Screens.awaitStarted(10000);
		assertEquals(YXTTabActivity.class.getName(), next.getComponent().getClassName());

		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class, next).setup().get();
		// The view showing this tab label is clicked once it appears. The news title can only be
		// found after the tab has loaded its list from the server.
		Screens.awaitText(tabs, "校园新闻", 10000).performClick();
		assertNotNull(Screens.awaitText(tabs, "家长开放日活动通知", 10000));
	}

	@Test
	public void silentLoginKeepsTheSavedPasswordAndAlarmFlag() throws Exception {
		saveStation();
		YxtUser saved = new YxtUser();
		saved.setMobile("13800000002");
		saved.setPassword("123456");
		saved.setOpenalarm(true);
		GlobalDatasYxt.setUser(context, saved);

		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		Screens.awaitStarted(10000);
		// The splash starts the next screen before the silent login's answer is handled, so the
		// main looper runs another second before the user is read back.
		Screens.run(1000);

		YxtUser user = GlobalDatasYxt.getUser(context);
		// The name comes only from the server's answer, while the password and alarm flag come
		// from the user saved above, so the login merges the answer into the saved user rather
		// than replacing it.
		assertEquals("李家长", user.getName());
		assertEquals("123456", user.getPassword());
		assertTrue(user.isOpenalarm());
		assertTrue(GlobalDatasYxt.isLogin());
	}

	@Test
	public void thePickerSavesNothingWhenTheServerFails() throws Exception {
		// With the server down, the picker's station request fails.
		server.stop();
		YXTStationActivity picker = Robolectric.buildActivity(YXTStationActivity.class).setup().get();
		Screens.run(3000);

		assertEquals("出错了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) picker.findViewById(R.id.station_list)).getCount());
		assertNull(GlobalDatasYxt.getStation(context));
		// Started again so that the @After stop has a running server to stop.
		server.start();
	}
}
