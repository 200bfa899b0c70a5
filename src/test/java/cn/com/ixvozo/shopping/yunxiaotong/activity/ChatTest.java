/*
 * Runs the XMPP chat screens against a chat server on localhost port 5222 and the stub
 * SchoolApiServer. A test logs a user in through the login screen, then waits until the tab
 * screen's chat connection is authenticated and has joined every room listed on the user. Most
 * tests also connect a second seeded user as a plain Smack client, and every message with a body
 * that it receives is collected in peerGot. Results are checked in the views, in the app's local
 * database through YXTDBManager, and in what the peer receives. Process-wide statics, the login
 * manager and XmppConnectionTool's connection, are reset or closed between tests.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static cn.com.ixvozo.shopping.Screens.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.smack.ReadStatus;
import cn.com.ixvozo.shopping.yunxiaotong.smack.SendReadStatus;
import cn.com.ixvozo.shopping.yunxiaotong.smack.XmppConnectionTool;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTOpenFireLoginManager;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The XMPP chat against the chat server (prosody, stubs/chat/setup.sh): the tab screen logs the user in and joins the
 * rooms, one-to-one and group chat with a second seeded user on another device (a plain XMPP client here).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private static final String TEACHER = "13800000001";
	private static final String PARENT = "13800000002";
	/**
	 * A room JID on the conference service. The do-not-disturb API takes the part before "@",
	 * upper-cased.
	 */
	private static final String ROOM = "a05b7d64-0001-4000-8000-000000000001@conference.localhost";
	/** The room of the history test alone: its record fits one page. */
	private static final String HISTORY_ROOM = "a05b7d64-0002-4000-8000-000000000002@conference.localhost";

	private SchoolApiServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private XMPPTCPConnection peer;
	/**
	 * A CopyOnWriteArrayList because Smack's async listener adds from its own threads while the
	 * test thread iterates and removes.
	 */
	private final List<Message> peerGot = new CopyOnWriteArrayList<Message>();

	@Before
	public void start() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// The chat login manager is process-wide: forget the earlier tests' one.
		Field manager = YXTOpenFireLoginManager.class.getDeclaredField("loginManager");
		manager.setAccessible(true);
		// A static field, so null is set on no instance.
		manager.set(null, null);
		// Starts as logged out, so the login screen runs its full login.
		GlobalDatasYxt.setLogin(false);
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		// A station is stored for the app before any screen is built.
		GlobalDatasYxt.setStation(context, station);
	}

	@After
	public void stop() {
		if (peer != null) {
			peer.disconnect();
		}
		// as the app quits: a connection closed otherwise schedules a re-login 5 s later (MyConnectionListener),
		// which would log the user in again in the next test and knock that test's login out
		GlobalDatasYxt.setUserQuit(true);
		// Closed only after the quit flag is set, so the close is treated as a quit.
		XmppConnectionTool.closeConnection();
		server.stop();
	}

	@Test
	public void theTabScreenLogsInToChatAndATextReachesTheParentWithReceiptsAndTheReplyTopsTheMessagesTab() throws Exception {
		YXTTabActivity tabs = loggedIn(TEACHER);
		peer = device(PARENT);

		// USERID is the own mobile; userId is the other side's full JID.
		Intent open = new Intent(context, YxtClientActivity.class).putExtra("USERID", TEACHER)
				.putExtra("userId", PARENT + "@localhost").putExtra("userName", "李家长");
		ActivityController<YxtClientActivity> screen = Robolectric.buildActivity(YxtClientActivity.class, open).setup();
		EditText text = (EditText) screen.get().findViewById(R.id.formclient_text);
		text.setText("明天见");
		// The send action on the editor sends the text, as the keyboard's send key would.
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Screens.await(() -> !peerGot.isEmpty());
		assertTrue(peerGot.get(0).getBody(), peerGot.get(0).getBody().contains("明天见"));
		// The stanza id is also the message id of the teacher's local row, and sent() looks that
		// row up by it.
		String id = peerGot.get(0).getStanzaId();
		// sent() gives an empty message until the row exists, so the status stays null and polling
		// goes on.
		Screens.await(() -> "ok".equals(sent(id).status)); // delivered: the parent's device sent the receipt

		// A read mark is a plain message with a SendReadStatus extension naming the ids that were
		// read. The teacher's app turns it into the status "reading".
		Message read = new Message(TEACHER + "@localhost");
		SendReadStatus status = new SendReadStatus();
		status.setIds(id);
		read.addExtension(status);
		peer.sendStanza(read);
		Screens.await(() -> "reading".equals(sent(id).status));
		// The chat screen is torn down before the reply is sent. The messages tab then shows that
		// reply with an unread count of 1.
		screen.pause().stop().destroy();

		Message reply = new Message(TEACHER + "@localhost", Message.Type.chat);
		// Chat bodies are JSON holding a type and a content.
		reply.setBody("{\"type\":\"TEXT\",\"content\":\"好的\"}");
		peer.sendStanza(reply);
		tabs.findViewById(R.id.tab_message).performClick();
		assertNotNull(Screens.awaitText(tabs, "好的", 10000));
		GridView grid = (GridView) tabs.findViewById(R.id.conversationGridView);
		YxtChatView first = (YxtChatView) grid.getAdapter().getItem(1); // the first row after the entry row
		assertEquals(PARENT + "@localhost", first.userid);
		assertEquals("李家长", first.userName); // from the contacts that the chat login loaded
		// Row 1's live child holds the unread badge of the same conversation.
		assertEquals("1", ((TextView) grid.getChildAt(1).findViewById(R.id.conversation_unread)).getText().toString());
	}

	@Test
	public void aChatOpenedFromTheMessagesTabShowsWhatCameWhileItWasClosedAndSendsTheReadMark() throws Exception {
		YXTTabActivity tabs = loggedIn(PARENT);
		peer = device(TEACHER);
		List<Stanza> reads = new CopyOnWriteArrayList<Stanza>();
		// Collects only stanzas carrying the read extension, so receipts and texts are left out.
		peer.addAsyncStanzaListener(reads::add, new StanzaExtensionFilter(ReadStatus.ELEMENT, ReadStatus.NAMESPACE));
		Message text = new Message(PARENT + "@localhost", Message.Type.chat);
		text.setBody("{\"type\":\"TEXT\",\"content\":\"请带好雨具\"}");
		peer.sendStanza(text);
		Message link = link(PARENT);
		peer.sendStanza(link);
		// Waits until both messages are stored locally while no chat is open, so the chat must
		// show them from storage.
		Screens.await(() -> YXTDBManager.getInstance(context).M_query(PARENT, TEACHER + "@localhost").size() == 2);

		tabs.findViewById(R.id.tab_message).performClick();
		assertNotNull(Screens.awaitText(tabs, "王老师", 10000));
		((GridView) tabs.findViewById(R.id.conversationGridView)).getChildAt(1).performClick();
		YxtClientActivity chat = Robolectric.buildActivity(YxtClientActivity.class, Screens.awaitStarted(1000)).setup().get();
		assertNotNull(Screens.awaitText(chat, "请带好雨具", 10000));
		assertNotNull(Screens.awaitText(chat, "开学通知", 100));
		Screens.await(() -> !reads.isEmpty());
		String read = ReadStatus.from((Message) reads.get(0)).getId();
		// One read mark carries both ids, sent when the chat opens.
		assertTrue(read, read.contains(text.getStanzaId()) && read.contains(link.getStanzaId()));
		// myHead is private and is read by reflection.
		assertEquals("head10002.png", field(chat, "myHead"));
	}

	@Test
	public void anEmptyMessageIsNotSentAndTheChatSaysSo() throws Exception {
		loggedIn(TEACHER);
		Intent open = new Intent(context, YxtClientActivity.class).putExtra("USERID", TEACHER)
				.putExtra("userId", PARENT + "@localhost").putExtra("userName", "李家长");
		YxtClientActivity chat = Robolectric.buildActivity(YxtClientActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.formclient_text)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
		// Nothing was stored for the conversation, so the empty message never reached the
		// database.
		assertTrue(YXTDBManager.getInstance(context).M_query(TEACHER, PARENT + "@localhost").isEmpty());
	}

	@Test
	public void aRoomMessageReachesTheOtherMemberAndTheirAnswerShowsWithTheSendersName() throws Exception {
		loggedIn(TEACHER);
		peer = device(PARENT);
		// The nickname takes the name-plus-mobile form the app uses, which the sender check below
		// also expects.
		MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(ROOM).join("李家长+" + PARENT);

		Intent open = new Intent(context, YxtGroupChatActivity.class).putExtra("USERID", TEACHER)
				.putExtra("groupId", ROOM).putExtra("groupName", "三年级一班");
		YxtGroupChatActivity chat = Robolectric.buildActivity(YxtGroupChatActivity.class, open).setup().get();
		// groupLogin is a private flag that turns true once the screen has joined the room. It is
		// polled by reflection.
		Field joined = YxtGroupChatActivity.class.getDeclaredField("groupLogin");
		joined.setAccessible(true);
		Screens.await(() -> {
			try {
				return (Boolean) joined.get(chat);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		EditText text = (EditText) chat.findViewById(R.id.formclient_text);
		text.setText("家长会改到周五");
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Checks the message the peer received most recently.
		Screens.await(() -> !peerGot.isEmpty() && peerGot.get(peerGot.size() - 1).getBody().contains("家长会改到周五"));
		// The app's occupant nickname is the teacher's name, a plus sign and the mobile.
		assertEquals(ROOM + "/王老师+" + TEACHER, peerGot.get(peerGot.size() - 1).getFrom());
		assertEquals("head10001.png", field(chat, "newMyHead"));

		// Sent to the room JID, so the server relays it under the peer's nickname. The chat shows
		// the sender's name taken from it.
		Message answer = new Message(ROOM, Message.Type.groupchat);
		answer.setBody("{\"type\":\"TEXT\",\"content\":\"周五见\"}");
		peer.sendStanza(answer);
		assertNotNull(Screens.awaitText(chat, "周五见", 10000));
		assertNotNull(Screens.awaitText(chat, "李家长", 1000));
	}

	@Test
	public void theRoomInfoListsTheMembersAndMutesAndUnmutesTheRoom() throws Exception {
		loggedIn(TEACHER);
		Intent open = new Intent(context, YxtGroupInfoActivity.class).putExtra("groupId", ROOM).putExtra("groupName", "三年级一班");
		YxtGroupInfoActivity info = Robolectric.buildActivity(YxtGroupInfoActivity.class, open).setup().get();
		// Member names come from the server's member list.
		assertNotNull(Screens.awaitText(info, "李小明", 10000));
		assertNotNull(Screens.awaitText(info, "李家长", 100));
		// Lets the screen's other loads settle before the mute switch is tapped.
		Screens.run(500);

		info.findViewById(R.id.message_on).performClick();
		// The server's flag reads "1" when muted and "0" when not, and the local group row then
		// stores "on".
		Screens.await(() -> "1".equals(muted()));
		assertEquals("on", YXTDBManager.getInstance(context).G_query(ROOM).get(0).getDisturb());
		info.findViewById(R.id.message_on).performClick();
		Screens.await(() -> "0".equals(muted()));

		// The full member list is its own screen, opened with just the room.
		Intent members = new Intent(context, YxtGroupMembersActivity.class).putExtra("groupId", ROOM);
		YxtGroupMembersActivity list = Robolectric.buildActivity(YxtGroupMembersActivity.class, members).setup().get();
		assertNotNull(Screens.awaitText(list, "李小明", 10000));
	}

	@Test
	public void theMessagesTabTakesTheRoomsMuteFromTheServer() throws Exception {
		YXTTabActivity tabs = loggedIn(TEACHER);
		peer = device(PARENT);
		MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(ROOM).join("李家长+" + PARENT);
		Message said = new Message(ROOM, Message.Type.groupchat);
		said.setBody("{\"type\":\"TEXT\",\"content\":\"大家好\"}");
		peer.sendStanza(said);
		// The first room message creates a conversation row whose disturb value is still empty.
		Screens.await(() -> YXTDBManager.getInstance(context).C_groupInfo(TEACHER, ROOM).size() == 1);
		assertEquals("", YXTDBManager.getInstance(context).C_groupInfo(TEACHER, ROOM).get(0).getDisturb());
		// muted on the teacher's other phone
		Screens.api(ConstantYXT.SetDoNotDisturb, NetImplYxt.getInstance().setDisturb(TEACHER, ROOM.split("@")[0].toUpperCase(), "1"));
		assertEquals("1", muted());

		tabs.findViewById(R.id.tab_message).performClick();
		// Opening the messages tab fetches the mute from the server and stores "on" in the
		// conversation row.
		Screens.await(() -> "on".equals(YXTDBManager.getInstance(context).C_groupInfo(TEACHER, ROOM).get(0).getDisturb()));
	}

	@Test
	public void theChatRecordShowsWhatWasSaidInTheRoomBeforeLoginAndWhatWasJustSent() throws Exception {
		// The peer joins and speaks before the teacher logs in, so the first message exists only
		// in the room's history.
		peer = device(PARENT);
		MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(HISTORY_ROOM).join("李家长+" + PARENT);
		Message earlier = new Message(HISTORY_ROOM, Message.Type.groupchat);
		earlier.setBody("{\"type\":\"TEXT\",\"content\":\"作业已经布置\"}");
		peer.sendStanza(earlier);
		// The room relays the peer's own message back to it, which shows the server took it.
		Screens.await(() -> !peerGot.isEmpty());

		loggedIn(TEACHER);
		// M_repeat finds a stored message by id. The history delivered on joining is stored too.
		Screens.await(() -> YXTDBManager.getInstance(context).M_repeat(TEACHER, earlier.getStanzaId()).size() == 1);
		Message now = new Message(HISTORY_ROOM, Message.Type.groupchat);
		now.setBody("{\"type\":\"TEXT\",\"content\":\"明早八点集合\"}");
		peer.sendStanza(now);
		Screens.await(() -> YXTDBManager.getInstance(context).M_repeat(TEACHER, now.getStanzaId()).size() == 1);
		Screens.run(1000); // the other history of the room (each message is stored on its own thread)
		Intent open = new Intent(context, YXTChatRecordActivity.class).putExtra("groupId", HISTORY_ROOM);
		YXTChatRecordActivity record = Robolectric.buildActivity(YXTChatRecordActivity.class, open).setup().get();
		assertNotNull(Screens.awaitText(record, "作业已经布置", 5000));
		assertNotNull(Screens.awaitText(record, "明早八点集合", 100));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoAndAVoiceClipReachTheParentAndTappingAPictureOrASharedLinkOpensIt() throws Exception {
		// Mounted external storage lets the app write files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Real graphics are needed so the bitmap can be compressed to a JPEG.
		Screens.startNativeGraphics();
		loggedIn(TEACHER);
		peer = device(PARENT);
		Intent open = new Intent(context, YxtClientActivity.class).putExtra("USERID", TEACHER)
				.putExtra("userId", PARENT + "@localhost").putExtra("userName", "李家长");
		YxtClientActivity chat = Robolectric.buildActivity(YxtClientActivity.class, open).setup().get();

		// a photo taken with the camera screen
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		File shot = new File(context.getExternalCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Answers the camera screen with result code 512 and the photo's path in localPicPath.
		shadowOf(chat).receiveResult(camera, 512, new Intent().putExtra("localPicPath", shot.getPath()));
		JSONObject picture = await("IMAGE");
		// IMAGE content is a path on the file host. Reading back a height of 48 shows the uploaded
		// picture decodes.
		assertEquals(48, ImageIO.read(new URL(ConstantYXT.FILE_HOST + picture.getString("content"))).getHeight());

		// a voice clip as the record button hands it over
		File clip = new File(context.getExternalCacheDir(), "clip.amr");
		byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.UTF_8);
		Files.write(clip.toPath(), voice);
		// The record button's clip arrives as a local broadcast, unlike the global one ignored by
		// the upload screen of the activities tests.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("audio.action").putExtra("filename", clip.getPath()).putExtra("time", "3"));
		JSONObject audio = await("AUDIO");
		try (InputStream in = new URL(ConstantYXT.FILE_HOST + audio.getString("content")).openStream()) {
			byte[] got = new byte[voice.length];
			new DataInputStream(in).readFully(got);
			assertArrayEquals(voice, got);
			// The uploaded file matches byte for byte and ends right after them.
			assertEquals(-1, in.read());
		}

		peer.sendStanza(link(TEACHER));
		TextView title = Screens.awaitText(chat, "开学通知", 10000);
		assertNotNull(title);
		// Drains the intents already started, including the camera screen, so awaitStarted below
		// sees the web screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the camera screen started above
		}
		View row = title;
		// Climbs from the title to the row that holds the click listener.
		while (row.getId() != R.id.formclient_row_web) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent web = Screens.awaitStarted(1000);
		assertEquals(YXTShareWebViewActivity.class.getName(), web.getComponent().getClassName());
		// The web screen gets the url from inside the link's content.
		assertEquals(ConstantYXT.SHARE_URL + "1", web.getStringExtra("url"));

		ListView list = (ListView) chat.findViewById(R.id.formclient_listview);
		// Clicks every shown picture view among the list's live rows. Any one of them should open
		// the photo viewer.
		for (int i = 0; i < list.getChildCount(); i++) {
			View pic = list.getChildAt(i).findViewById(R.id.pic);
			if (pic != null && pic.isShown()) {
				pic.performClick();
			}
		}
		assertEquals(YXTPhotoViewPagerActivity.class.getName(), Screens.awaitStarted(1000).getComponent().getClassName());
	}

	/** The body of the next message of this type that the parent's device got. */
	private JSONObject await(String type) throws InterruptedException {
		// A one-element array carries the match out of the lambda.
		JSONObject[] found = new JSONObject[1];
		Screens.await(() -> {
			for (Message m : peerGot) {
				JSONObject body = JSON.parseObject(m.getBody());
				if (type.equals(body.getString("type"))) {
					found[0] = body;
					// The match is removed, so the next call for the same type finds a later
					// message. Removing while iterating is allowed because the loop walks a
					// snapshot.
					peerGot.remove(m);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A shared link from the other device to this user. */
	private static Message link(String to) {
		Message link = new Message(to + "@localhost", Message.Type.chat);
		// WEB content is itself a JSON string nested in the body, hence the escaped quotes. The
		// logo is left empty.
		link.setBody("{\"type\":\"WEB\",\"content\":\"{\\\"title\\\":\\\"开学通知\\\",\\\"url\\\":\\\""
				+ ConstantYXT.SHARE_URL + "1\\\",\\\"logo\\\":\\\"\\\"}\"}");
		return link;
	}

	private static Object field(Object screen, String name) throws Exception {
		// getDeclaredField looks only at the screen's own class, not its superclasses.
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	/** The chat server's answer to GetDoNotDisturb for the teacher and the room. */
	private String muted() {
		// Returns the Content field of the API answer: "1" when muted, "0" when not, as the tests
		// assert.
		return JSON.parseObject(Screens.api(ConstantYXT.GetDoNotDisturb,
				NetImplYxt.getInstance().getDisturb(TEACHER, ROOM.split("@")[0].toUpperCase()))).getString("Content");
	}

	private YxtMessage sent(String id) {
		// Gives the first stored row with a matching messageId, or an empty YxtMessage so callers
		// can read status without a null check.
		for (YxtMessage m : YXTDBManager.getInstance(context).M_query(TEACHER, PARENT + "@localhost")) {
			if (id.equals(m.messageId)) {
				return m;
			}
		}
		return new YxtMessage();
	}

	/** Logs in through the login screen and opens the tab screen; waits until the chat login has joined the rooms. */
	@Test
	public void loggingOutLeavesChatSoTheNextUserLogsIn() throws Exception {
		loggedIn(TEACHER);
		// quit(null) logs out as the settings screen does, and must leave the static connection
		// null.
		Robolectric.buildActivity(YXTSettingActivity.class).setup().get().quit(null);
		Field con = XmppConnectionTool.class.getDeclaredField("con");
		con.setAccessible(true);
		assertNull(con.get(null));

		loggedIn(PARENT);
		// The next login's connection belongs to the new user, so the earlier login did not
		// linger.
		assertTrue(((XMPPTCPConnection) con.get(null)).getUser().startsWith(PARENT + "@"));
	}

	private YXTTabActivity loggedIn(String mobile) throws Exception {
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userid)).setText(mobile);
		((EditText) login.findViewById(R.id.et_userpwd)).setText("123456");
		click(login, "登录");
		// The login screen finishes itself once login succeeds.
		Screens.await(login::isFinishing);
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class).setup().get();
		Field con = XmppConnectionTool.class.getDeclaredField("con");
		con.setAccessible(true);
		// Ready only when the connection is authenticated and the count of joined rooms equals the
		// room ids stored on the user.
		Screens.await(() -> {
			try {
				XMPPTCPConnection connection = (XMPPTCPConnection) con.get(null);
				return connection != null && connection.isAuthenticated()
						&& MultiUserChatManager.getInstanceFor(connection).getJoinedRooms().size()
						== GlobalDatasYxt.getUser(context).getRoomIds().length;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return tabs;
	}

	/** Another seeded user's phone: logged in to the chat server, answering delivery receipts. */
	private XMPPTCPConnection device(String mobile) throws Exception {
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setHost("localhost").setPort(5222)
				.setServiceName("localhost").setUsernameAndPassword(mobile, "123456").setResource("peer").build());
		// Answers every delivery receipt request, as the parent's phone would, which is what turns
		// the teacher's message to "ok".
		DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
		connection.addAsyncStanzaListener(stanza -> {
			// Only messages with a body are kept; bodiless receipts and read marks are skipped.
			if (((Message) stanza).getBody() != null) {
				peerGot.add((Message) stanza);
			}
		}, StanzaTypeFilter.MESSAGE);
		// Blocks until connected and logged in, so the peer can send right away.
		connection.connect().login();
		return connection;
	}
}
