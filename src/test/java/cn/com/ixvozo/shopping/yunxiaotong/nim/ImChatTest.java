/*
 * End-to-end IM chat tests on Robolectric. Before each test, a fresh stub server is started, a
 * station is set, and the splash screen runs, which starts the tab screen. Tests log users in
 * through the login screen, then drive contacts, profiles, one-to-one and team sessions, the
 * principal's mailbox, custom notice messages and page sharing. Many tests send as one user, then
 * log in as another and check unread counts and what each session shows. The helpers tap a row,
 * then build whatever activity was just started after asserting its class, so logIn must come
 * before any session is opened.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim;

import static cn.com.ixvozo.shopping.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.sqllite.RemindDBManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTActionDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCostProjectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFriendCircleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLinkmanInfoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLinkmanListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTMailBoxActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNoticeListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPrincipalMailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTReplyActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareFriendListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareParentListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareWebViewActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTUserInfoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.nim.main.activity.TeamListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.activity.ChooseTeamMemberActivity;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.activity.TeamMessageActivity;
import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** IM chat from the tab screen: contacts, one-to-one and team sessions, and the server's notice messages. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

	/**
	 * Mobile numbers of the stub server's accounts; logIn always pairs them with the password
	 * 123456.
	 */
	private static final String TEACHER = "13800000001";
	private static final String PARENT = "13800000002";
	private static final String OTHER_PARENT = "13800000006";
	/**
	 * Team id of the class team, used to open its session and to query the mention reminders.
	 */
	private static final String CLASS_3_1 = "A05B7D64-0001-4000-8000-000000000001";
	/**
	 * School id passed as the "school" extra to the principal's mailbox and expected back in the
	 * reply notice's intent.
	 */
	private static final String SCHOOL = "9E4A6C53-0001-4000-8000-000000000001";

	private SchoolApiServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept for the whole test so logIn can pause and resume the tab screen, and tests can read its
	 * badge view.
	 */
	private ActivityController<YXTTabActivity> tabs;

	@Before
	public void startTheApp() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// Marks the app as logged out before the splash runs.
		GlobalDatasYxt.setLogin(false);
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(context, station);
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		// The tab screen is built from the intent the splash started, so it gets the same extras
		// it would get in the app.
		tabs = Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(10000)).setup();
	}

	@After
	public void stopServer() {
		// A separate SchoolApiServer is started and stopped around each test.
		server.stop();
	}

	@Test
	public void contactsListTheClassAndAStudentsParentsAndOpenAChat() throws Exception {
		logIn(TEACHER);
		YXTLinkmanListActivity contacts = Robolectric.buildActivity(YXTLinkmanListActivity.class).setup().get();
		assertNotNull(Screens.awaitText(contacts, "李小明", 10000));
		assertNotNull(Screens.awaitText(contacts, "五年级二班", 1000));
		YXTLinkmanInfoActivity info = open(contacts, "李小明", YXTLinkmanInfoActivity.class);
		assertNotNull(Screens.awaitText(info, "三年级一班", 10000));
		assertNotNull(Screens.awaitText(info, "父亲", 10000));

		// student_chat starts a one-to-one session, and its "account" extra is a number other than
		// either login, which the assertion two lines below checks.
		info.findViewById(R.id.student_chat).performClick();
		Intent chat = Screens.awaitStarted(1000);
		assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000003", chat.getStringExtra("account"));
	}

	@Test
	public void aChatMembersProfileShowsTheFamilyAndOpensAChat() throws Exception {
		logIn(TEACHER);
		// userId carries an "@localhost" suffix; the chat button must still start a session whose
		// account is the plain PARENT number.
		Intent member = new Intent(context, YXTUserInfoActivity.class).putExtra("userId", PARENT + "@localhost")
				.putExtra("username", "李家长").putExtra("nickName", "李家长").putExtra("sessionType", "team");
		YXTUserInfoActivity profile = Robolectric.buildActivity(YXTUserInfoActivity.class, member).setup().get();
		assertNotNull(Screens.awaitText(profile, "李小红的父亲", 10000));
		// The member's classes are shown joined by a comma with no space.
		assertNotNull(Screens.awaitText(profile, "三年级一班,五年级二班", 1000));

		profile.findViewById(R.id.btn_chat).performClick();
		assertEquals(PARENT, Screens.awaitStarted(1000).getStringExtra("account"));
	}

	@Test
	public void twoUsersTalkOneToOneAndInTheirClassTeam() throws Exception {
		logIn(TEACHER);
		YXTLinkmanListActivity contacts = Robolectric.buildActivity(YXTLinkmanListActivity.class).setup().get();
		YXTLinkmanInfoActivity info = open(contacts, "李家长", YXTLinkmanInfoActivity.class);
		// The contact's screen shows a button with this text, which opens the one-to-one session.
		Screens.awaitText(info, "发消息", 10000).performClick();
		Activity p2p = session(P2PMessageActivity.class);
		send(p2p, "明天下午开家长会");
		// group_text on the contacts screen opens the team list, whose first row is the class
		// team.
		contacts.findViewById(R.id.group_text).performClick();
		TeamListActivity teams = session(TeamListActivity.class);
		assertNotNull(Screens.awaitText(teams, "三年级一班", 10000));
		Activity team = openItem((ListView) teams.findViewById(R.id.team_list), 0, TeamMessageActivity.class);
		send(team, "请大家准时参加");

		logIn(PARENT);
		// Two unread for the parent: one one-to-one message and one team message. Opening the
		// one-to-one chat brings it to 1, and opening the team brings it to 0.
		assertEquals(2, NIMClient.getService(MsgService.class).getTotalUnreadCount());
		contacts = Robolectric.buildActivity(YXTLinkmanListActivity.class).setup().get();
		info = open(contacts, "王老师", YXTLinkmanInfoActivity.class);
		Screens.awaitText(info, "发消息", 10000).performClick();
		assertNotNull(Screens.awaitText(session(P2PMessageActivity.class), "明天下午开家长会", 1000));
		assertEquals(1, NIMClient.getService(MsgService.class).getTotalUnreadCount());
		NimUIKit.startTeamSession(context, CLASS_3_1);
		assertNotNull(Screens.awaitText(session(TeamMessageActivity.class), "请大家准时参加", 1000));
		assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
	}

	@Test
	public void noOneOutsideTheTeamSendsToIt() throws Exception {
		// An account outside the class team; its own message must not show up within 500 ms, so
		// awaitText returns null.
		logIn("13800000004");
		NimUIKit.startTeamSession(context, CLASS_3_1);
		Activity team = session(TeamMessageActivity.class);
		send(team, "我不在这个班");
		assertNull(Screens.awaitText(team, "我不在这个班", 500));
	}

	@Test
	public void aLetterAndItsReplyReachTheirReadersAsNoticeMessages() throws Exception {
		logIn(PARENT);
		Intent mailbox = new Intent(context, YXTPrincipalMailActivity.class).putExtra("school", SCHOOL);
		YXTPrincipalMailActivity mail = Robolectric.buildActivity(YXTPrincipalMailActivity.class, mailbox).setup().get();
		assertNotNull(Screens.awaitText(mail, "希望学校开设课后兴趣班。", 10000));
		((EditText) mail.findViewById(R.id.content)).setText("食堂能否增加水果？");
		mail.findViewById(R.id.submit_btn).performClick();
		// Runs for 1000 ms before switching user, because the teacher's chat below expects the
		// letter's notice message.
		Screens.run(1000);

		logIn(TEACHER);
		YXTLinkmanListActivity contacts = Robolectric.buildActivity(YXTLinkmanListActivity.class).setup().get();
		YXTLinkmanInfoActivity info = open(contacts, "李家长", YXTLinkmanInfoActivity.class);
		Screens.awaitText(info, "发消息", 10000).performClick();
		// The letter arrives as a notice message in the teacher's chat with the parent, and
		// tapping it starts the mailbox screen.
		Screens.awaitText(session(P2PMessageActivity.class), "李家长给您写了一封信", 1000).performClick();
		Intent letter = Screens.awaitStarted(1000);
		assertEquals(YXTMailBoxActivity.class.getName(), letter.getComponent().getClassName());
		// no new-notice mark for a letter: only the notice list's bubble clears it
		assertFalse(tabs.get().findViewById(R.id.tab_message_badge).getVisibility() == View.VISIBLE);
		YXTMailBoxActivity box = Robolectric.buildActivity(YXTMailBoxActivity.class, letter).setup().get();
		// The mailbox is built from the intent the notice started, so it opens on the parent's
		// letter.
		Screens.awaitText(box, "回复", 10000).performClick();
		((EditText) box.findViewById(R.id.reply_content)).setText("下周起午餐加水果。");
		box.findViewById(R.id.reply_send).performClick();
		assertNotNull(Screens.awaitText(box, "下周起午餐加水果。", 10000));

		logIn(PARENT);
		NimUIKit.startP2PSession(context, TEACHER);
		// The principal's reply comes back as a notice message in the parent's chat with the
		// teacher, and it opens the mailbox with the school id.
		Screens.awaitText(session(P2PMessageActivity.class), "校长回复了您的信件", 1000).performClick();
		Intent reply = Screens.awaitStarted(1000);
		assertEquals(YXTPrincipalMailActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(SCHOOL, reply.getStringExtra("school"));
	}

	@Test
	public void theNewNoticeBadgeShowsUntilTheNoticeOpensTheNoticeList() throws Exception {
		logIn(PARENT);
		LocalIM.get().sendCustomMessage(TEACHER, PARENT, "新通知",
				"{\"content\":\"新通知：周五运动会\",\"types\":\"Notice\",\"id\":null}");
		TextView badge = (TextView) tabs.get().findViewById(R.id.tab_message_badge);
		// The badge becomes visible only after the custom message has been received.
		await(() -> badge.getVisibility() == View.VISIBLE);
		NimUIKit.startP2PSession(context, TEACHER);
		Screens.awaitText(session(P2PMessageActivity.class), "新通知：周五运动会", 1000).performClick();

		assertEquals(YXTNoticeListActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
		// The same badge view is checked again: it is hidden once the notice list has been
		// started.
		assertFalse(badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void eachNoticeTypeOpensItsOwnScreen() throws Exception {
		// a user the other tests leave alone: the chat holds these notices alone
		logIn(OTHER_PARENT);
		// Each row holds the types value, the id value or null, the expected activity class, and
		// the extra key that must carry the id (null when no extra is checked). FriendCircle opens
		// the reply screen when it has an id and the friend-circle screen when it has none.
		String[][] notices = {
				{"NewActivity", "A-1", YXTActionDetailActivity.class.getName(), "Id"},
				{"ActivityReply", "W-1", YXTReplyActivity.class.getName(), "activityid"},
				{"FriendCircle", "F-1", YXTReplyActivity.class.getName(), "activityid"},
				{"FriendCircle", null, YXTFriendCircleActivity.class.getName(), null},
				{"PayItem", null, YXTCostProjectActivity.class.getName(), null}};
		for (int i = 0; i < notices.length; i++) {
			// The first row gives {"content":"消息0","types":"NewActivity","id":"A-1"}; a null id is
			// written as a bare JSON null, not as a quoted string.
			LocalIM.get().sendCustomMessage(TEACHER, OTHER_PARENT, "新消息", "{\"content\":\"消息" + i + "\",\"types\":\""
					+ notices[i][0] + "\",\"id\":" + (notices[i][1] == null ? "null" : "\"" + notices[i][1] + "\"") + "}");
		}
		NimUIKit.startP2PSession(context, TEACHER);
		Activity chat = session(P2PMessageActivity.class);
		for (int i = 0; i < notices.length; i++) {
			// Messages are tapped in send order, and each one is found by its content text, "消息"
			// plus its index.
			Screens.awaitText(chat, "消息" + i, 1000).performClick();
			Intent started = Screens.awaitStarted(1000);
			// The types value is used as the failure message, so a failure names the notice type.
			assertEquals(notices[i][0], notices[i][2], started.getComponent().getClassName());
			if (notices[i][3] != null) {
				assertEquals(notices[i][1], started.getStringExtra(notices[i][3]));
			}
		}
	}

	@Test
	public void aPageSharedIntoChatReachesTheChosenContactAndOpens() throws Exception {
		logIn(PARENT);
		// The page URL that the teacher's web view must load at the end of the test.
		String page = "http://127.0.0.1:18113/html/article.aspx?id=D38F0B97-0004-4000-8000-000000000004";
		ShareMessage.share(tabs.get(), "logo.png", "国庆节放假安排", "国庆节放假通知", page);
		GridView sheet = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The last item of the share sheet grid is tapped; the test expects it to start the share
		// list.
		sheet.performItemClick(null, sheet.getCount() - 1, 0);
		YXTShareListActivity targets = session(YXTShareListActivity.class);
		targets.findViewById(R.id.share_friend).performClick();
		YXTShareFriendListActivity friends = session(YXTShareFriendListActivity.class);
		open(friends, "王老师", null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// After a successful share, the friend list finishes itself.
		assertTrue(friends.isFinishing());

		logIn(TEACHER);
		NimUIKit.startP2PSession(context, PARENT);
		Activity chat = session(P2PMessageActivity.class);
		assertNotNull(Screens.awaitText(chat, "国庆节放假通知", 1000));
		// The shared page shows inside the unsupported-message container, and tapping it opens the
		// share web view.
		chat.findViewById(R.id.message_item_unsupport_container).performClick();
		YXTShareWebViewActivity web = session(YXTShareWebViewActivity.class);
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aPageSharedToAStudentGoesToAParentTheTeacherPicks() throws Exception {
		logIn(TEACHER);
		Intent share = new Intent(context, YXTShareFriendListActivity.class).putExtra("title", "选择好友")
				.putExtra("content_title", "国庆节放假通知").putExtra("titleurl", "http://127.0.0.1:18113/html/article.aspx");
		YXTShareFriendListActivity friends = Robolectric.buildActivity(YXTShareFriendListActivity.class, share).setup().get();
		// Picking a student opens a list of that student's parents to choose the recipient from.
		YXTShareParentListActivity parents = open(friends, "李小明", YXTShareParentListActivity.class);
		AdapterView<?> grid = (AdapterView<?>) parents.findViewById(R.id.gridview_connectors);
		// Waits until the grid holds exactly one parent, which is then tapped at position 0.
		await(() -> grid.getCount() == 1);
		openItem(grid, 0, null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		logIn(PARENT);
		// Exactly one unread message for the parent: the shared page.
		assertEquals(1, NIMClient.getService(MsgService.class).getTotalUnreadCount());
		NimUIKit.startP2PSession(context, TEACHER);
		assertNotNull(Screens.awaitText(session(P2PMessageActivity.class), "国庆节放假通知", 1000));
	}

	@Test
	public void aMemberMentionedInTheTeamGetsTheMessageAndAReminder() throws Exception {
		logIn(TEACHER);
		NimUIKit.startTeamSession(context, CLASS_3_1);
		Activity team = session(TeamMessageActivity.class);
		((EditText) team.findViewById(R.id.nim_input_edit)).append("请@");
		Intent pick = Screens.awaitStarted(1000);
		ChooseTeamMemberActivity members = Robolectric.buildActivity(ChooseTeamMemberActivity.class, pick).setup().get();
		ListView list = (ListView) members.findViewById(R.id.lv_team_member);
		// The class team has two members, and the row at position 1 is the one tapped below.
		assertEquals(2, list.getCount());
		assertNotNull(Screens.awaitText(members, "李家长", 1000));
		openItem(list, 1, null);
		assertTrue(members.isFinishing());
		// Activities built separately are not linked, so the picker's result code and intent are
		// handed to the team session by hand.
		shadowOf(team).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		// The picked name is inserted after "@" and followed by one space.
		assertEquals("请@李家长 ", ((EditText) team.findViewById(R.id.nim_input_edit)).getText().toString());
		Robolectric.buildActivity(YXTLogoActivity.class).setup(); // the app launched again
		team.findViewById(R.id.nim_input_send).performClick();

		logIn(PARENT);
		String parentId = GlobalDatasYxt.getUser(context).getUserid();
		// Waits until the parent has exactly one reminder stored for the class team.
		await(() -> RemindDBManager.getInstance(context).R_query(parentId, CLASS_3_1).size() == 1);
		Screens.run(500);
		// After a further 500 ms, the single reminder's message id must still contain no comma.
		assertFalse(RemindDBManager.getInstance(context).R_query(parentId, CLASS_3_1).get(0).getMessageId().contains(","));
		NimUIKit.startTeamSession(context, CLASS_3_1);
		assertNotNull(Screens.awaitText(session(TeamMessageActivity.class), "请@李家长", 1000));
	}

	/** Logs in on the login screen; the tab screen, shown again, logs into the IM service. */
	private void logIn(String mobile) throws Exception {
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userid)).setText(mobile);
		((EditText) login.findViewById(R.id.et_userpwd)).setText("123456");
		// Calls the login screen's handler directly with a null view, as a tap on its button
		// would.
		login.login(null);
		await(login::isFinishing);
		// The tab screen is paused and resumed; the next line then waits until the IM account has
		// switched to this mobile number.
		tabs.pause().resume();
		await(() -> mobile.equals(NimUIKit.getAccount()));
		// Runs for 200 ms more so work that follows the IM login finishes before the test goes on.
		Screens.run(200);
	}

	/** Taps the list row showing the text and builds the screen it starts. */
	private <T extends Activity> T open(Activity list, String text, Class<T> screen) throws Exception {
		// The screen must contain an AdapterView with id gridview_connectors that holds a row
		// showing this text.
		TextView row = Screens.awaitText(list, text, 10000);
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridview_connectors);
		View item = (View) row.getParent();
		// Climbs from the text view to the row that is a direct child of the grid, because
		// getPositionForView needs that row view.
		while (item.getParent() != grid) {
			item = (View) item.getParent();
		}
		int position = grid.getPositionForView(item);
		return openItem(grid, position, screen);
	}

	/** Taps the row at position and builds the screen it starts (none when screen is null). */
	private <T extends Activity> T openItem(AdapterView<?> list, int position, Class<T> screen) throws Exception {
		// getChildAt counts visible children only, so the view passed matches the position only
		// while the list is scrolled to the top; the position is also passed as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		return screen == null ? null : session(screen);
	}

	/** Builds the screen that was just started, which must be of this class. */
	private <T extends Activity> T session(Class<T> screen) throws Exception {
		// Waits up to 1000 ms for the next started intent and fails if it targets another class.
		Intent started = Screens.awaitStarted(1000);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The activity is built with the started intent, so its extras reach it.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void send(Activity session, String text) {
		((EditText) session.findViewById(R.id.nim_input_edit)).setText(text);
		session.findViewById(R.id.nim_input_send).performClick();
	}
}
