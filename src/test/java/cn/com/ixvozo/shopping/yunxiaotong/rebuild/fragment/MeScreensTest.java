/*
 * Drives the me tab, and the screens it opens for each user role, against a local stub API server.
 * Two Robolectric shadows replace the geocoder and the camera. Each test logs in through meTab,
 * which stores a user, runs the splash, builds the tab screen from the intent the splash starts
 * and switches to the me tab. Tests then tap entries and either check the started intent or build
 * that screen and poll until its content appears. reportPosition feeds a GPS fix whose address
 * comes from the geocoder shadow's static field. Setup resets the user, login flag and station and
 * enables location; teardown clears the user and stops the server.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTAttendanceActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFriendCircleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNoticeHistoryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTBrakeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCalendarActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFileDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFileInfoListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPerformanceActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSentVoteDirectoryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShuttleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTCropActivity;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTBindActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The me tab's screens for each role: menus, pick-up card, documents, gate pass, performance and attendance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeScreensTest.DeviceGeocoder.class, MeScreensTest.DeviceCamera.class})
public class MeScreensTest {

	// Ids of the users the tests log in as and of the schools expected in intent extras.
	private static final String TEACHER = "B16C8E75-0001-4000-8000-000000000001";
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";
	private static final String STUDENT = "B16C8E75-0003-4000-8000-000000000003";
	private static final String NORMAL = "B16C8E75-0005-4000-8000-000000000005";
	private static final String TEACHER_PARENT = "B16C8E75-0006-4000-8000-000000000006";
	private static final String SCHOOL = "9E4A6C53-0001-4000-8000-000000000001";
	private static final String KINDERGARTEN = "9E4A6C53-0002-4000-8000-000000000002";

	/** The device's geocoding service: it finds this address for any position. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static so reportPosition can set it before a fix is simulated; it is never reset, so it
		 * keeps the last address set.
		 */
		static String address = "";

		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets callers that check isPresent go on to
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address found = new Address(Locale.CHINA);
			found.setAddressLine(0, address);
			return Collections.singletonList(found);
		}
	}

	/** The device's camera: a picture taken is this JPEG. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Static and set by the photo test before the camera screen takes a picture; it stays null
		 * until then.
		 */
		static byte[] picture;
		/**
		 * The real Camera, handed to the JPEG callback as its camera argument.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Calls only the JPEG callback, synchronously; the shutter and raw callbacks are never
			// invoked.
			jpeg.onPictureTaken(picture, camera);
		}
	}

	private SchoolApiServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// The user and login flag are cleared before each test; meTab sets them again for the role
		// being tested.
		GlobalDatasYxt.clearUser(context);
		GlobalDatasYxt.setLogin(false);
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(context, station);
		// Location permissions are granted and GPS is enabled, so the gate pass and attendance
		// screens can receive fixes from reportPosition.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() {
		GlobalDatasYxt.clearUser(context);
		server.stop();
	}

	@Test
	public void aTeachersMenuOpensMySchoolAtTheTeachersSchool() throws Exception {
		YXTTabActivity tabs = meTab(TEACHER, "13800000001", "王老师");
		for (String text : new String[] {"我的学校", "班级圈", "我的通知", "考勤打卡", "绑定"}) {
			// The me tab is already showing after meTab, so each label gets only 100 ms.
			assertNotNull(text, Screens.awaitText(tabs, text, 100));
		}
		// A teacher sees mine_l6 hidden but still taking space, and the student section removed
		// from the layout.
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.mine_l6).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.student_part).getVisibility());
		// screens and entries pair by index: each label must start the activity at the same
		// position.
		Class<?>[] screens = {YXTFriendCircleActivity.class, YXTNoticeHistoryActivity.class, YXTAttendanceActivity.class};
		String[] entries = {"班级圈", "我的通知", "考勤打卡"};
		for (int i = 0; i < entries.length; i++) {
			((View) Screens.awaitText(tabs, entries[i], 100).getParent()).performClick();
			assertEquals(entries[i], screens[i].getName(), Screens.awaitStarted(1000).getComponent().getClassName());
		}

		tabs.findViewById(R.id.mine_l1).performClick();
		Intent school = Screens.awaitStarted(1000);
		assertEquals(YXTSchoolHomeActivity.class.getName(), school.getComponent().getClassName());
		// Extra "0" carries the school id and extra "1" the school's name.
		assertEquals(SCHOOL, school.getStringExtra("0"));
		assertEquals("示例第一小学", school.getStringExtra("1"));
	}

	@Test
	public void aTeacherWhoIsAParentPicksThePickUpSchoolInTheDialog() throws Exception {
		YXTTabActivity tabs = meTab(TEACHER_PARENT, "13800000006", "陈老师");
		// Waiting for a child's name means the member data has loaded before the menu labels are
		// checked.
		assertNotNull(Screens.awaitText(tabs, "陈小雨", 10000));
		for (String text : new String[] {"我的学校", "我的投票", "在线缴费", "扫码接送", "陈小川"}) {
			assertNotNull(text, Screens.awaitText(tabs, text, 100));
		}

		// the pick-up schools come by a request of their own (Access/GetDeviceList)
		Field devices = YXTNewMemberCenterFragment.class.getDeclaredField("deviceList");
		devices.setAccessible(true);
		// Polls up to 200 times at 50 ms, about 10 s, until the fragment's deviceList is non-null,
		// so the dialog below opens only after the pick-up schools have arrived.
		for (int i = 0; i < 200 && devices.get(tabs.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof YXTNewMemberCenterFragment).findFirst().get()) == null; i++) {
			Screens.run(50);
		}
		((View) Screens.awaitText(tabs, "我的投票", 100).getParent()).performClick();
		assertEquals(YXTSentVoteDirectoryActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
		tabs.findViewById(R.id.mine_l8).performClick();
		// mine_l8 opens a dialog listing the pick-up schools; it must hold two.
		ListView schools = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.school_listview);
		assertEquals(2, schools.getAdapter().getCount());
		schools.performItemClick(schools.getChildAt(1), 1, 1);
		// qd_choose confirms the school picked at position 1.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.qd_choose).performClick();
		Intent brake = Screens.awaitStarted(1000);
		assertEquals(YXTBrakeActivity.class.getName(), brake.getComponent().getClassName());
		assertEquals(SCHOOL, brake.getStringExtra("schoolId")); // the children's schools in order: kindergarten, school
		// userId is the logged-in user.
		assertEquals(TEACHER_PARENT, brake.getStringExtra("userId"));
	}

	@Test
	public void aStudentsMySchoolOpensTheSchoolAndANormalUsersOnlyEntryIsBinding() throws Exception {
		YXTTabActivity tabs = meTab(STUDENT, "13800000003", "李小明");
		// mine_l2 is hidden for a student and, below, for a normal user too.
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.mine_l2).getVisibility());
		tabs.findViewById(R.id.mine_l1).performClick();
		assertEquals(SCHOOL, Screens.awaitStarted(1000).getStringExtra("0"));

		// A second login in the same test runs a new splash and builds a new tab screen for this
		// user.
		tabs = meTab(NORMAL, "13800000005", "赵女士");
		assertNotNull(Screens.awaitText(tabs, "绑定", 100));
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.mine_l2).getVisibility());
		tabs.findViewById(R.id.mine_l1).performClick();
		// For a normal user, mine_l1 starts binding instead of a school home.
		assertEquals(YXTBindActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenBecomesTheHeadLogoThatEnlargeShows() throws Exception {
		// External storage is marked mounted before the photo flow runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.startNativeGraphics();
		// A 640 by 480 green bitmap, compressed to JPEG at quality 90, is the picture the camera
		// shadow returns.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		DeviceCamera.picture = jpeg.toByteArray();
		YXTTabActivity tabs = meTab(PARENT, "13800000002", "李家长");

		tabs.findViewById(R.id.mine_user_avatar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photo).performClick();
		ShadowActivity shadow = shadowOf(tabs);
		// The avatar dialog starts the camera for a result. That intent is taken from the shadow
		// and the camera screen is built from it by hand.
		Intent take = shadow.getNextStartedActivityForResult().intent;
		MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class, take).setup().get();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camera_preview);
		// The fake surface holder's callbacks are called by hand, so the camera screen sees a
		// created surface before its shutter button is tapped.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		camera.findViewById(R.id.take_photo).performClick();
		long end = System.currentTimeMillis() + 10000;
		// Polls in 100 ms steps for up to 10 s until the camera screen finishes.
		while (!camera.isFinishing() && System.currentTimeMillis() < end) {
			Screens.run(100);
		}
		assertEquals(MyCameraActivity.RESULT_CAMERA, shadowOf(camera).getResultCode());
		// Delivering the camera's result back to the tab screen makes it start the crop screen for
		// a result.
		shadow.receiveResult(take, MyCameraActivity.RESULT_CAMERA, shadowOf(camera).getResultIntent());
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		YXTCropActivity cropper = Robolectric.buildActivity(YXTCropActivity.class, crop).setup().get();
		// The cropper's result intent is fed back as RESULT_OK.
		shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		Intent enlarge = null;
		// Every 500 ms the avatar dialog is reopened and enlarge tapped, until the first image
		// name starts with head10002_, which shows the new head logo is in place; the wait is
		// bounded at 10 s.
		end = System.currentTimeMillis() + 10000;
		while (enlarge == null && System.currentTimeMillis() < end) {
			Screens.run(500);
			tabs.findViewById(R.id.mine_user_avatar).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById(R.id.enlarge).performClick();
			Intent shown = Screens.awaitStarted(200);
			if (shown.getStringArrayListExtra("imageList").get(0).startsWith("head10002_")) {
				enlarge = shown;
			}
		}
		assertNotNull(enlarge);
		YXTPhotoViewPagerActivity viewer = Robolectric.buildActivity(YXTPhotoViewPagerActivity.class, enlarge).setup().get();
		// "1/1" shows the viewer holds exactly one picture.
		assertNotNull(Screens.awaitText(viewer, "1/1", 1000));
	}

	@Test
	public void aChildsShuttleEntryShowsTheLatestPickUpPicture() throws Exception {
		YXTTabActivity tabs = meTab(PARENT, "13800000002", "李家长");
		assertNotNull(Screens.awaitText(tabs, "李小明", 10000));
		GridView children = (GridView) tabs.findViewById(R.id.mine_list);
		// Child 0's shuttle button must start the pick-up card with that child's student id.
		children.getChildAt(0).findViewById(R.id.shuttle).performClick();
		Intent next = Screens.awaitStarted(1000);
		assertEquals(STUDENT, next.getStringExtra("studentId"));
		YXTShuttleActivity card = Robolectric.buildActivity(YXTShuttleActivity.class, next).setup().get();

		// The latest pick-up's time and school come from the stub server's data.
		assertNotNull(Screens.awaitText(card, "2026-12-16 16:41:05", 10000));
		assertNotNull(Screens.awaitText(card, "示例第一小学", 100));
		// no_function is removed from the layout when a pick-up exists.
		assertEquals(View.GONE, card.findViewById(R.id.no_function).getVisibility());
	}

	@Test
	public void aChildWithNoPickUpYetGetsTheNoFunctionNotice() throws Exception {
		YXTTabActivity tabs = meTab(TEACHER_PARENT, "13800000006", "陈老师");
		assertNotNull(Screens.awaitText(tabs, "陈小川", 10000));
		((GridView) tabs.findViewById(R.id.mine_list)).getChildAt(1).findViewById(R.id.shuttle).performClick();
		YXTShuttleActivity card = Robolectric.buildActivity(YXTShuttleActivity.class, Screens.awaitStarted(1000)).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Polls in 100 ms steps for up to 10 s until the notice shows.
		while (card.findViewById(R.id.no_function).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			Screens.run(100);
		}
		assertEquals(View.VISIBLE, card.findViewById(R.id.no_function).getVisibility());
	}

	@Test
	public void aChildsDocumentOpensAndIsSharedAsItsPage() throws Exception {
		YXTTabActivity tabs = meTab(PARENT, "13800000002", "李家长");
		assertNotNull(Screens.awaitText(tabs, "李小明", 10000));
		((GridView) tabs.findViewById(R.id.mine_list)).getChildAt(0).findViewById(R.id.file).performClick();
		YXTFileInfoListActivity files = Robolectric.buildActivity(YXTFileInfoListActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertNotNull(Screens.awaitText(files, "秋季运动会", 10000));
		assertNotNull(Screens.awaitText(files, "综合评定成绩", 100));

		GridView grid = (GridView) files.findViewById(R.id.gridview_connectors);
		// Position 2 in the documents grid is the document whose page is checked below.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent next = Screens.awaitStarted(1000);
		YXTFileDetailActivity detail = Robolectric.buildActivity(YXTFileDetailActivity.class, next).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.webView);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s until HTML has been loaded into the WebView through
		// loadDataWithBaseURL.
		while (shadowOf(page).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
			Screens.run(100);
		}
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("跳绳比赛第二名"));

		detail.findViewById(R.id.btn_share).performClick();
		// The share sheet's grid is found by searching the dialog's decor view.
		GridView sheet = findGrid(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		// The sheet's last item is taken as the in-app share target. getView builds its row, so
		// the click does not depend on the grid being laid out.
		int yxt = sheet.getAdapter().getCount() - 1;
		sheet.performItemClick(sheet.getAdapter().getView(yxt, null, sheet), yxt, yxt);
		Intent share = Screens.awaitStarted(1000);
		assertEquals(YXTShareListActivity.class.getName(), share.getComponent().getClassName());
		// The shared titleurl is read through Screens.read and must hold the same text as the
		// page.
		assertTrue(Screens.read(share.getStringExtra("titleurl")).contains("跳绳比赛第二名"));
	}

	@Test
	public void theOverallAssessmentIsNotShared() throws Exception {
		YXTTabActivity tabs = meTab(PARENT, "13800000002", "李家长");
		assertNotNull(Screens.awaitText(tabs, "李小明", 10000));
		((GridView) tabs.findViewById(R.id.mine_list)).getChildAt(0).findViewById(R.id.file).performClick();
		YXTFileInfoListActivity files = Robolectric.buildActivity(YXTFileInfoListActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertNotNull(Screens.awaitText(files, "综合评定成绩", 10000));
		GridView grid = (GridView) files.findViewById(R.id.gridview_connectors);
		grid.performItemClick(grid.getChildAt(3), 3, 3); // the group opens, the first one closes
		assertNotNull(Screens.awaitText(files, "2026学年第一学期综合评定", 1000));
		// After the toggle at position 3, position 2 is the overall assessment entry.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		YXTFileDetailActivity detail = Robolectric.buildActivity(YXTFileDetailActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertEquals("综合评定成绩", detail.getIntent().getStringExtra("2"));
		// Passes when the share button is either INVISIBLE or GONE.
		assertFalse(detail.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePickUpEntryRegistersTheCardOnTheGateAndDrawsTheQrCode() throws Exception {
		// Native graphics give the QR bitmap real pixels that zxing can decode.
		Screens.startNativeGraphics();
		YXTTabActivity tabs = meTab(PARENT, "13800000002", "李家长");
		assertNotNull(Screens.awaitText(tabs, "李小明", 10000));
		// Gives pending main-thread work time to finish after the child's name shows, before
		// mine_l4 is tapped.
		Screens.run(500);
		tabs.findViewById(R.id.mine_l4).performClick();
		Intent next = Screens.awaitStarted(1000);
		assertEquals(SCHOOL, next.getStringExtra("schoolId"));
		YXTBrakeActivity brake = Robolectric.buildActivity(YXTBrakeActivity.class, next).setup().get();
		// The fix is reported after the gate pass screen has started, so that screen receives it
		// and shows the geocoded address.
		reportPosition(30.2745, 120.1553, "示例路1号东门");

		assertNotNull(Screens.awaitText(brake, "示例路1号东门", 10000));
		ImageView code = (ImageView) brake.findViewById(R.id.code);
		// Polls for up to 15 s until the QR image is set.
		long end = System.currentTimeMillis() + 15000;
		while (code.getDrawable() == null && System.currentTimeMillis() < end) {
			Screens.run(100);
		}
		Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// The pixels are copied out as ARGB ints, turned into luminance, binarized and decoded;
		// only the decoded text's prefix is checked.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertTrue(text, text.startsWith("YXT-C10002-"));
		assertEquals(View.VISIBLE, brake.findViewById(R.id.success_code).getVisibility());
	}

	@Test
	public void aGatePassAtASchoolWithoutTheUsersChildIsRefused() throws Exception {
		meTab(PARENT, "13800000002", "李家长");
		// The gate pass screen is started directly with the kindergarten's id, not through the me
		// tab.
		Intent intent = new Intent(context, YXTBrakeActivity.class).putExtra("userId", PARENT)
				.putExtra("schoolId", KINDERGARTEN).putExtra("logo", "school2.png");
		Robolectric.buildActivity(YXTBrakeActivity.class, intent).setup();
		reportPosition(30.2745, 120.1553, "示例路2号");
		long end = System.currentTimeMillis() + 10000;
		// Waits for any toast, then requires exactly the refusal text.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			Screens.run(100);
		}
		assertEquals("您没有该学校的接送权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void performanceDrawsTheChosenCoursesRates() throws Exception {
		YXTTabActivity tabs = meTab(STUDENT, "13800000003", "李小明");
		tabs.findViewById(R.id.mine_my_performance).performClick();
		// mine_my_performance must start the performance screen, which is built here from that
		// intent.
		YXTPerformanceActivity screen = Robolectric.buildActivity(YXTPerformanceActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertNotNull(Screens.awaitText(screen, "阅读与写作", 10000));
		LineChart chart = (LineChart) screen.findViewById(R.id.lineChart2);
		// Gives the chart time to receive its data before the data sets are read.
		Screens.run(500);
		// attendance, class correct rate, own correct rate on 11/03, 11/10, 11/17
		assertRates(chart, 0, 100, 50, 100);
		assertRates(chart, 1, 70, 90, 80);
		assertRates(chart, 2, 80, 90, 70);

		// top_ly opens the course list; position 1 is the second course.
		screen.findViewById(R.id.top_ly).performClick();
		ListView courses = (ListView) screen.findViewById(R.id.course_list);
		courses.performItemClick(courses.getChildAt(1), 1, 1);
		assertNotNull(Screens.awaitText(screen, "趣味数学", 1000));
		Screens.run(500);
		// After switching course, data set 2 holds a single rate of 85.
		assertRates(chart, 2, 85);
	}

	@Test
	public void aUserWithoutRecordsSeesTheEmptyPerformance() throws Exception {
		YXTTabActivity tabs = meTab(PARENT, "13800000002", "李家长");
		tabs.findViewById(R.id.mine_my_performance).performClick();
		YXTPerformanceActivity screen = Robolectric.buildActivity(YXTPerformanceActivity.class, Screens.awaitStarted(1000)).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Polls in 100 ms steps for up to 10 s until the empty-state icon shows.
		while (screen.findViewById(R.id.performance_icon).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			Screens.run(100);
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.performance_icon).getVisibility());
	}

	@Test
	public void aTeacherClocksInAtSchoolAndTheMonthAndCalendarShowIt() throws Exception {
		YXTTabActivity tabs = meTab(TEACHER, "13800000001", "王老师");
		tabs.findViewById(R.id.mine_l4).performClick();
		Intent next = Screens.awaitStarted(1000);
		// Here the school id extra is the upper-cased id, not the id as stored.
		assertEquals(SCHOOL.toUpperCase(), next.getStringExtra("schoolId"));
		YXTAttendanceActivity screen = Robolectric.buildActivity(YXTAttendanceActivity.class, next).setup().get();
		// Up to 20 s, since the attendance screen loads its rules over the network first.
		assertNotNull(Screens.awaitText(screen, "上班打卡", 20000));
		reportPosition(30.2745, 120.1553, "示例路1号");
		// The fix at 30.2745, 120.1553 must fall inside the attendance range.
		assertNotNull(Screens.awaitText(screen, "已进入考勤范围 : ", 10000));

		screen.findViewById(R.id.da_clock_btn_ly).performClick();
		assertNotNull(Screens.awaitText(screen, "下班打卡", 10000));
		String state = ((android.widget.TextView) screen.findViewById(R.id.da_shang_state)).getText().toString();
		// Whether the punch counts as on time or late depends on the clock when the test runs, so
		// either state passes.
		assertTrue(state, state.equals("正常") || state.equals("迟到"));
		assertNotNull(Screens.awaitText(screen, "示例路1号", 100));

		screen.findViewById(R.id.count_icon_ly).performClick();
		// The month's statistics must count this one day.
		assertNotNull(Screens.awaitText(screen, "1天", 10000));
		screen.findViewById(R.id.ji_calendar_ly).performClick();
		Intent calendar = Screens.awaitStarted(10000);
		// Today's date in yyyy-MM-dd, the same form the calendar intent's dateTime extra uses.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, calendar.getStringExtra("dateTime"));
		YXTCalendarActivity month = Robolectric.buildActivity(YXTCalendarActivity.class, calendar).setup().get();
		assertNotNull(Screens.awaitText(month, "今日打卡1次", 1000));
		// With only the clock-in punched today, the day's state must be ABNORMAL.
		assertEquals(cn.com.ixvozo.shopping.yunxiaotong.calendar.DayManager.ABNORMAL,
				cn.com.ixvozo.shopping.yunxiaotong.calendar.DayManager.stateOf(today));
	}

	@Test
	public void clockingInOutsideTheRangeAsksAndCountsAsOutside() throws Exception {
		YXTTabActivity tabs = meTab(TEACHER, "13800000001", "王老师");
		tabs.findViewById(R.id.mine_l4).performClick();
		YXTAttendanceActivity screen = Robolectric.buildActivity(YXTAttendanceActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertNotNull(Screens.awaitText(screen, "上班打卡", 10000));
		// Latitude 30.3100 is 0.0355 degrees north of the in-range fix, about 3.9 km at roughly
		// 111 km per degree, so this fix must fall outside the range.
		reportPosition(30.3100, 120.1553, "示例路9号");
		assertNotNull(Screens.awaitText(screen, "不在考勤范围 : ", 10000));

		screen.findViewById(R.id.da_clock_btn_ly).performClick();
		assertNotNull(Screens.awaitText(screen, "确定要打外勤卡吗", 1000));
		// ti_da_ok confirms the outside punch that the prompt asked about.
		screen.findViewById(R.id.ti_da_ok).performClick();
		assertNotNull(Screens.awaitText(screen, "外勤", 10000));
	}

	@Test
	public void aMonthWithoutLatePunchesAfterOneWithThemShowsNoLateRecord() throws Exception {
		YXTTabActivity tabs = meTab(TEACHER, "13800000001", "王老师");
		tabs.findViewById(R.id.mine_l4).performClick();
		YXTAttendanceActivity screen = Robolectric.buildActivity(YXTAttendanceActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertNotNull(Screens.awaitText(screen, "上班打卡", 10000));
		screen.findViewById(R.id.count_icon_ly).performClick();
		pickMonth(screen, "2026-11");
		// The stub data for 2026-11 holds one late punch of 11 minutes.
		assertNotNull(Screens.awaitText(screen, "1次, 共迟到11分钟", 10000));
		screen.findViewById(R.id.ji_cd_rl).performClick();
		View lateList = screen.findViewById(R.id.cd_listview);
		assertEquals(View.VISIBLE, lateList.getVisibility());

		// Switching to a month without late punches must reset the late text and hide the list
		// shown for the previous month.
		pickMonth(screen, "2026-10");
		android.widget.TextView late = (android.widget.TextView) screen.findViewById(R.id.cd_days);
		String none = context.getString(R.string.attendance_no_record);
		// Polls up to 100 times at 100 ms until the no-record text appears.
		for (int i = 0; i < 100 && !none.equals(late.getText().toString()); i++) {
			Screens.run(100);
		}
		assertEquals(none, late.getText().toString());
		assertEquals(View.GONE, lateList.getVisibility());
	}

	/** Opens the statistics' month list, once the statistics have come, and picks the month in it. */
	private static void pickMonth(YXTAttendanceActivity screen, String month) throws InterruptedException {
		// The month row is clicked again each 100 ms, for up to 100 tries, until the list shows.
		// The list is then scanned in order for an item equal to the month string. Each match is
		// clicked through getChildAt, so the month must be among the rows laid out. An absent
		// month fails with an AssertionError.
		ListView months = (ListView) screen.findViewById(R.id.ti_listview);
		for (int i = 0; i < 100 && months.getVisibility() != View.VISIBLE; i++) {
			screen.findViewById(R.id.ji_date_time_rl).performClick();
			Screens.run(100);
		}
		for (int p = 0; p < months.getCount(); p++) {
			if (month.equals(months.getItemAtPosition(p))) {
				months.performItemClick(months.getChildAt(p), p, p);
				return;
			}
		}
		throw new AssertionError(month + " is not in the month list");
	}

	private static void assertRates(LineChart chart, int set, float... rates) {
		// set selects a data set by index; its entry count must equal the number of rates given.
		ILineDataSet data = chart.getData().getDataSetByIndex(set);
		assertEquals(rates.length, data.getEntryCount());
		for (int i = 0; i < rates.length; i++) {
			// Each entry's y value must match its rate within 0.01.
			assertEquals(rates[i], data.getEntryForIndex(i).getY(), 0.01);
		}
	}

	/** The device reports this position, which its geocoder finds at this address. */
	private void reportPosition(double latitude, double longitude, String address) throws InterruptedException {
		// The address is set before the fix is simulated, so any geocoder lookup the fix triggers
		// returns it. The fix is stamped with the current time, and 300 ms are then run so
		// listeners can handle it.
		DeviceGeocoder.address = address;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		Screens.run(300);
	}

	/** The tab screen, reached from the splash, logged in as this user, on the me tab with the user's name shown. */
	private YXTTabActivity meTab(String userId, String mobile, String name) throws Exception {
		// A user with only id, mobile and password; the rest is filled in after login, which is
		// why meTab waits for the name to show.
		YxtUser user = new YxtUser();
		user.setUserid(userId);
		user.setMobile(mobile);
		user.setPassword("123456");
		GlobalDatasYxt.setUser(context, user);
		// With a stored user and login set, the splash is expected to start the tab screen. That
		// started intent is awaited for up to 10 s and used to build the tab screen.
		GlobalDatasYxt.setLogin(true);
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(10000)).setup().get();
		tabs.findViewById(R.id.tab_me).performClick();
		assertNotNull(Screens.awaitText(tabs, name, 10000));
		return tabs;
	}

	private static GridView findGrid(View view) {
		// Searches depth first in child order and returns the first GridView found, or null if the
		// tree has none.
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
