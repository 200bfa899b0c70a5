/*
 * Joins the live class screen under Robolectric as a student who logged in through the login
 * screen. It watches both the screen and the stub's LiveRoom for the same domain and number. open
 * builds the screen from its extras and keeps the controller and the room. Tests then act on the
 * screen and check the room's viewers, raised hands, vote counts and sign-ins, or drive the room
 * with publishVote, publishResult and rollCall and check the dialogs and toasts the screen shows.
 * Timed steps are advanced on the main looper with idleFor, while await and Screens.run wait for
 * work to arrive.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.playerdemo;

import static cn.com.ixvozo.shopping.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.RollcallDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.TestDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.TestResultDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.VoteDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.VoteResultDialog;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.gensee.player.LiveRoom;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The live class as the student joins it: panels, chat, hand, layout, votes, tests and roll call, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDemoActivityTest {

	/**
	 * The same domain goes into every intent and into LiveRoom.of, so the room the test reads is
	 * the one the screen joined.
	 */
	private static final String DOMAIN = "school.gensee.com";

	private SchoolApiServer server;
	private ActivityController<PlayerDemoActivity> controller;
	private PlayerDemoActivity live;
	private LiveRoom room;

	@Before
	public void joinAsTheStudent() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// The login flag is cleared so the login screen performs a real login. login(null) is
		// called directly with the typed mobile and password, and setup waits until that screen
		// finishes.
		GlobalDatasYxt.setLogin(false);
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userid)).setText("13800000003");
		((EditText) login.findViewById(R.id.et_userpwd)).setText("123456");
		login.login(null);
		await(login::isFinishing);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the live class as Android would, with the extras the screen reads. */
	private void open(String number) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDemoActivity.class)
				.putExtra("name", "数学直播课").putExtra("domain", DOMAIN).putExtra("number", number)
				.putExtra("joinPwd", "");
		controller = Robolectric.buildActivity(PlayerDemoActivity.class, intent).setup();
		live = controller.get();
		// The room is looked up by the same domain and number as the intent.
		room = LiveRoom.of(DOMAIN, number);
	}

	@Test
	public void theStudentJoinsChatsRaisesAHandAndLeaves() throws Exception {
		open("12345678");
		// The join is complete when the live-started toast appears. By then the screen has also
		// started LogCatService.
		await(() -> "直播（上课）中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LogCatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("数学直播课", ((TextView) live.findViewById(R.id.player_title)).getText().toString());
		assertEquals(View.GONE, live.findViewById(R.id.img_background).getVisibility());
		assertTrue(live.findViewById(R.id.imvideoview).isShown());
		assertTrue(live.findViewById(R.id.imGlDocView).isShown());
		// The room holds exactly one viewer, the logged-in student.
		assertEquals(Arrays.asList("李小明"), room.viewers());

		live.findViewById(R.id.bnt_public_chat).performClick();
		Screens.run(200);
		// The public chat panel takes the place of the document panel.
		assertFalse(live.findViewById(R.id.imGlDocView).isShown());
		((EditText) live.findViewById(R.id.live_input)).setText("老师好");
		live.findViewById(R.id.live_send).performClick();
		await(() -> ((ListView) live.findViewById(R.id.live_list)).getCount() == 1);
		// The sent message comes back as one list item: the name, a full-width colon and then the
		// text.
		assertEquals("李小明：老师好", ((ListView) live.findViewById(R.id.live_list)).getAdapter().getItem(0));
		live.findViewById(R.id.bnt_doc).performClick();
		Screens.run(200);
		assertFalse(live.findViewById(R.id.live_list).isShown());
		assertTrue(live.findViewById(R.id.imGlDocView).isShown());
		assertEquals(View.VISIBLE, live.findViewById(R.id.doc_line).getVisibility());

		live.findViewById(R.id.hand).performClick();
		// idle runs the pending main-thread work, which starts the hand countdown at 60.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60", ((TextView) live.findViewById(R.id.question_count)).getText().toString());
		// One second later the count reads 59, the hand is selected and the room lists the
		// student's hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(live.findViewById(R.id.hand).isSelected());
		assertEquals("59", ((TextView) live.findViewById(R.id.question_count)).getText().toString());
		assertEquals(Collections.singleton("李小明"), room.hands());
		// After 60 more seconds the countdown has run out, so the hand is down on the screen and
		// in the room.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(live.findViewById(R.id.hand).isSelected());
		assertTrue(room.hands().isEmpty());

		live.onBackPressed();
		Dialog leave = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) leave).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(live.isFinishing());
		// Destroying the screen removes the viewer from the room and stops LogCatService.
		controller.pause().stop().destroy();
		assertTrue(room.viewers().isEmpty());
		assertEquals(LogCatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void enlargeChangeRotateAndBackMoveThePanels() throws Exception {
		open("11112222");
		await(() -> room.viewers().size() == 1);
		// The width is read while the screen is still in portrait.
		int width = live.getWindowManager().getDefaultDisplay().getWidth();
		live.findViewById(R.id.enlarge).performClick();
		// 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE. Robolectric does not rotate on its own, so the
		// landscape configuration is delivered by hand.
		assertEquals(6, live.getRequestedOrientation());
		controller.configurationChange(landscape());
		assertEquals(View.GONE, live.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.top2_ly).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.change).getVisibility());
		// In landscape the panel's height is set to the width the display had in portrait.
		assertEquals(width, live.findViewById(R.id.top4_rl).getLayoutParams().height);

		live.findViewById(R.id.change).performClick();
		Screens.run(200);
		View upper = live.findViewById(R.id.fragement_update);
		assertFalse(live.findViewById(R.id.imvideoview).isShown());
		// change swaps the panels: the document moves into the upper area and the video is hidden.
		assertTrue(upper.findViewById(R.id.imGlDocView).isShown());

		live.findViewById(R.id.rotate).performClick();
		// 7 is SCREEN_ORIENTATION_SENSOR_PORTRAIT. Rotating sets the panel's height to the display
		// height, and the title stays hidden.
		assertEquals(7, live.getRequestedOrientation());
		assertEquals(View.GONE, live.findViewById(R.id.title).getVisibility());
		assertEquals(live.getWindowManager().getDefaultDisplay().getHeight(), live.findViewById(R.id.top4_rl).getLayoutParams().height);

		live.findViewById(R.id.v_back).performClick();
		Screens.run(200);
		// Back keeps portrait and brings the video view back.
		assertEquals(7, live.getRequestedOrientation());
		assertTrue(live.findViewById(R.id.imvideoview).isShown());
	}

	@Test
	public void aMissingDomainOrNumberStopsTheJoin() throws Exception {
		open("");
		// An empty number is refused at once with a toast, before any join.
		assertEquals("域名/编号/昵称 都不能为空", ShadowToast.getTextOfLatestToast());
		// This intent has a number but no domain or name, and its screen later shows a different
		// toast.
		Intent noDomain = new Intent(RuntimeEnvironment.getApplication(), PlayerDemoActivity.class).putExtra("number", "22223333");
		PlayerDemoActivity other = Robolectric.buildActivity(PlayerDemoActivity.class, noDomain).setup().get();
		await(() -> "initparam参数不全".equals(ShadowToast.getTextOfLatestToast()));
		other.findViewById(R.id.v_finish).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void aRecreatedScreenJoinsOnceAndStillEnlargesItsDocument() throws Exception {
		open("13572468");
		await(() -> room.viewers().size() == 1);
		// recreate destroys the activity and builds it again. The room still lists one viewer, so
		// the join is not doubled.
		controller.recreate();
		Screens.run(200);
		assertEquals(Arrays.asList("李小明"), room.viewers());
		View doc = controller.get().findViewById(R.id.imGlDocView);
		// Two taps at 0 and 100 ms, each a down followed by an up 10 ms later, form a double tap
		// on the rebuilt document view. It requests landscape, as enlarge does.
		for (int t : new int[] {0, 100}) {
			doc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			doc.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		Screens.run(200);
		assertEquals(6, controller.get().getRequestedOrientation());
	}

	@Test
	public void leavingWhileJoiningLeavesNoViewerInTheRoom() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDemoActivity.class)
				.putExtra("domain", DOMAIN).putExtra("number", "24681357");
		// The screen is created and destroyed without ever being started, and the room must end
		// with no viewer.
		Robolectric.buildActivity(PlayerDemoActivity.class, intent).create().destroy();
		Screens.run(200);
		assertTrue(LiveRoom.of(DOMAIN, "24681357").viewers().isEmpty());
	}

	private Configuration landscape() {
		// The current configuration is copied with only the orientation changed.
		Configuration config = new Configuration(live.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return config;
	}

	@Test
	public void anAnswerCardIsAnsweredCountedAndItsResultShown() throws Exception {
		open("87654321");
		await(() -> !room.viewers().isEmpty());
		// A single-choice card with answers A, B and C, of which B is right. The screen shows it
		// as a VoteDialog.
		room.publishVote(new VotePlayerGroup("card-1", "答题卡", "publish_card", Arrays.asList(new VotePlayerQuestion("", "single", 0,
				Arrays.asList(new VotePlayerAnswer("A", false), new VotePlayerAnswer("B", true), new VotePlayerAnswer("C", false))))));
		await(() -> ShadowDialog.getLatestDialog() instanceof VoteDialog);
		VoteDialog card = (VoteDialog) ShadowDialog.getLatestDialog();
		// Committing with nothing ticked is refused with a toast.
		card.findViewById(R.id.vote_commit).performClick();
		assertEquals("请先填写答案", ShadowToast.getTextOfLatestToast());

		android.widget.GridView grid = (android.widget.GridView) card.findViewById(R.id.vote_gridView);
		((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkbox_vote)).performClick();
		card.findViewById(R.id.vote_commit).performClick();
		assertFalse(card.isShowing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Screens.run(300);
		// The room counted one A for question 0 of the card.
		assertEquals(1, room.count("card-1", 0, "A"));

		room.publishResult("card-1");
		await(() -> ShadowDialog.getLatestDialog() instanceof VoteResultDialog);
		// A was wrong, so the result dialog names B as the right answer.
		assertEquals("您答错了,B 才是正确答案!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.result_txt)).getText().toString());

		// the same card again is already answered
		room.publishVote(new VotePlayerGroup("card-1", "答题卡", "publish_card", Arrays.asList(new VotePlayerQuestion("", "single", 0,
				Arrays.asList(new VotePlayerAnswer("A", true), new VotePlayerAnswer("B", false))))));
		// The same card ID is not shown again, only a toast.
		await(() -> "已经作答".equals(ShadowToast.getTextOfLatestToast()));

		// a card whose result is out before the answer is sent is expired, and not counted
		room.publishVote(new VotePlayerGroup("card-2", "答题卡", "publish_card", Arrays.asList(new VotePlayerQuestion("", "multi", 0,
				Arrays.asList(new VotePlayerAnswer("A", true), new VotePlayerAnswer("B", false), new VotePlayerAnswer("C", true))))));
		// Waits for a new VoteDialog that is not the first card's.
		await(() -> ShadowDialog.getLatestDialog() instanceof VoteDialog && ShadowDialog.getLatestDialog() != card);
		VoteDialog late = (VoteDialog) ShadowDialog.getLatestDialog();
		room.publishResult("card-2");
		// The result is published before any answer, and the wait ends once another dialog has
		// become the latest.
		await(() -> ShadowDialog.getLatestDialog() != late);
		grid = (android.widget.GridView) late.findViewById(R.id.vote_gridView);
		((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.checkbox_vote)).performClick();
		late.findViewById(R.id.vote_commit).performClick();
		// The answer ticked after the result is refused as expired, and the room counts zero for
		// it.
		assertEquals("答题已过期，提交失败", ShadowToast.getTextOfLatestToast());
		Screens.run(300);
		assertEquals(0, room.count("card-2", 0, "C"));
	}

	@Test
	public void aTestIsAnsweredAndItsResultShownThenARollCallIsSignedOrMissed() throws Exception {
		open("sx-live-3");
		await(() -> !room.viewers().isEmpty());
		// A single-choice test question worth 5 points, where "2" is right and "3" is wrong.
		room.publishVote(new VotePlayerGroup("test-1", "第一单元小测", "question", Arrays.asList(new VotePlayerQuestion("1+1=?", "single", 5,
				Arrays.asList(new VotePlayerAnswer("2", true), new VotePlayerAnswer("3", false))))));
		await(() -> ShadowDialog.getLatestDialog() instanceof TestDialog);
		TestDialog test = (TestDialog) ShadowDialog.getLatestDialog();
		ListView questions = (ListView) test.findViewById(R.id.test_listview);
		View question = questions.getAdapter().getView(0, null, questions);
		// The title joins the type label, the question text and the score.
		assertEquals("[单选] 1+1=?[5分]", ((TextView) question.findViewById(R.id.question_title)).getText().toString());
		ListView answers = (ListView) question.findViewById(R.id.item_gridview);
		((CheckBox) answers.getAdapter().getView(1, null, answers).findViewById(R.id.checkbox_vote)).performClick();
		test.findViewById(R.id.test_commit).performClick();
		assertFalse(test.isShowing());
		Screens.run(300);
		assertEquals(1, room.count("test-1", 0, "3"));
		// Three seconds after the commit, the test result dialog shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ShadowDialog.getLatestDialog() instanceof TestResultDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The roll call opens a RollcallDialog, and committing it signs the student in.
		room.rollCall(3);
		await(() -> ShadowDialog.getLatestDialog() instanceof RollcallDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.rollcall_commit).performClick();
		await(() -> "本次签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.singleton("李小明"), room.signedIn());

		// This roll call is left unanswered, so the missed toast appears, the dialog closes and
		// the room has no sign-ins.
		room.rollCall(1);
		await(() -> "您本次未签到".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(room.signedIn().isEmpty());
	}
}
