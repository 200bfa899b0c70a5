/*
 * Runs the account screens against a SchoolApiServer running in this process: log in, register,
 * password reset, logout and the settings entries. Each test starts with a fresh server, a
 * logged-out static flag, an emptied SMSSDK handler list and an IM status observer that feeds
 * imStatus. Two things confirm each job: the user GlobalDatasYxt has saved, and apiLogin, which
 * asks the server directly whether a mobile and password are accepted. An SMS code is read back
 * from the SMSSDK log entry that the send writes. Tests that need a logged-in parent call
 * saveParent first, and tests that need IM call tabs(), since the tab screen is what logs into IM.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static cn.com.ixvozo.shopping.Screens.await;
import static cn.com.ixvozo.shopping.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTBindActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The account jobs through their screens: log in, register, forgotten password and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private SchoolApiServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every online status the IM auth observer reports, in order. Tests wait on it for LOGINED or
	 * check that the last entry is UNLOGIN.
	 */
	private final List<StatusCode> imStatus = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// The SDK stand-in and the login manager are process-wide: forget earlier tests' screens.
		Field handlers = SMSSDK.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		((List<?>) handlers.get(null)).clear();
		GlobalDatasYxt.setLogin(false);
		// The observer is registered anew for each test. Its reports go to this test's own list.
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imStatus::add, true);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginSavesTheUserAndTheTabScreenLogsIntoIm() throws Exception {
		// The tab screen is running before the login, so it can react when it resumes afterwards.
		ActivityController<YXTTabActivity> tabs = tabs();
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class).setup().get();
		type(login, R.id.et_userid, "13800000002");
		type(login, R.id.et_userpwd, "123456");
		click(login, "登录");
		await(login::isFinishing);

		YxtUser user = GlobalDatasYxt.getUser(context);
		assertEquals("李家长", user.getName());
		assertEquals("123456", user.getPassword());
		assertTrue(GlobalDatasYxt.isLogin());
		// Pausing and resuming the tab screen makes it act on the new login, after which IM
		// reports LOGINED.
		tabs.pause().resume();
		await(() -> imStatus.contains(StatusCode.LOGINED));
	}

	@Test
	public void wrongPasswordOrEmptyFieldSavesNothing() throws Exception {
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class).setup().get();
		type(login, R.id.et_userid, "13800000002");
		click(login, "登录");
		// With the password field empty, the login is refused at once with a prompt toast.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_userpwd, "654321");
		click(login, "登录");
		// The server's refusal arrives asynchronously, so this polls for the error toast.
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(GlobalDatasYxt.getUser(context));
		assertFalse(GlobalDatasYxt.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void kickedOutLoginShowsTheDialogAndBackReturnsToTheTabs() throws Exception {
		// This extra makes the login screen open with the signed-in-elsewhere dialog.
		Intent kicked = new Intent(context, YXTLoginActivity.class).putExtra("whetherShowDialog", true);
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class, kicked).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您的账号在另一台设备上登录"));

		login.findViewById(R.id.back).performClick();
		assertEquals(YXTTabActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
	}

	@Test
	public void registerWithTheSmsCodeCreatesTheAccountAndOpensBind() throws Exception {
		YXTRegisterActivity register = Robolectric.buildActivity(YXTRegisterActivity.class).setup().get();
		// requestCode types the mobile, requests a code and returns the code the send logged.
		String code = requestCode(register, R.id.et_userid, R.id.r_btn_yanzheng, "13900000009");
		type(register, R.id.et_yanzheng, code);
		type(register, R.id.et_userpwd, "abc123");
		register.findViewById(R.id.r_reset).performClick();

		assertEquals(YXTBindActivity.class.getName(), Screens.awaitStarted(5000).getComponent().getClassName());
		YxtUser user = GlobalDatasYxt.getUser(context);
		// A newly registered user is saved with flag "Normal".
		assertEquals("Normal", user.getFlag());
		// A login straight to the server succeeds with the new password, so the account exists
		// there and not only in the app.
		assertEquals("13900000009", apiLogin("13900000009", "abc123").getMobile());
	}

	@Test
	public void wrongSmsCodeRegistersNothing() throws Exception {
		YXTRegisterActivity register = Robolectric.buildActivity(YXTRegisterActivity.class).setup().get();
		String code = requestCode(register, R.id.et_userid, R.id.r_btn_yanzheng, "13900000009");
		// Any code other than the one sent: "0001" if the real code is "0000", otherwise "0000".
		type(register, R.id.et_yanzheng, code.equals("0000") ? "0001" : "0000");
		type(register, R.id.et_userpwd, "abc123");
		register.findViewById(R.id.r_reset).performClick();

		await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// Runs the looper a little longer after the toast, so that a late save would still show up
		// in the checks below.
		Screens.run(500);
		assertNull(GlobalDatasYxt.getUser(context));
		assertNull(apiLogin("13900000009", "abc123"));
	}

	@Test
	public void registeringATakenMobileIsRefusedAgainOnTheSecondTap() throws Exception {
		YXTRegisterActivity register = Robolectric.buildActivity(YXTRegisterActivity.class).setup().get();
		String code = requestCode(register, R.id.et_userid, R.id.r_btn_yanzheng, "13800000002");
		type(register, R.id.et_yanzheng, code);
		type(register, R.id.et_userpwd, "abc123");
		register.findViewById(R.id.r_reset).performClick();
		await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

		// Counting toasts first makes the check below concern the second tap; the text alone would
		// still match the first tap's toast.
		int shown = ShadowToast.shownToastCount();
		register.findViewById(R.id.r_reset).performClick();
		await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeThenLogsIn() throws Exception {
		Intent open = new Intent(context, YXTForgetPasswordActivity.class).putExtra("userMobile", "13800000002");
		YXTForgetPasswordActivity forget = Robolectric.buildActivity(YXTForgetPasswordActivity.class, open).setup().get();
		String code = requestCode(forget, R.id.mobile, R.id.f_btn_yanzheng, "13800000002");
		type(forget, R.id.et_yanzheng, code);
		type(forget, R.id.new_pwd, "654321");
		forget.findViewById(R.id.f_reset).performClick();

		await(forget::isFinishing);
		// A successful reset finishes the screen with result code 1.
		assertEquals(1, shadowOf(forget).getResultCode());
		assertEquals("654321", GlobalDatasYxt.getUser(context).getPassword());
		assertTrue(GlobalDatasYxt.isLogin());
		// After the reset the server refuses the old password.
		assertNull(apiLogin("13800000002", "123456"));
	}

	@Test
	public void logoutLogsOutOfImClearsTheUserAndOpensTheTabs() throws Exception {
		saveParent();
		ActivityController<YXTTabActivity> tabs = tabs();
		await(() -> imStatus.contains(StatusCode.LOGINED));
		YXTSettingActivity setting = Robolectric.buildActivity(YXTSettingActivity.class).setup().get();
		click(setting, "退出登录");

		assertNull(GlobalDatasYxt.getUser(context));
		assertFalse(GlobalDatasYxt.isLogin());
		// Logout finishes the running tab screen and starts a new one.
		assertTrue(tabs.get().isFinishing());
		assertEquals(YXTTabActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
		// The most recent IM status, not just any one, must be UNLOGIN.
		await(() -> imStatus.get(imStatus.size() - 1) == StatusCode.UNLOGIN);
	}

	@Test
	public void soundSwitchShowsWhatIsKeptWhereTheSplashReadsIt() throws Exception {
		YXTSettingActivity setting = Robolectric.buildActivity(YXTSettingActivity.class).setup().get();
		assertEquals(R.drawable.on, switchPicture(setting));
		setting.findViewById(R.id.arrr1).performClick();
		// The off state is kept as a single space under "content" in the "changeVoice"
		// preferences.
		assertEquals(" ", context.getSharedPreferences("changeVoice", 0).getString("content", ""));
		assertFalse(ConstantYXT.isOpenVoice);
		assertEquals(R.drawable.off, switchPicture(setting));

		ConstantYXT.isOpenVoice = true;
		// The flag was forced to true, so the splash turning it false shows that the splash loads
		// it from the preference.
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		assertFalse(ConstantYXT.isOpenVoice);
		setting = Robolectric.buildActivity(YXTSettingActivity.class).setup().get();
		assertEquals(R.drawable.off, switchPicture(setting));
		setting.findViewById(R.id.arrr1).performClick();
		// When sound is on, the stored value is anything other than the single space.
		assertFalse(context.getSharedPreferences("changeVoice", 0).getString("content", "").equals(" "));
		assertTrue(ConstantYXT.isOpenVoice);
		assertEquals(R.drawable.on, switchPicture(setting));

		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		assertTrue(ConstantYXT.isOpenVoice);
		assertEquals(R.drawable.on, switchPicture(Robolectric.buildActivity(YXTSettingActivity.class).setup().get()));
	}

	private static int switchPicture(Activity setting) {
		// The switch's state is read from the resource id its background drawable was created
		// from.
		return shadowOf(setting.findViewById(R.id.arrr1).getBackground()).getCreatedFromResId();
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		saveParent();
		YXTResetActivity reset = open(YXTResetActivity.class, "修改密码");
		type(reset, R.id.old_pwd, "000000");
		type(reset, R.id.new_pwd, "654321");
		type(reset, R.id.confirm_pwd, "654321");
		click(reset, "保存");
		await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", GlobalDatasYxt.getUser(context).getPassword());

		type(reset, R.id.old_pwd, "123456");
		click(reset, "保存");
		await(reset::isFinishing);
		assertEquals("654321", GlobalDatasYxt.getUser(context).getPassword());
		assertNotNull(apiLogin("13800000002", "654321"));
	}

	@Test
	public void changeNameRenamesTheUser() throws Exception {
		saveParent();
		YXTResetNameActivity rename = open(YXTResetNameActivity.class, "修改昵称");
		assertEquals("李家长", ((EditText) rename.findViewById(R.id.reset_name)).getText().toString());
		type(rename, R.id.reset_name, "李爸爸");
		click(rename, "保存");

		await(rename::isFinishing);
		assertEquals("李爸爸", GlobalDatasYxt.getUser(context).getName());
		assertEquals("李爸爸", apiLogin("13800000002", "123456").getName());
	}

	@Test
	public void cacheShowsSizesByTypeAndClearsOneTypeKeepingTheUser() throws Exception {
		saveParent();
		File external = Environment.getExternalStorageDirectory();
		// A 100-byte file where image cache lives and a 200-byte file where audio cache lives. The
		// screen is expected to show each size formatted by Formatter.
		File image = write(new File(external, "Yxt/image/0a1b2c"), 100);
		File voice = write(new File(external, "cn.com.ixvozo.shopping/audio/v.amr"), 200);
		YXTCacheDetailActivity cache = open(YXTCacheDetailActivity.class, "清理缓存");
		TextView imageSize = (TextView) cache.findViewById(R.id.tv_image_cache_size);
		assertEquals(Formatter.formatFileSize(context, 100), imageSize.getText().toString());
		assertEquals(Formatter.formatFileSize(context, 200),
				((TextView) cache.findViewById(R.id.tv_audio_cache_size)).getText().toString());

		((ViewGroup) imageSize.getParent()).getChildAt(2).performClick();
		await(() -> !image.exists());
		// The file is gone before the label updates, so the looper runs a little longer before the
		// label is checked.
		Screens.run(300);
		assertEquals(Formatter.formatFileSize(context, 0), imageSize.getText().toString());
		assertTrue(voice.exists());
		assertNotNull(GlobalDatasYxt.getUser(context));
	}

	// ---- helpers

	/** The tab screen, reached from the splash (which sets up what the home tab needs) with a station picked. */
	private ActivityController<YXTTabActivity> tabs() throws Exception {
		// The splash goes to the tab screen only when a station is saved, so one is saved first.
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(context, station);
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		// Waits up to 10 s because the splash starts the next screen after a delay.
		return Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(10000)).setup();
	}

	/** The parent as the login screen saves it. */
	private void saveParent() throws Exception {
		// The server's answer is saved with the typed password added, as the login screen does.
		// Tests later compare against this "123456".
		YxtUser user = apiLogin("13800000002", "123456");
		user.setPassword("123456");
		GlobalDatasYxt.setUser(context, user);
		GlobalDatasYxt.setLogin(true);
	}

	/** Opens the settings entry with this text and the screen it starts. */
	private <T extends Activity> T open(Class<T> screen, String entry) throws Exception {
		YXTSettingActivity setting = Robolectric.buildActivity(YXTSettingActivity.class).setup().get();
		click(setting, entry);
		Intent next = Screens.awaitStarted(1000);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Types the mobile, asks for a code and reads it where the SMS stand-in logs it. */
	private String requestCode(Activity screen, int mobileId, int buttonId, String mobile) throws Exception {
		// Clearing the log makes entry 0 under SMSSDK this request's code.
		ShadowLog.clear();
		type(screen, mobileId, mobile);
		screen.findViewById(buttonId).performClick();
		await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String log = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
		// The code is the text after the last space of the log message. A message ending " 4821"
		// would give "4821".
		return log.substring(log.lastIndexOf(' ') + 1);
	}

	/** The user the API answers for this login, or null when it refuses. */
	private YxtUser apiLogin(String mobile, String password) throws Exception {
		String answer = Screens.api(ConstantYXT.LOGIN_URL,
				NetImplYxt.getInstance().getPostStrWithLoginYxtV2(1, mobile, password, "Android", "1.0"));
		// A null answer from Screens.api is treated as the server refusing the login.
		return answer == null ? null : JSON.parseObject(answer, YxtUser.class);
	}

	private static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A zero-filled file of exactly size bytes, so the cache screen's size label can be
			// predicted.
			out.write(new byte[size]);
		}
		return file;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
