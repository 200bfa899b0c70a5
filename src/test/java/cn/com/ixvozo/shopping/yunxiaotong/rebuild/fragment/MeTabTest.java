/*
 * Robolectric tests that drive the tab screen's me tab against a SchoolApiServer, which is started
 * fresh before each test and stopped after it. Each test starts with no stored user, the static
 * login flag off and a fixed station stored. It then calls meTab, which can store the parent as
 * logged in, runs the splash screen, builds the tab activity from the intent the splash started,
 * and taps the me tab. The tests check the texts shown and the screens started. The avatar test
 * also asks the server for the uploaded head logo and checks its pixels. Activities must be built
 * only after the server and the stored user are in place.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSettingActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTVedioListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTCropActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** The me tab of the tab screen: the parent's page, its settings entry, the avatar, my courses, and the login it needs. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Id of the logged-in parent. meTab stores it as the user id, and the course signup and
	 * headLogo queries send it to the server.
	 */
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";

	private SchoolApiServer server;
	/**
	 * Robolectric's application context, which GlobalDatasYxt uses to store and clear the user and
	 * station.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// A new server for each test, so nothing one test stores on it carries into the next;
		// stop() shuts it down.
		server = new SchoolApiServer();
		server.start();
		// Both the stored user and the static login flag are reset, or a login from an earlier
		// test in the same JVM would still hold when meTab(false) runs.
		GlobalDatasYxt.clearUser(context);
		GlobalDatasYxt.setLogin(false); // a static flag
		// The station is stored before any activity is built, so every screen the tests start
		// finds one already set.
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(context, station);
	}

	@After
	public void stop() {
		// The stored user is cleared before the server stops. The login flag is left for start()
		// to reset.
		GlobalDatasYxt.clearUser(context);
		server.stop();
	}

	@Test
	public void aParentSeesNameClassesMenuAndChildrenAndTheSettingsEntryOpensSettings() throws Exception {
		// The first wait is long, 10 s, because it covers the splash, the tab screen and the page
		// load; the later texts then get only 100 ms.
		YXTTabActivity tabs = meTab(true);
		assertNotNull(Screens.awaitText(tabs, "李小红", 10000));
		for (String text : new String[] {"三年级一班,五年级二班", "绑定", "班级圈", "在线缴费", "扫码接送", "李小明", "五年级二班"}) {
			// The expected text doubles as the failure message, so a failed assertion names the
			// text that never appeared.
			assertNotNull(text, Screens.awaitText(tabs, text, 100));
		}

		tabs.findViewById(R.id.set).performClick();
		assertEquals(YXTSettingActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
	}

	@Test
	public void aLoggedOutUserTappingMeGetsTheLoginAndStaysOnHome() throws Exception {
		YXTTabActivity tabs = meTab(false);
		// Without a login, tapping me must start the login screen. The home tab stays selected,
		// and the settings button, which belongs to the me page, is never shown.
		assertEquals(YXTLoginActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
		assertTrue(tabs.findViewById(R.id.tab_home).isSelected());
		assertNull(tabs.findViewById(R.id.set));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAlbumPictureIsCroppedToTheCentredSquareAndUploadedAsTheHeadLogo() throws Exception {
		// External storage is marked mounted so the cache directory used for the album file below
		// is available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.startNativeGraphics();
		YXTTabActivity tabs = meTab(true);
		assertNotNull(Screens.awaitText(tabs, "李家长", 10000));
		// 1000 x 800, its left 100 px red: the centred square leaves the red out.
		Bitmap picture = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(picture).drawRect(0, 0, 100, 800, red);
		// A JPEG at quality 95 in the external cache, which the album result below hands back as a
		// file Uri.
		File file = new File(context.getExternalCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}

		tabs.findViewById(R.id.mine_user_avatar).performClick();
		// Tapping the avatar opens a dialog whose album button starts the picker for a result. The
		// shadow then delivers the file as that result.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.photo_album).performClick();
		ShadowActivity shadow = shadowOf(tabs);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(YXTCropActivity.class.getName(), crop.getComponent().getClassName());
		// The crop intent is built into a real YXTCropActivity, which must finish with RESULT_OK
		// during setup. Its result intent is then fed back to the tab screen as the crop result.
		YXTCropActivity cropper = Robolectric.buildActivity(YXTCropActivity.class, crop).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		String[] logo = new String[1];
		long end = System.currentTimeMillis() + 10000;
		// The server is polled for up to 10 s, running the main looper 200 ms between queries,
		// until the user's Headlogo starts with "head10002_".
		while ((logo[0] == null || !logo[0].startsWith("head10002_")) && System.currentTimeMillis() < end) {
			Screens.run(200);
			logo[0] = headLogo();
		}
		BufferedImage uploaded = ImageIO.read(new URL(ConstantYXT.REMOTE_HEADLOGO_URL + logo[0]));
		assertEquals(512, uploaded.getWidth());
		assertEquals(512, uploaded.getHeight());
		// The centred square of the 1000x800 picture spans x 100 to 899, scaled to 512. Pixel x=2
		// therefore comes from source x of about 103, which is blue, so its blue byte must exceed
		// 200; had the red strip been kept it would be near 0. The colour is printed in hex on
		// failure.
		assertTrue(Integer.toHexString(uploaded.getRGB(2, 256)), (uploaded.getRGB(2, 256) & 0xFF) > 200);
	}

	@Test
	public void myCoursesListsAFreeCourseSignedUpForAndOpensIt() throws Exception {
		// The course signup for course 5 happens on the server before the tab opens, so my courses
		// has exactly this entry to list.
		Screens.api(ConstantYXT.AddFreeCourse, NetImplYxt.getInstance().getCourseDetail(PARENT, 5));
		YXTTabActivity tabs = meTab(true);
		assertNotNull(Screens.awaitText(tabs, "李家长", 10000));
		tabs.findViewById(R.id.mine_my_course).performClick();
		Intent next = Screens.awaitStarted(1000);
		YXTVedioListActivity courses = Robolectric.buildActivity(YXTVedioListActivity.class, next).setup().get();

		assertNotNull(Screens.awaitText(courses, "英语绘本共读", 10000));
		ListView list = (ListView) courses.findViewById(R.id.my_course_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = Screens.awaitStarted(1000);
		assertEquals(YXTCourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen must get the same course id, 5, that was signed up for above.
		assertEquals(5, detail.getIntExtra("courseId", 0));
	}

	/** The tab screen, reached from the splash, with the me tab tapped; logged in as the parent or not. */
	private YXTTabActivity meTab(boolean parent) throws Exception {
		// The user and the login flag have to be stored before the splash runs, because the me
		// tab's behaviour depends on them.
		if (parent) {
			YxtUser user = new YxtUser();
			user.setUserid(PARENT);
			user.setMobile("13800000002");
			user.setPassword("123456");
			GlobalDatasYxt.setUser(context, user);
			GlobalDatasYxt.setLogin(true);
		}
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		// The intent the splash started, waited for up to 10 s, becomes the tab activity, so the
		// tab screen gets whatever extras the splash passes.
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(10000)).setup().get();
		tabs.findViewById(R.id.tab_me).performClick();
		return tabs;
	}

	private String headLogo() throws Exception {
		String info = Screens.api(ConstantYXT.GET_USERINFO, NetImplYxt.getInstance().getPostStrWithGetUser(PARENT));
		// Reads Headlogo from the user-info JSON the server returns; fastjson gives null when the
		// key is absent, which keeps the polling loop going.
		return JSON.parseObject(info).getString("Headlogo");
	}
}
