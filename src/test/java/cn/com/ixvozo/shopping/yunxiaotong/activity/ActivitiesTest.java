/*
 * Exercises the school-activity screens under Robolectric against a local SchoolApiServer, started
 * fresh for every test. Each test logs a teacher or a parent in through GlobalDatasYxt and builds
 * screens straight from intents. It then pumps the main looper with Screens.run until
 * network-backed lists reach the expected row count. A click that starts a screen is caught with
 * Screens.awaitStarted, and that screen is built from the captured intent, so a flow runs from the
 * list to the detail screen and on to the publish or upload screen. Results are checked in the
 * views and again by reopening a screen, so that what the server stored is read back.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.pullrefresh.PullToRefreshListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;

import javax.imageio.ImageIO;

/** School activities: the list, an activity's works with likes and comments, publishing one, handing in a work. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/**
	 * Seeded user ids. Each test uses them to log in and also passes them as the UserId extra of
	 * the detail screen.
	 */
	private static final String TEACHER = "B16C8E75-0001-4000-8000-000000000001";
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";

	private SchoolApiServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test means a like, comment or published activity from one test is
		// not seen by the next, so fixed row counts such as 3 hold in every test.
		server = new SchoolApiServer();
		server.start();
		// YXTOSS.stsToken is a static shared by every screen in the process. It is set before any
		// screen is built and cleared again in stopServer.
		YXTOSS.stsToken = JSON.parseObject("{\"IsOss\":0}", YxtStsToken.class);
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the token keeps a later test from starting with this test's value.
		YXTOSS.stsToken = null;
	}

	/**
	 * Logs in without the login screen. The flag decides the role: with "Parent" the list hides
	 * btn_right, and with "Teacher" it shows the publish button.
	 */
	private static void logIn(String userid, String name, String flag) {
		YxtUser user = new YxtUser();
		user.setUserid(userid);
		user.setName(name);
		user.setFlag(flag);
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), user);
		GlobalDatasYxt.setLogin(true);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume, so its views exist and its
		// first requests are already under way when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view and builds the screen it starts. */
	private static <T extends Activity> T open(View view, Class<T> screen) throws Exception {
		view.performClick();
		// Waits up to 2 s for the click to start a screen, and fails if the started class is not
		// the one asked for.
		Intent started = Screens.awaitStarted(2000);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return start(screen, started);
	}

	/** The list inside the screen's pull-to-refresh list. */
	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	/** Runs the looper until the list holds this many rows. */
	private static ListView awaitRows(Activity screen, int rows) throws InterruptedException {
		ListView list = list(screen);
		// At most 100 passes of 100 ms, about 10 s. The loop ends early once the count matches,
		// and the assertion after it reports the real count if it never does.
		for (int i = 0; i < 100 && list.getCount() != rows; i++) {
			Screens.run(100);
		}
		assertEquals(rows, list.getCount());
		return list;
	}

	private static YXTActionDetailActivity detail(int id, String userid) {
		// Builds the detail screen as the list would open it. The id goes in as a string, matching
		// the "Id" extra that the list itself sends.
		return start(YXTActionDetailActivity.class, new Intent().putExtra("ActionContent", "")
				.putExtra("Id", String.valueOf(id)).putExtra("UserId", userid));
	}

	private static YXTActionDetail work(ListView works, int row) {
		// Rows are read from position 1 upward in every test here.
		return (YXTActionDetail) works.getItemAtPosition(row);
	}

	@Test
	public void aParentOpensAnActivityAndLikesAndCommentsAWork() throws Exception {
		logIn(PARENT, "李家长", "Parent");
		YXTActionListActivity activities = start(YXTActionListActivity.class, new Intent());
		// Waits up to 10 s for a seeded title to show before counting rows, so the first request
		// has landed.
		assertNotNull(Screens.awaitText(activities, "经典诵读", 10000));
		ListView list = awaitRows(activities, 3);
		// The title is compared as the server sends it, still URL-encoded. Other checks decode
		// titles with URLDecoder before comparing.
		assertEquals("%E6%98%A5%E5%AD%A3%E7%BB%98%E7%94%BB%E6%AF%94%E8%B5%9B", ((YXTActionList) list.getItemAtPosition(2)).getTitle());
		// A parent cannot publish, so the title-bar button stays hidden.
		assertEquals(View.GONE, activities.findViewById(R.id.btn_right).getVisibility());
		// Tapping position 1 must open activity 2. The remaining detail checks rely on that
		// activity.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = Screens.awaitStarted(1000);
		assertEquals("2", opened.getStringExtra("Id"));

		YXTActionDetailActivity detail = start(YXTActionDetailActivity.class, opened);
		assertNotNull(Screens.awaitText(detail, "春晓读后感：春天的早晨真美。", 10000));
		ListView works = awaitRows(detail, 3);
		// The hand-in icon shows for activity 2. It stays hidden for the ended activity 1 in the
		// next test.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_right_icon).getVisibility());
		// In the seeded data, row 2 already carries this parent's like.
		assertEquals("李家长", work(works, 2).getFavorUser());
		// Builds a fresh row through the adapter, so a click goes to the adapter's listeners. The
		// same view is kept, and its texts are read after the like lands.
		View row = works.getAdapter().getView(1, null, works);
		row.findViewById(R.id.tv_action_praise).performClick();
		// Polls the row's model for up to about 5 s until its like count leaves 0.
		for (int i = 0; i < 50 && work(works, 1).getFavorCount() == 0; i++) {
			Screens.run(100);
		}
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_action_praise)).getText().toString());
		assertEquals("李家长", ((TextView) row.findViewById(R.id.tv_action_praise_people)).getText().toString());

		// Tapping the comment count opens the comment bar at the foot of the screen.
		row.findViewById(R.id.tv_action_comment_num).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment_content).getVisibility());
		((EditText) detail.findViewById(R.id.et_comment_content)).setText("写得真好");
		detail.findViewById(R.id.tv_action_send_comment).performClick();
		// Sending a comment gives no signal to wait on, so the looper just runs for 1 s.
		Screens.run(1000);

		// A new detail screen reloads from the server, so these checks see stored values and not
		// the rows already in memory.
		works = awaitRows(detail(2, PARENT), 3);
		assertEquals(1, work(works, 1).getIsFavor());
		assertEquals(1, work(works, 1).getCommentList().size());
		assertEquals("李家长", work(works, 1).getCommentList().get(0).getFromUser());
		// Comment text is stored URL-encoded and is decoded as UTF-8 before comparing.
		assertEquals("写得真好", URLDecoder.decode(work(works, 1).getCommentList().get(0).getContent(), "UTF-8"));
	}

	@Test
	public void anEndedActivityTakesNoWorksAndTakingBackALikeTakesOutTheName() throws Exception {
		logIn(TEACHER, "王老师", "Teacher");
		// Activity 1 is ended, so the hand-in icon stays hidden.
		YXTActionDetailActivity ended = detail(1, TEACHER);
		ListView works = awaitRows(ended, 2);
		assertEquals(View.GONE, ended.findViewById(R.id.iv_right_icon).getVisibility());
		View row = works.getAdapter().getView(1, null, works);
		// In the seeded data, row 1 already shows the teacher's like.
		assertEquals("王老师", ((TextView) row.findViewById(R.id.tv_action_praise_people)).getText().toString());
		row.findViewById(R.id.tv_action_praise).performClick();
		// Waits until the count leaves 1. Tapping a work you already like takes the like back.
		for (int i = 0; i < 50 && work(works, 1).getFavorCount() == 1; i++) {
			Screens.run(100);
		}
		assertEquals("0", ((TextView) row.findViewById(R.id.tv_action_praise)).getText().toString());
		// Reloading shows that the taken-back like was stored on the server, not only in the row.
		assertEquals(0, work(awaitRows(detail(1, TEACHER), 2), 1).getFavorCount());
	}

	/** Opens the publish screen from the teacher's list. */
	private static YXTPublishActionActivity publishScreen() throws Exception {
		// Waiting for the 3 seeded rows makes sure the list has loaded before the button is read.
		YXTActionListActivity activities = start(YXTActionListActivity.class, new Intent());
		awaitRows(activities, 3);
		TextView publish = (TextView) activities.findViewById(R.id.btn_right);
		assertEquals("发布", publish.getText().toString());
		return open(publish, YXTPublishActionActivity.class);
	}

	@Test
	public void aTeacherPublishesAnActivityForAClassWithAPictureAndItHeadsTheList() throws Exception {
		logIn(TEACHER, "王老师", "Teacher");
		YXTPublishActionActivity publish = publishScreen();
		publish.findViewById(R.id.rl_action_scope).performClick();
		// The scope screen is started for a result. Its intent is taken from the shadow so the
		// screen can be built here and its result fed back.
		Intent scopeIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		YXTActionScopeActivity scope = start(YXTActionScopeActivity.class, scopeIntent);
		ListView grades = (ListView) scope.findViewById(R.id.lv_action_scope);
		// The grades adapter is only set once the grade list has come back, so the test polls for
		// it for up to about 10 s.
		for (int i = 0; i < 100 && grades.getAdapter() == null; i++) {
			Screens.run(100);
		}
		assertEquals(2, grades.getAdapter().getCount());
		View fifth = grades.getAdapter().getView(1, null, grades);
		assertEquals("五年级", ((TextView) fifth.findViewById(R.id.tv_action_scope_grade)).getText().toString());
		GridView classes = (GridView) fifth.findViewById(R.id.kgv_action_class);
		// Ticks the first class in the fifth grade's class grid through a row built by the class
		// adapter.
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.cb_class_name).performClick();
		scope.findViewById(R.id.btn_right).performClick();
		// Hands the scope screen's result code and intent to the publish screen's
		// onActivityResult, under the original request, as if the scope screen had finished.
		shadowOf(publish).receiveResult(scopeIntent, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
		assertEquals("五年级二班", ((TextView) publish.findViewById(R.id.tv_scope_content)).getText().toString());

		pickFromAlbum(publish, picture("poster.jpg"));
		((EditText) publish.findViewById(R.id.et_action_title)).setText("冬季跳绳赛");
		((EditText) publish.findViewById(R.id.et_action_content)).setText("每班选五名同学参加。");
		((TextView) publish.findViewById(R.id.tv_action_end_time)).setText("2099-01-10 16:00");
		// the picture cannot reach the server: publishing can be tried again
		server.stop();
		// With the server down the send fails. The button is re-enabled after the failure, which
		// Screens.await waits for before the retry.
		publish.findViewById(R.id.btn_right).performClick();
		Screens.await(() -> publish.findViewById(R.id.btn_right).isEnabled());
		assertEquals("icon", ((GridView) publish.findViewById(R.id.kgv_action_picture)).getAdapter().getItem(0));
		// A restarted server reloads the seeded data, so the list afterwards shows 3 seeded rows
		// plus the new one.
		server = new SchoolApiServer();
		server.start();
		publish.findViewById(R.id.btn_right).performClick();
		// Polls for up to about 10 s until the publish screen finishes itself after a successful
		// send.
		for (int i = 0; i < 100 && !publish.isFinishing(); i++) {
			Screens.run(100);
		}
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// Four rows: the new activity heads the list, above the 3 seeded ones.
		ListView list = awaitRows(start(YXTActionListActivity.class, new Intent()), 4);
		YXTActionList created = (YXTActionList) list.getItemAtPosition(0);
		assertEquals("冬季跳绳赛", URLDecoder.decode(created.getTitle(), "UTF-8"));
		assertEquals(1, created.getImages().size());
		// The end time is set far ahead, so the new activity is still open.
		assertEquals(1, created.getIsOpen());
		// the parent, whose child is in that class, sees it too
		logIn(PARENT, "李家长", "Parent");
		// The parent's list shows the same activity at the top, compared by id.
		assertEquals(created.getId(), ((YXTActionList) awaitRows(start(YXTActionListActivity.class, new Intent()), 4)
				.getItemAtPosition(0)).getId());
	}

	@Test
	public void anActivityWithoutScopeOrTitleIsNotSent() throws Exception {
		logIn(TEACHER, "王老师", "Teacher");
		YXTPublishActionActivity publish = publishScreen();
		((EditText) publish.findViewById(R.id.et_action_title)).setText("冬季跳绳赛");
		// Scope is checked before title: with a title but no scope, the scope message shows.
		publish.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择活动范围", ShadowToast.getTextOfLatestToast());

		((EditText) publish.findViewById(R.id.et_action_title)).setText("");
		// Calls onActivityResult directly with a scope result in the JSON form the scope screen
		// returns. No screen needs to be started for this.
		shadowOf(publish).callOnActivityResult(11, 3, new Intent().putExtra("ScopeContent",
				"[{\"GradeName\":\"三年级\",\"Classes\":[{\"ClassId\":\"A05B7D64-0001-4000-8000-000000000001\","
						+ "\"ClassName\":\"三年级一班\",\"OnSelected\":true}]}]"));
		publish.findViewById(R.id.btn_right).performClick();
		// Now the scope is set and the title is empty, so the title message shows.
		assertEquals("活动标题不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any request that was wrongly sent time to land before the list is counted.
		Screens.run(500);
		// Still only the 3 seeded activities, so neither try reached the server.
		assertEquals(3, awaitRows(start(YXTActionListActivity.class, new Intent()), 3).getCount());
	}

	@Test
	public void aParentHandsInAWorkWithTextAndAVoiceClip() throws Exception {
		logIn(PARENT, "李家长", "Parent");
		YXTActionDetailActivity detail = detail(2, PARENT);
		awaitRows(detail, 3);
		// The hand-in icon on the detail screen opens the upload screen.
		YXTActionUploadWorksActivity upload = open(detail.findViewById(R.id.iv_right_icon), YXTActionUploadWorksActivity.class);
		((EditText) upload.findViewById(R.id.tv_action_works_text)).setText("登鹳雀楼");
		// Start recording reveals the audio panel with the hold-to-record button.
		upload.findViewById(R.id.iv_action_start_recording).performClick();
		View record = upload.findViewById(R.id.arb_audio_recording);
		assertEquals(View.VISIBLE, upload.findViewById(R.id.fl_action_audio).getVisibility());
		// Press, run 3 s of looper time, release: a hold of about 3 s.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Screens.run(3000);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Screens.run(200);
		assertEquals(View.VISIBLE, upload.findViewById(R.id.ll_action_detail_voice).getVisibility());
		String seconds = ((TextView) upload.findViewById(R.id.tv_action_audio_time)).getText().toString().trim();
		// The label is the whole seconds followed by two apostrophes. The 3 to 9 range leaves room
		// for timing slack.
		assertTrue(seconds, seconds.matches("[3-9]''"));
		// the server turns the first try down (an account it does not know), and the parent tries again
		logIn("B16C8E75-0002-4000-8000-0000000000FF", "李家长", "Parent");
		// Sent under an account the server does not know, so this try is turned down and the
		// button comes back enabled.
		upload.findViewById(R.id.btn_right).performClick();
		Screens.await(() -> upload.findViewById(R.id.btn_right).isEnabled());
		assertEquals("icon", ((GridView) upload.findViewById(R.id.kgv_action_picture)).getAdapter().getItem(0));
		// Back to the real parent before the retry.
		logIn(PARENT, "李家长", "Parent");

		upload.findViewById(R.id.btn_right).performClick();
		for (int i = 0; i < 100 && !upload.isFinishing(); i++) {
			Screens.run(100);
		}
		assertEquals("参与成功", ShadowToast.getTextOfLatestToast());
		// Four works now, and the one just handed in is read at row 1.
		ListView works = awaitRows(detail(2, PARENT), 4);
		YXTActionDetail handedIn = work(works, 1);
		assertEquals("登鹳雀楼", URLDecoder.decode(handedIn.getContent(), "UTF-8"));
		assertEquals("AUDIO", handedIn.getAttachList().get(0).getType());
		// The attachment's size holds the recorded seconds, without the apostrophes shown on
		// screen.
		assertEquals(seconds.replace("''", ""), handedIn.getAttachList().get(0).getSize());
		// Text and voice give only one attachment: the text goes into the work's content.
		assertEquals(1, handedIn.getAttachList().size());
	}

	@Test
	public void anEmptyWorkIsNotSent() throws Exception {
		logIn(PARENT, "李家长", "Parent");
		YXTActionDetailActivity detail = detail(2, PARENT);
		awaitRows(detail, 3);
		YXTActionUploadWorksActivity upload = open(detail.findViewById(R.id.iv_right_icon), YXTActionUploadWorksActivity.class);
		// a voice clip that another app broadcasts is no part of the work
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("audio.action")
				.putExtra("filename", File.createTempFile("clip", ".amr").getPath()).putExtra("time", "3"));
		// Lets the broadcast be delivered. The voice row stays gone, so the screen ignored the
		// clip.
		Screens.run(200);
		assertEquals(View.GONE, upload.findViewById(R.id.ll_action_detail_voice).getVisibility());
		// a try with text that the server turns down, then the text taken out again
		logIn("B16C8E75-0002-4000-8000-0000000000FF", "李家长", "Parent");
		EditText text = (EditText) upload.findViewById(R.id.tv_action_works_text);
		text.setText("登鹳雀楼");
		upload.findViewById(R.id.btn_right).performClick();
		// Waits for the refused try to re-enable the button before the text is cleared.
		Screens.await(() -> upload.findViewById(R.id.btn_right).isEnabled());
		logIn(PARENT, "李家长", "Parent");
		text.setText("");
		// With the voice ignored and the text cleared, the work is empty, and the check runs
		// before anything is sent.
		upload.findViewById(R.id.btn_right).performClick();
		Screens.run(500);
		assertEquals("作品内容不能为空", ShadowToast.getTextOfLatestToast());
		// Still 3 works: neither try added one.
		assertEquals(3, awaitRows(detail(2, PARENT), 3).getCount());
	}

	/**
	 * Picks a picture as the user does: the add tile of the screen's picture grid, "从相册中选择" in the picker's
	 * dialog, the system album's answer to the picker, and the picker's answer to the screen.
	 */
	static void pickFromAlbum(Activity screen, File picture) throws Exception {
		GridView tiles = (GridView) screen.findViewById(R.id.kgv_pick_image);
		// The add tile is the grid's last position. The click goes to its iv_container_item child,
		// which holds the listener.
		tiles.getAdapter().getView(tiles.getCount() - 1, null, tiles).findViewById(R.id.iv_container_item).performClick();
		// The picker's choice list sits inside the latest dialog's window, so it is found by
		// walking the decor view.
		ListView choices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		PickImageActivity picker = start(PickImageActivity.class, pick.intent);
		// The picker starts the system album for a result. That album is answered with RESULT_OK
		// and a file Uri of the picture.
		Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Forwards the picker's result to the screen under the original pick intent, so the
		// request matches what the screen started.
		shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Depth-first search in child order. It returns the first ListView found, or null when the
	 * tree has none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A small picture file in the album. */
	static File picture(String name) throws Exception {
		// A small 64 by 48 image with one pixel changed, so the file holds a real, non-uniform
		// picture.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xFF0000);
		// Written to the app's external cache, and handed to the picker only as a file Uri.
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
