/*
 * Exercises notices and votes end to end against a SchoolApiServer. A teacher writes a notice or
 * vote for chosen classes; the test then switches the logged-in user with logIn and checks what
 * each child's list, the sender's history and the read counts show. Screens are built from the
 * intents that clicks start, through openRow, readersFromHistory and voteRow, so every step also
 * checks which screen a row leads to. Pictures go through pickPicture, which answers the album
 * picker with a small PNG written to the cache dir. Most waits poll the Screens helpers until a
 * text or toast appears.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private static final String TEACHER = "B16C8E75-0001-4000-8000-000000000001";
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";
	/**
	 * The student id of one parent's child, passed as studentId to that child's notice list.
	 */
	private static final String XIAOMING = "B16C8E75-0003-4000-8000-000000000003";
	/**
	 * A notice id, passed as NotifyID to its readers list.
	 */
	private static final String MEETING = "C7E2A9B1-0001-4000-8000-000000000001";

	private SchoolApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// Set because YXTOSS.stsToken is static; stopServer clears it again after the test.
		YXTOSS.stsToken = JSON.parseObject("{\"IsOss\":0}", YxtStsToken.class);
		// Each test starts logged out until it calls logIn or stores a user itself.
		GlobalDatasYxt.setLogin(false);
	}

	@After
	public void stopServer() {
		server.stop();
		YXTOSS.stsToken = null;
	}

	private static void logIn(String userid, String flag, boolean isParent) {
		YxtUser user = new YxtUser();
		user.setUserid(userid);
		user.setFlag(flag);
		user.setIsparent(isParent);
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), user);
		GlobalDatasYxt.setLogin(true);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass names the screen in the intent, so it is built as if another screen had started
		// it.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Clicks the list row showing the text and builds the screen it starts. */
	private static <T extends Activity> T openRow(Activity from, String text, Class<T> screen) throws Exception {
		TextView row = Screens.awaitText(from, text, 10000);
		assertNotNull(text, row);
		View item = row;
		// Walks up from the text until the parent is the AdapterView, so item is the whole row and
		// its position can be looked up; the text must lie inside an AdapterView.
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		// Passes the row view with its position as both position and id, as a real tap on the row
		// would.
		list.performItemClick(item, position, position);
		Intent started = Screens.awaitStarted(1000);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Polls until the latest toast has this text, at most 100 steps of Screens.run(100), then
		// asserts so a failure shows the last toast.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Screens.run(100);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static Activity readerList(String notifyId) {
		return start(YXTSeeNoticeListActivity.class, new Intent().putExtra("NotifyID", notifyId));
	}

	@Test
	public void aParentReadsAChildsNoticeAndTheTeacherSeesItRead() throws Exception {
		logIn(TEACHER, "Teacher", false);
		// The class line shows the read count as read/total; no parent has read the notice yet.
		assertNotNull(Screens.awaitText(readerList(MEETING), "三年级一班（已阅读0/1）", 10000));

		logIn(PARENT, "Parent", true);
		Activity notices = start(YXTNoticeListActivity.class, new Intent());
		// A parent's notice list lists their children; this name is another child, shown before
		// the tapped row.
		assertNotNull(Screens.awaitText(notices, "李小红", 10000));
		Activity child = openRow(notices, "李小明", YXTNoticeListByChildActivity.class);
		assertNotNull(Screens.awaitText(child, "春游地点投票", 10000));
		// Opening the notice's detail marks it read; the teacher's count rises to 1/1 below.
		Activity detail = openRow(child, "本周五下午三点召开家长会，请准时参加。", YXTMessageInfoActivity.class);
		assertNotNull(Screens.awaitText(detail, "本周五下午三点召开家长会，请准时参加。", 1000));

		logIn(TEACHER, "Teacher", false);
		assertNotNull(Screens.awaitText(readerList(MEETING), "三年级一班（已阅读1/1）", 10000));
	}

	@Test
	public void aTeacherReadsTheNoticesSentToTeachers() throws Exception {
		logIn(TEACHER, "Teacher", false);
		Activity notices = start(YXTNoticeListActivity.class, new Intent());
		// A teacher's notice list holds notices addressed to teachers.
		assertNotNull(Screens.awaitText(notices, "请各班主任周四前上交学期总结。", 10000));
	}

	/** Picks a picture as the album picker answers it: the add button, the picker's album item, the picked file. */
	private static void pickPicture(Activity screen, View add) throws Exception {
		add.performClick();
		// The add click shows a dialog whose list has the album choice at position 1; findList
		// finds that list inside the dialog's decor view.
		ListView choices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals("从相册中选择", choices.getItemAtPosition(1));
		choices.performItemClick(null, 1, 1);
		Intent picker = Screens.awaitStarted(1000);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 8 by 8 PNG so the picked path points to a file that can be decoded.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		photos.add(new PhotoInfo(file.getAbsolutePath()));
		// makeDataIntent builds the data the picker returns; it is delivered with RESULT_OK
		// against the picker's own intent.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PickerContract.makeDataIntent(photos, true));
		// Gives the screen time to read and show the picked picture.
		Screens.run(1000);
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// Depth first in child order, returning the first ListView found, or null when the tree
		// holds none.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aNoticeWithAPictureReachesTheChosenClassesParentsAndTheSendersHistory() throws Exception {
		// Called first in both tests that pick and show pictures.
		Screens.startNativeGraphics();
		logIn(TEACHER, "Teacher", false);
		YXTNewSendNoticeActivity send = start(YXTNewSendNoticeActivity.class, new Intent());
		// Clicking a class name selects it as an addressee.
		Screens.awaitText(send, "三年级一班", 10000).performClick();
		((EditText) send.findViewById(R.id.text_content)).setText("明天请带好雨具。");
		GridView tiles = (GridView) send.findViewById(R.id.kgv_pick_image);
		// The first tile of the picture grid is the add tile.
		pickPicture(send, tiles.getChildAt(0).findViewById(R.id.iv_container_item));
		send.findViewById(R.id.send_message).performClick();
		awaitToast("发送成功");

		// The history must show this notice with one picture.
		Activity readers = readersFromHistory("明天请带好雨具。", 1);
		assertNotNull(Screens.awaitText(readers, "三年级一班（已阅读0/1）", 10000));
		assertNotNull(Screens.awaitText(readers, "李小明", 1000));
		@SuppressWarnings("unchecked")
		HashMap<String, String> member = (HashMap<String, String>) ((GridView) readers.findViewById(R.id.gridview))
				.getItemAtPosition(1);
		Activity group = start(YXTNoticeStatusListActitivy.class, new Intent().putExtra("name", member.get("name"))
				.putExtra("parent", member.get("parent")));
		assertNotNull(Screens.awaitText(group, "李家长", 1000));
		assertNotNull(Screens.awaitText(group, "已送达", 1000));

		logIn(PARENT, "Parent", true);
		Activity child = start(YXTNoticeListByChildActivity.class, new Intent().putExtra("name", "李小红")
				.putExtra("studentId", "B16C8E75-0004-4000-8000-000000000004"));
		// This child is not in the chosen class: their own notice shows, and after waiting 500 ms
		// awaitText returns null for the new one.
		assertNotNull(Screens.awaitText(child, "请家长督促孩子每天阅读半小时。", 10000));
		assertNull(Screens.awaitText(child, "明天请带好雨具。", 500));
		child = start(YXTNoticeListByChildActivity.class, new Intent().putExtra("name", "李小明")
				.putExtra("studentId", XIAOMING));
		Activity detail = openRow(child, "明天请带好雨具。", YXTMessageInfoActivity.class);
		assertNotNull(Screens.awaitText(detail, "明天请带好雨具。", 1000));
		LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.ll_notice_images);
		// The detail adds picture views asynchronously; waits at most 50 steps for the first one.
		for (int i = 0; i < 50 && pictures.getChildCount() == 0; i++) {
			Screens.run(100);
		}
		assertEquals(1, pictures.getChildCount());
	}

	/** The sender's history shows the notice (with this many pictures); a tap opens its readers. */
	private static Activity readersFromHistory(String text, int pictures) throws Exception {
		Activity history = start(YXTNoticeHistoryActivity.class, new Intent());
		assertNotNull(Screens.awaitText(history, text, 10000));
		// Checked only once the text shows, since the picture grid fills with the list.
		assertEquals(pictures, ((GridView) history.findViewById(R.id.gridView)).getCount());
		View row = Screens.awaitText(history, text, 1000);
		// Walks up from the text to the view with id message_list, whose click starts the readers
		// screen.
		while (row.getId() != R.id.message_list) {
			row = (View) row.getParent();
		}
		row.performClick();
		return Robolectric.buildActivity(YXTSeeNoticeListActivity.class, Screens.awaitStarted(1000)).setup().get();
	}

	@Test
	public void theOlderWriterSendsToTheChosenRoomsClassAndItsParents() throws Exception {
		// Logs in through the login API itself, posting the body NetImplYxt builds; the parsed
		// user carries the rooms as the server returns them, which this screen lists.
		YxtUser teacher = JSON.parseObject(Screens.api(ConstantYXT.LOGIN_URL,
				NetImplYxt.getInstance().getPostStrWithLoginYxtV2(1, "13800000001", "123456", "Android", "1.0")), YxtUser.class);
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), teacher);
		YXTSendNoticeActivity send = start(YXTSendNoticeActivity.class, new Intent());
		Screens.awaitText(send, "五年级二班", 10000).performClick(); // sent as the room's address
		((EditText) send.findViewById(R.id.text_content)).setText("五年级二班周四下午停课一次");
		send.findViewById(R.id.send_message).performClick();
		awaitToast("发送成功");
		// The history shows the notice with no pictures, and that room has one reader, not yet
		// read.
		assertNotNull(Screens.awaitText(readersFromHistory("五年级二班周四下午停课一次", 0), "五年级二班（已阅读0/1）", 10000));

		logIn(PARENT, "Parent", true);
		Activity child = start(YXTNoticeListByChildActivity.class, new Intent().putExtra("name", "李小红")
				.putExtra("studentId", "B16C8E75-0004-4000-8000-000000000004"));
		assertNotNull(Screens.awaitText(child, "五年级二班周四下午停课一次", 10000));
		child = start(YXTNoticeListByChildActivity.class, new Intent().putExtra("name", "李小明")
				.putExtra("studentId", XIAOMING));
		// The other child is not in that room: after waiting 3000 ms awaitText returns null.
		assertNull(Screens.awaitText(child, "五年级二班周四下午停课一次", 3000));
	}

	@Test
	public void anEmptyNoticeOrNoClassGetsTheScreensAnswer() throws Exception {
		logIn(TEACHER, "Teacher", false);
		YXTNewSendNoticeActivity send = start(YXTNewSendNoticeActivity.class, new Intent());
		TextView firstClass = Screens.awaitText(send, "三年级一班", 10000);
		send.findViewById(R.id.send_message).performClick();
		// Checks run in order: empty content is refused before the class choice is looked at.
		assertEquals("通知内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.text_content)).setText("周五放学提前。");
		send.findViewById(R.id.send_message).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		firstClass.performClick();
		// A second click deselects the class, so the screen again asks for a class.
		firstClass.performClick();
		send.findViewById(R.id.send_message).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
	}

	/** The vote screen a user opens from a list row. */
	private static YXTVoteDetailActivity voteRow(Activity list, String title) throws Exception {
		// Also waits for the title on the vote screen itself, which is filled once the server
		// answers.
		YXTVoteDetailActivity vote = openRow(list, title, YXTVoteDetailActivity.class);
		assertNotNull(Screens.awaitText(vote, title, 10000));
		return vote;
	}

	@Test
	public void aPublishedVoteIsCastOnceByAParentAndCountedOnBothSides() throws Exception {
		logIn(TEACHER, "Teacher", false);
		YXTPublishVoteActivity publish = start(YXTPublishVoteActivity.class, new Intent());
		Screens.awaitText(publish, "三年级一班", 10000).performClick();
		((EditText) publish.findViewById(R.id.et_vote_title)).setText("周末活动投票");
		((EditText) publish.findViewById(R.id.et_vote_content)).setText("选一个周末活动");
		((TextView) publish.findViewById(R.id.tv_vote_date)).setText("2030-01-01 12:00");
		ListView options = (ListView) publish.findViewById(R.id.lv_vote_options);
		((EditText) options.getChildAt(0).findViewById(R.id.et_option_content)).setText("爬山");
		((EditText) options.getChildAt(1).findViewById(R.id.et_option_content)).setText("看电影");
		publish.findViewById(R.id.tv_publish_vote).performClick();
		awaitToast("发送成功");

		Activity sent = start(YXTSentVoteDirectoryActivity.class, new Intent());
		// The teacher's sent list opens the new vote with no votes yet.
		assertNotNull(Screens.awaitText(voteRow(sent, "周末活动投票"), "0票", 1000));

		logIn(PARENT, "Parent", true);
		Activity child = start(YXTNoticeListByChildActivity.class, new Intent().putExtra("name", "李小明")
				.putExtra("studentId", XIAOMING));
		YXTVoteDetailActivity vote = voteRow(child, "周末活动投票");
		voteRow(child, "春游地点投票"); // a second vote screen opened while this one stays open
		vote.findViewById(R.id.btn_put_vote).performClick();
		// Voting with no option chosen is refused with a toast.
		assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
		Screens.awaitText(vote, "爬山", 1000).performClick();
		// Lets the choice register before the vote is sent.
		Screens.run(300);
		vote.findViewById(R.id.btn_put_vote).performClick();
		awaitToast("投票成功");

		vote = voteRow(child, "周末活动投票");
		assertNotNull(Screens.awaitText(vote, "1票", 1000));
		// Reopened after voting, the vote shows one vote and hides the vote button, so the parent
		// cannot vote again.
		assertEquals(View.GONE, vote.findViewById(R.id.btn_put_vote).getVisibility());

		logIn(TEACHER, "Teacher", false);
		sent = start(YXTSentVoteDirectoryActivity.class, new Intent());
		vote = voteRow(sent, "周末活动投票");
		assertNotNull(Screens.awaitText(vote, "1票", 1000));
		// The teacher's copy counts the vote and names the voter.
		assertNotNull(Screens.awaitText(vote, "李家长", 1000));
	}

	@Test
	public void aPictureVoteWithTwoChoicesIsCountedOnBothSides() throws Exception {
		Screens.startNativeGraphics();
		logIn(TEACHER, "Teacher", false);
		YXTPublishVoteActivity publish = start(YXTPublishVoteActivity.class, new Intent());
		Screens.awaitText(publish, "五年级二班", 10000).performClick();
		((EditText) publish.findViewById(R.id.et_vote_title)).setText("班徽投票");
		((EditText) publish.findViewById(R.id.et_vote_content)).setText("选出喜欢的班徽");
		((TextView) publish.findViewById(R.id.tv_vote_date)).setText("2030-01-01 12:00");
		CompoundButton single = (CompoundButton) publish.findViewById(R.id.sw_is_multiple_state);
		// The switch is turned on and then off again before the options are filled.
		single.setChecked(true);
		single.setChecked(false);
		// Switches the option rows to picture options, each with an album button.
		publish.findViewById(R.id.tv_image_vote).performClick();
		ListView options = (ListView) publish.findViewById(R.id.lv_vote_options);
		for (int i = 0; i < 2; i++) {
			// Runs before each pick so the row's view exists and the previous pick has been
			// applied.
			Screens.run(200);
			pickPicture(publish, options.getChildAt(i).findViewById(R.id.iv_vote_album));
		}
		publish.findViewById(R.id.tv_publish_vote).performClick();
		awaitToast("发送成功");

		logIn(PARENT, "Parent", true);
		Activity child = start(YXTNoticeListByChildActivity.class, new Intent().putExtra("name", "李小红")
				.putExtra("studentId", "B16C8E75-0004-4000-8000-000000000004"));
		YXTVoteDetailActivity vote = voteRow(child, "班徽投票");
		GridView pictures = (GridView) vote.findViewById(R.id.gv_vote_image_option);
		// Lets the picture grid lay out its children before getChildAt is used.
		Screens.run(300);
		pictures.getChildAt(0).findViewById(R.id.iv_image_vote_choose).performClick();
		pictures.getChildAt(1).findViewById(R.id.iv_image_vote_choose).performClick();
		vote.findViewById(R.id.btn_put_vote).performClick();
		awaitToast("投票成功");

		logIn(TEACHER, "Teacher", false);
		vote = voteRow(start(YXTSentVoteDirectoryActivity.class, new Intent()), "班徽投票");
		pictures = (GridView) vote.findViewById(R.id.gv_vote_image_option);
		Screens.run(300);
		// The teacher's copy counts each of the two chosen pictures once.
		assertEquals("1票", ((TextView) pictures.getChildAt(0).findViewById(R.id.tv_vote_count)).getText().toString());
		assertEquals("1票", ((TextView) pictures.getChildAt(1).findViewById(R.id.tv_vote_count)).getText().toString());
	}
}
