/*
 * Drives the class-circle screens under Robolectric, with a new SchoolApiServer started before
 * each test and stopped after it. Each test puts a user into GlobalDatasYxt, either directly
 * through logIn or through the splash and tab screens. It then builds the feed, post,
 * class-choice, detail and picture screens from the intents the previous screen started. Server
 * answers arrive asynchronously, so the helpers poll with Screens.run until a list reaches an
 * expected count or a view shows a text, and only then assert. Building a fresh feed with feed(n)
 * reloads it from the server, which checks that a like, comment, post or delete was kept there and
 * not only in the local list.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.pullrefresh.PullToRefreshListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTFriendCircleInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

/** The class circle: the feed with likes, comments and deleting one's own post, posting, one post's detail. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleTest {

	/**
	 * User ids that logIn stores; which of them is logged in decides the like lists and which rows
	 * offer a delete button.
	 */
	private static final String TEACHER = "B16C8E75-0001-4000-8000-000000000001";
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";
	/**
	 * Set as the user's room ids. The class chooser lists the rooms in this order, so grid
	 * position 0 is the first room.
	 */
	private static final String[] ROOMS = {
			"{\"RoomId\":\"A05B7D64-0001-4000-8000-000000000001@conference.localhost\",\"RoomName\":\"三年级一班\"}",
			"{\"RoomId\":\"A05B7D64-0002-4000-8000-000000000002@conference.localhost\",\"RoomName\":\"五年级二班\"}"};

	/**
	 * A new instance is started before each test and stopped after it.
	 */
	private SchoolApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// YXTOSS.stsToken is static, so it is set here before any screen starts and cleared in
		// stopServer so it does not carry over into other test classes.
		YXTOSS.stsToken = JSON.parseObject("{\"IsOss\":0}", YxtStsToken.class);
	}

	@After
	public void stopServer() {
		server.stop();
		YXTOSS.stsToken = null;
	}

	/** Logs in as the login answer leaves the user: id, name and the class rooms. */
	private static void logIn(String userid, String name) {
		YxtUser user = new YxtUser();
		user.setUserid(userid);
		user.setName(name);
		user.setRoomIds(ROOMS);
		// The user is saved before setLogin(true), so any screen built afterwards sees a logged-in
		// user with these rooms.
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), user);
		GlobalDatasYxt.setLogin(true);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start, resume and makes the screen visible, so the screen's first
		// load has already been requested when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The feed as the Me tab's "班级圈" or a notice without an id opens it, once it holds this many posts. */
	private static YXTFriendCircleActivity feed(int posts) throws InterruptedException {
		YXTFriendCircleActivity feed = start(YXTFriendCircleActivity.class, new Intent());
		ListView list = list(feed);
		// Polls in Screens.run(100) steps, at most 100 of them, until the count matches. The
		// assert after the loop then fails with the real count if it never did.
		for (int i = 0; i < 100 && list.getCount() != posts; i++) {
			Screens.run(100);
		}
		assertEquals(posts, list.getCount());
		return feed;
	}

	private static ListView list(Activity feed) {
		// The feed's rows live in the ListView inside the PullToRefreshListView; counts and items
		// are read from that inner list.
		return ((PullToRefreshListView) feed.findViewById(R.id.list)).getRefreshableView();
	}

	private static YXTFriendCircleInfo post(Activity feed, int row) {
		return (YXTFriendCircleInfo) list(feed).getItemAtPosition(row);
	}

	private static View row(Activity feed, int row) {
		ListView list = list(feed);
		// Each call builds a new row view from the adapter with no view to reuse, so a row taken
		// before an action does not show the state after it; the tests fetch the row again after
		// each change.
		return list.getAdapter().getView(row, null, list);
	}

	private static String text(String encoded) throws Exception {
		// Post and comment contents are compared after URL-decoding them as UTF-8, as the server
		// returns them.
		return URLDecoder.decode(encoded, "UTF-8");
	}

	/**
	 * From the program's start with the parent's saved login (the splash logs in again and keeps the server's user),
	 * the me tab's "班级圈" opens the feed.
	 */
	private static YXTFriendCircleActivity feedFromTheMeTab() throws Exception {
		// A saved station and a saved user with only id, mobile and password are stored before the
		// splash runs. The user has no name, so the name checked later must come from the server's
		// login answer.
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(RuntimeEnvironment.getApplication(), station);
		YxtUser user = new YxtUser();
		user.setUserid(PARENT);
		user.setMobile("13800000002");
		user.setPassword("123456");
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), user);
		GlobalDatasYxt.setLogin(true);
		// Building the splash starts the next screen; that started intent is awaited and used to
		// build the tab screen.
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		YXTTabActivity tabs = start(YXTTabActivity.class, Screens.awaitStarted(10000));
		tabs.findViewById(R.id.tab_me).performClick();
		((View) Screens.awaitText(tabs, "班级圈", 10000).getParent()).performClick();
		Intent opened = Screens.awaitStarted(1000);
		assertEquals(YXTFriendCircleActivity.class.getName(), opened.getComponent().getClassName());
		YXTFriendCircleActivity feed = start(YXTFriendCircleActivity.class, opened);
		// Waits for three posts without asserting; the calling test checks the rows itself.
		for (int i = 0; i < 100 && list(feed).getCount() != 3; i++) {
			Screens.run(100);
		}
		return feed;
	}

	@Test
	public void aParentLikesAndCommentsPostsAndDeletesTheirOwn() throws Exception {
		YXTFriendCircleActivity feed = feedFromTheMeTab();
		// The saved user had no name, so this name shows that the splash stored the user the
		// server returned.
		assertEquals("李家长", GlobalDatasYxt.getUser(feed).getName());
		assertNotNull(Screens.awaitText(feed, "五年级二班运动会接力赛获得第一名！", 1000));
		// Only the logged-in user's own post shows a delete button: row 0 hides it and row 1 shows
		// it.
		assertEquals(View.GONE, row(feed, 0).findViewById(R.id.delete).getVisibility());
		assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.delete).getVisibility());

		// The like updates the item at once: the liker's name is put before the one name already
		// listed, joined by a comma.
		row(feed, 0).findViewById(R.id.fabulous).performClick();
		assertEquals("李家长,王老师", post(feed, 0).getFavorUser());
		// The comment icon opens the comment bar shared by all rows; send adds to row 2's post,
		// whose comment list grows from two to three locally.
		row(feed, 2).findViewById(R.id.comment_img).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.comment_layout).getVisibility());
		((EditText) feed.findViewById(R.id.comment_edit)).setText("参观很有意义");
		feed.findViewById(R.id.send).performClick();
		assertEquals(3, post(feed, 2).getCommentList().size());
		// Gives the like and comment calls time to reach the server before the feed is rebuilt.
		Screens.run(1000);

		// The rebuilt feed comes from the server, so isFavor 1 and a favor count that went from 1
		// to 2 prove the like was stored.
		feed = feed(3);
		assertEquals(1, post(feed, 0).getIsFavor());
		assertEquals(2, post(feed, 0).getFavorCount());
		assertEquals("参观很有意义", text(post(feed, 2).getCommentList().get(2).getContent()));
		// A comment sent from the bar, not as a reply to someone, is stored with an empty toUser.
		assertEquals("", post(feed, 2).getCommentList().get(2).getToUser());

		// Delete asks for confirmation first; the positive button of the latest AlertDialog
		// confirms it.
		row(feed, 1).findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = list(feed);
		for (int i = 0; i < 100 && list.getCount() != 2; i++) {
			Screens.run(100);
		}
		// The toast and the shorter list both come after the server answers the delete.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
		// After row 1 is removed, the post that was third now sits at position 1 and has id 1.
		assertEquals(1, post(feed, 1).getId());
	}

	/** Opens the post screen from the feed's camera button. */
	private static YXTSendDynamicActivity postScreen(YXTFriendCircleActivity feed) throws Exception {
		// The camera button starts the post screen; its intent is checked before the screen is
		// built from it.
		feed.findViewById(R.id.pic).performClick();
		Intent started = Screens.awaitStarted(1000);
		assertEquals(YXTSendDynamicActivity.class.getName(), started.getComponent().getClassName());
		return start(YXTSendDynamicActivity.class, started);
	}

	@Test
	public void aTeacherPostsTextAndAPictureToOneClassAndThePostHeadsTheFeed() throws Exception {
		logIn(TEACHER, "王老师");
		YXTFriendCircleActivity feed = feed(3);
		YXTSendDynamicActivity send = postScreen(feed);
		// With no class chosen, the class line reads the "everyone" text.
		assertEquals("所有人", ((TextView) send.findViewById(R.id.class_name)).getText().toString());

		send.findViewById(R.id.choice).performClick();
		// The chooser is started for a result; taking its intent from the shadow lets the result
		// be handed back below.
		Intent choiceIntent = shadowOf(send).getNextStartedActivityForResult().intent;
		YXTChoiceClassActivity choice = start(YXTChoiceClassActivity.class, choiceIntent);
		GridView classes = (GridView) choice.findViewById(R.id.gridview_connectors);
		// position 0 is the first entry of ROOMS; clicking it deselects that room, leaving only
		// the second.
		classes.performItemClick(null, 0, 0); // 三年级一班 off
		choice.findViewById(R.id.btn_right).performClick();
		// receiveResult passes the chooser's result code and intent to the post screen the way
		// onActivityResult would receive them.
		shadowOf(send).receiveResult(choiceIntent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("五年级二班", ((TextView) send.findViewById(R.id.class_name)).getText().toString());

		ActivitiesTest.pickFromAlbum(send, ActivitiesTest.picture("relay.jpg"));
		((EditText) send.findViewById(R.id.content)).setText("颁奖典礼");
		send.findViewById(R.id.btn_right).performClick();
		// The post screen finishes itself once sending succeeds; waits for that, at most 100
		// steps.
		for (int i = 0; i < 100 && !send.isFinishing(); i++) {
			Screens.run(100);
		}
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// The reloaded feed now holds four posts with the new one at position 0, one image
		// attached.
		YXTFriendCircleInfo posted = post(feed(4), 0);
		assertEquals("颁奖典礼", text(posted.getContent()));
		assertEquals(1, posted.getAttachList().size());
		assertEquals("IMAGE", posted.getAttachList().get(0).getType());
		// the parent's classes hold 五年级二班: the parent sees it too
		logIn(PARENT, "李家长");
		// The parent's reloaded feed also holds four posts and leads with the same post id.
		assertEquals(posted.getId(), post(feed(4), 0).getId());
	}

	@Test
	public void anEmptyPostIsNotSent() throws Exception {
		logIn(PARENT, "李家长");
		YXTSendDynamicActivity send = postScreen(feed(3));
		// Sending with no text and no picture is refused with a toast.
		send.findViewById(R.id.btn_right).performClick();
		Screens.run(500);
		assertEquals("请发表您此刻的心情", ShadowToast.getTextOfLatestToast());
		// The reloaded feed still holds three posts, so nothing reached the server.
		assertEquals(3, list(feed(3)).getCount());
	}

	private static YXTReplyActivity detail(String type, int id) {
		// Both extras go as strings: activityid is the post id; activitytype is "2" for the class
		// post and "1" for the works entry, as the two detail tests use them.
		return start(YXTReplyActivity.class, new Intent().putExtra("activityid", String.valueOf(id)).putExtra("activitytype", type));
	}

	@Test
	public void aPostsDetailTakesALikeAndACommentAndShowsAPictureFullSize() throws Exception {
		logIn(TEACHER, "王老师");
		YXTReplyActivity detail = detail("2", 1);
		assertNotNull(Screens.awaitText(detail, "今天三年级一班的同学们参观了科技馆。", 10000));
		// The like count is shown in parentheses: (1) before this user's like and (2) after it.
		assertNotNull(Screens.awaitText(detail, "(1)", 100));
		detail.findViewById(R.id.fabulous).performClick();
		assertNotNull(Screens.awaitText(detail, "(2)", 10000));

		detail.findViewById(R.id.comment_img).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("下次去天文馆");
		detail.findViewById(R.id.send).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.list);
		// The detail's comment list goes from two to three once the server answers.
		for (int i = 0; i < 100 && comments.getCount() != 3; i++) {
			Screens.run(100);
		}
		assertEquals(3, comments.getCount());

		GridView pictures = (GridView) detail.findViewById(R.id.gridView);
		assertEquals(2, pictures.getCount());
		// Clicks position 1 of the two-picture grid; the started intent names that picture's file
		// under the "bitmap" extra.
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		Intent full = Screens.awaitStarted(1000);
		assertEquals("circle-museum2.png", full.getStringExtra("bitmap"));
		YXTShowPictureActivity picture = start(YXTShowPictureActivity.class, full);
		ImageView image = (ImageView) picture.findViewById(R.id.image);
		// The picture screen loads the image asynchronously; its ImageView holds a BitmapDrawable
		// once it is shown.
		for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
			Screens.run(100);
		}
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aWorksDetailShowsItsVoiceAndTakesALikeAndAComment() throws Exception {
		logIn(TEACHER, "王老师");
		YXTReplyActivity detail = detail("1", 1);
		assertNotNull(Screens.awaitText(detail, "静夜思：床前明月光，疑是地上霜。", 10000));
		// A works entry shows its voice block, with the length as a space, the number and two
		// apostrophes.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_action_detail_voice).getVisibility());
		assertNotNull(Screens.awaitText(detail, " 12''", 100));
		detail.findViewById(R.id.fabulous).performClick();
		assertNotNull(Screens.awaitText(detail, "(2)", 10000));
		// After the like, the liker line is padded with five spaces and lists two names.
		assertNotNull(Screens.awaitText(detail, "     王老师,李家长", 100));

		detail.findViewById(R.id.comment_img).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("声音洪亮");
		detail.findViewById(R.id.send).performClick();
		// The new comment shows in the detail as the writer's name, " : ", then the text.
		assertNotNull(Screens.awaitText(detail, "王老师 : 声音洪亮", 10000));
	}

	@Test
	public void aDeletedPostsDetailGoesBackToTheFeed() throws Exception {
		logIn(PARENT, "李家长");
		YXTFriendCircleActivity feed = feed(3);
		// Deletes the parent's own post in row 1 and confirms the dialog.
		row(feed, 1).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delete reach the server before the detail is opened.
		Screens.run(1000);

		// Opens the detail of post 2; the screen answers with a "does not exist" toast, starts the
		// feed and finishes itself.
		YXTReplyActivity detail = detail("2", 2);
		Intent back = Screens.awaitStarted(10000);
		assertEquals(YXTFriendCircleActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("动态不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}
}
