/*
 * Robolectric tests of the messages tab, which lists chats from the phone's database
 * (YXTDBManager) rather than from a server. Before each test the manager's static dbManager field
 * is set to null and a user with mobile ME is stored as logged in as a Parent. Each test fills
 * chat rows (C_add) or received messages (M_add), and only then builds the tab activity and taps
 * the messages tab, so the tab reads rows that already exist. The tests check the grid adapter's
 * order, the unread count, the chat intent, the search filter, and that a user who logs in next
 * does not see the previous user's chats.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSettingActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messages tab: the chats stored on the phone, pinned first, newest next, and a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

	/**
	 * Mobile of the logged-in user. Rows whose myname is ME belong to this user; rows with another
	 * number belong to another account and must stay hidden.
	 */
	private static final String ME = "13800000002";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void logInWithANewDatabase() throws Exception {
		// a new process: this test's database
		forget(YXTDBManager.class, "dbManager");
		// The user is stored after the reset, so the first getInstance in each test happens with
		// this login in place.
		logIn(ME, "Parent");
	}

	@After
	public void logOut() {
		GlobalDatasYxt.clearUser(context);
		GlobalDatasYxt.setLogin(false);
	}

	@Test
	public void aLoggedInUserSeesTheStoredChatsPinnedFirstThenNewestAndTapsOneOpen() throws Exception {
		YXTDBManager db = YXTDBManager.getInstance(context);
		db.C_add(chat(ME, "wang@chat", "王老师", "2024-05-01 08:00:00", ""));
		db.C_add(chat(ME, "zhang@chat", "张老师", "2024-04-01 08:00:00", "top"));
		// A newer chat belonging to another account; it must not appear in the list.
		db.C_add(chat("13800000009", "li@chat", "另一个账号的会话", "2024-05-09 08:00:00", ""));
		// three received messages whose chat row is missing: the tab makes the row from them
		for (String text : new String[] { "你好", "请注意", "明天交作业" }) {
			// Three unread messages from zhao@chat, which the unread badge later counts as 3.
			db.M_add(received(ME, "zhao@chat", "赵老师", text));
		}

		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_message).performClick();
		assertNotNull(Screens.awaitText(tabs, "赵老师", 5000));
		GridView grid = (GridView) tabs.findViewById(R.id.conversationGridView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((YxtChatView) grid.getAdapter().getItem(i)).userName);
		}
		// The first item has no userName, and the test expects "校园活动" on screen. Next comes the
		// pinned 张老师, although its April date is the oldest. Then 赵老师 (messages of 2024-05-03)
		// precedes 王老师 (2024-05-01), and the other account's chat is absent.
		assertEquals(Arrays.asList(null, "张老师", "赵老师", "王老师"), names);
		assertNotNull(Screens.awaitText(tabs, "校园活动", 100));
		// Index 2 is 赵老师's cell, per the order asserted above.
		TextView unread = (TextView) grid.getChildAt(2).findViewById(R.id.conversation_unread);
		assertEquals("3", unread.getText().toString());

		grid.getChildAt(2).performClick();
		Intent chat = Screens.awaitStarted(1000);
		// Opening the chat passes the peer as userId and the logged-in mobile as USERID.
		assertEquals("cn.com.ixvozo.shopping.yunxiaotong.activity.YxtClientActivity", chat.getComponent().getClassName());
		assertEquals("zhao@chat", chat.getStringExtra("userId"));
		assertEquals(ME, chat.getStringExtra("USERID"));
	}

	@Test
	public void searchingForAPinnedChatsNameListsIt() throws Exception {
		YXTDBManager db = YXTDBManager.getInstance(context);
		db.C_add(chat(ME, "wang@chat", "王老师", "2024-05-01 08:00:00", ""));
		db.C_add(chat(ME, "zhang@chat", "张老师", "2024-04-01 08:00:00", "top"));
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_message).performClick();
		assertNotNull(Screens.awaitText(tabs, "王老师", 5000));

		((EditText) tabs.findViewById(R.id.filter_edit)).setText("张");
		assertNotNull(Screens.awaitText(tabs, "张老师", 1000));
		// After filtering on "张", only the pinned chat may remain. The test expects null when 王老师
		// is not found within 100 ms.
		assertNull(Screens.awaitText(tabs, "王老师", 100));
	}

	@Test
	public void loggingOutAfterTheTabWasShownLeavesTheNextUserTheirOwnChats() throws Exception {
		YXTDBManager db = YXTDBManager.getInstance(context);
		// more stored messages than chat rows: the tab's query looks the user up for each
		db.M_add(received(ME, "zhao@chat", "赵老师", "你好"));
		db.M_add(received(ME, "zhao@chat", "赵老师", "请注意"));
		// A message stored for 13800000001, the account that logs in next.
		db.M_add(received("13800000001", "li@chat", "李家长", "收到"));
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_message).performClick();
		assertNotNull(Screens.awaitText(tabs, "赵老师", 5000));

		// Logging out from the settings screen starts a screen whose intent is reused, after the
		// new login, to build the second tab activity.
		Screens.click(Robolectric.buildActivity(YXTSettingActivity.class).setup().get(), "退出登录");
		Intent next = Screens.awaitStarted(1000);
		logIn("13800000001", "Teacher");
		YXTTabActivity again = Robolectric.buildActivity(YXTTabActivity.class, next).setup().get();
		again.findViewById(R.id.tab_message).performClick();
		assertNotNull(Screens.awaitText(again, "李家长", 5000));
		// The previous user's chat must not leak into the new user's list.
		assertNull(Screens.awaitText(again, "赵老师", 100));
	}

	/** The user as the login screen saves it. */
	private static void logIn(String mobile, String flag) {
		YxtUser user = new YxtUser();
		// The user id is a fixed prefix followed by the mobile, e.g. "13800000002" gives
		// "B16C8E75-0002-4000-8000-000013800000002".
		user.setUserid("B16C8E75-0002-4000-8000-0000" + mobile);
		user.setMobile(mobile);
		user.setFlag(flag);
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), user);
		GlobalDatasYxt.setLogin(true);
	}

	private static YxtMessage received(String me, String from, String name, String text) {
		YxtMessage in = new YxtMessage();
		in.myname = me;
		in.userid = from;
		in.userName = name;
		in.msg = text;
		// Every received message has the same date and is stored as incoming and unread.
		in.date = "2024-05-03 08:00:00";
		in.from = "IN";
		in.type = "TEXT";
		in.status = "unread";
		in.chatItemState = "";
		return in;
	}

	private static void forget(Class<?> single, String name) throws Exception {
		Field field = single.getDeclaredField(name);
		field.setAccessible(true);
		// Passing null as the target only works for a static field. A wrong name throws
		// NoSuchFieldException.
		field.set(null, null);
	}

	private static YxtChatView chat(String me, String userid, String name, String date, String top) {
		YxtChatView row = new YxtChatView();
		row.myname = me;
		row.userid = userid;
		row.userName = name;
		row.msg = "收到";
		row.date = date;
		row.type = "TEXT";
		// "top" marks a chat as pinned, and an empty string leaves it unpinned.
		row.top = top;
		row.chatItemState = "";
		return row;
	}
}
