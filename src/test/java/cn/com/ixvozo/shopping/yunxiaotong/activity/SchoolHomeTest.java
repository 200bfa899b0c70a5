/*
 * Runs the school home screen under Robolectric against a local SchoolApiServer as a logged-in
 * parent, then follows each entry the home offers: announcements, the introduction, the teacher
 * showcase and letters to the principal. Every test starts from the home that openSchoolHome
 * builds and waits on until server data has reached it. Screens opened from the home are built by
 * open from the intent that the click recorded. The OSS token is static state that is cleared
 * after each test, and the logged-in user is set again in each setup.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTXiaozhang;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolHomeTest {

	/**
	 * The IDs are opaque keys carried in requests to the stub server. SCHOOL goes into the home's
	 * bundle and into the reopened mail screen, and logIn switches between PARENT and PRINCIPAL.
	 */
	private static final String SCHOOL = "9E4A6C53-0001-4000-8000-000000000001";
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";
	private static final String PRINCIPAL = "B16C8E75-0001-4000-8000-000000000001";

	private SchoolApiServer server;
	private YXTSchoolHomeActivity home;

	@Before
	public void openSchoolHome() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// as the splash leaves it: the OSS setting fetched, pictures read straight from the server
		YXTOSS.stsToken = JSON.parseObject("{\"IsOss\":0}", YxtStsToken.class);
		logIn(PARENT);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXTSchoolHomeActivity.class)
				.putExtras(BaseActivityYxt.setBundle(SCHOOL, "示例第一小学", "logo.png"));
		// setup() takes the screen through create, start and resume. The home then loads over the
		// network, so the test waits up to ten seconds for an announcement title before it runs.
		home = Robolectric.buildActivity(YXTSchoolHomeActivity.class, intent).setup().get();
		assertNotNull(Screens.awaitText(home, "冬季作息时间调整", 10000));
	}

	@After
	public void stopServer() {
		server.stop();
		// The token is a static field, so clearing it here keeps it from carrying into later
		// tests.
		YXTOSS.stsToken = null;
	}

	/**
	 * Only the user ID and the login flag are stored. The principal test relies on calling this
	 * again to act as another user partway through.
	 */
	private static void logIn(String userid) {
		YxtUser user = new YxtUser();
		user.setUserid(userid);
		GlobalDatasYxt.setUser(RuntimeEnvironment.getApplication(), user);
		GlobalDatasYxt.setLogin(true);
	}

	/** Clicks the view and builds the screen it starts. */
	private static <T extends android.app.Activity> T open(View view, Class<T> screen) throws Exception {
		view.performClick();
		// Robolectric records the started intent but does not launch it, so the screen is checked
		// by class name and then built from that intent by hand.
		Intent started = Screens.awaitStarted(1000);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void theHomeShowsHeaderPicturesAndFiveAnnouncementsAndOpensOne() throws Exception {
		assertNotNull(Screens.awaitText(home, "新校区落成启用", 10000));
		GridView grid = (GridView) home.findViewById(R.id.gridview_gonggao);
		// The home's grid holds five announcements, one fewer than the six on the full list
		// screen.
		assertEquals(5, grid.getCount());
		// performItemClick runs the grid's item listener for position 0, as a tap on the first
		// announcement would.
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		Intent article = Screens.awaitStarted(1000);
		assertEquals(YXTNewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// The article receives the announcement ID under extra "0", and under "2" the logo passed
		// into the home's bundle, unchanged.
		assertEquals("D38F0B97-0009-4000-8000-000000000009", article.getStringExtra("0"));
		assertEquals("logo.png", article.getStringExtra("2"));
	}

	@Test
	public void theIntroductionShowsTheSchoolsText() throws Exception {
		WebView web = (WebView) open(home.findViewById(R.id.jianjie), YXTSchoolHomeIntroductionActivity.class)
				.findViewById(R.id.webView);
		// Polls up to 50 times at 100 ms, about five seconds, until the introduction's HTML
		// reaches the WebView through loadDataWithBaseURL. The shadow records that call instead of
		// rendering the page.
		for (int i = 0; i < 50 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
			Screens.run(100);
		}
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("一所示例小学"));
	}

	@Test
	public void theTeacherShowcaseListsTheSchoolsTeachers() throws Exception {
		YXTTeachersListActivity teachers = open(home.findViewById(R.id.teachers), YXTTeachersListActivity.class);
		assertNotNull(Screens.awaitText(teachers, "教师风采", 1000));
		assertNotNull(Screens.awaitText(teachers, "陈老师 数学", 10000));
		assertEquals(3, ((GridView) teachers.findViewById(R.id.teachers_grid)).getCount());
	}

	@Test
	public void theAnnouncementsScreenShowsTheWholeListAndOpensAnArticle() throws Exception {
		YXTAnounceListActivity announcements = open(home.findViewById(R.id.moreButton), YXTAnounceListActivity.class);
		ListView list = (ListView) announcements.findViewById(R.id.anounce_list);
		assertEquals(6, list.getCount());
		assertNotNull(Screens.awaitText(announcements, "国庆节放假通知", 1000));

		// Position 5 is the last of the six rows, and the article opened carries that row's
		// announcement ID.
		list.performItemClick(list.getChildAt(5), 5, 5);
		Intent article = Screens.awaitStarted(1000);
		assertEquals(YXTNewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("D38F0B97-0004-4000-8000-000000000004", article.getStringExtra("0"));
	}

	@Test
	public void aLetterToThePrincipalIsRepliedAndTheWriterSeesTheReply() throws Exception {
		YXTPrincipalMailActivity mail = open(home.findViewById(R.id.xiaozhang), YXTPrincipalMailActivity.class);
		assertNotNull(Screens.awaitText(mail, "感谢建议，下学期起开设课后兴趣班。", 10000));
		((EditText) mail.findViewById(R.id.content)).setText("食堂能否增加水果？");
		mail.findViewById(R.id.submit_btn).performClick();
		GridView letters = (GridView) mail.findViewById(R.id.gridview_xiaozhang);
		// The grid starts with two letters, as anEmptyLetterIsRefused checks, so a count of three
		// means the letter was sent and the list reloaded. After 100 rounds of 100 ms the loop
		// stops and leaves the assertions to fail.
		for (int i = 0; i < 100 && letters.getCount() < 3; i++) {
			Screens.run(100);
		}
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A newly sent letter is placed at position 0, above the older ones.
		assertEquals("食堂能否增加水果？", ((YXTXiaozhang) letters.getItemAtPosition(0)).getMailcontent());
		// a second letter goes on top, the first stays below it
		((EditText) mail.findViewById(R.id.content)).setText("午休时间能否延长？");
		mail.findViewById(R.id.submit_btn).performClick();
		for (int i = 0; i < 100 && letters.getCount() < 4; i++) {
			Screens.run(100);
		}
		assertEquals("午休时间能否延长？", ((YXTXiaozhang) letters.getItemAtPosition(0)).getMailcontent());
		assertEquals("食堂能否增加水果？", ((YXTXiaozhang) letters.getItemAtPosition(1)).getMailcontent());

		// With the principal's ID stored, the mailbox screen opens the letter named by mailid and
		// the reply is sent as the principal.
		logIn(PRINCIPAL);
		YXTMailBoxActivity box = Robolectric.buildActivity(YXTMailBoxActivity.class,
				new Intent().putExtra("mailid", "E49A1CA8-0002-4000-8000-000000000002")).setup().get();
		// awaitText returns the view that shows the reply text, and clicking it opens the reply
		// input.
		Screens.awaitText(box, "回复", 10000).performClick();
		((EditText) box.findViewById(R.id.reply_content)).setText("已安排老师在放学时疏导。");
		box.findViewById(R.id.reply_send).performClick();
		assertNotNull(Screens.awaitText(box, "已安排老师在放学时疏导。", 10000));

		logIn(PARENT);
		// The mail screen is reopened as the parent with only the school extra, to check that the
		// principal's reply now shows.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), YXTPrincipalMailActivity.class).putExtra("school", SCHOOL);
		mail = Robolectric.buildActivity(YXTPrincipalMailActivity.class, again).setup().get();
		assertNotNull(Screens.awaitText(mail, "已安排老师在放学时疏导。", 10000));
	}

	@Test
	public void anEmptyLetterIsRefused() throws Exception {
		YXTPrincipalMailActivity mail = open(home.findViewById(R.id.xiaozhang), YXTPrincipalMailActivity.class);
		assertNotNull(Screens.awaitText(mail, "希望学校开设课后兴趣班。", 10000));
		// No text was entered, so the submit is refused with a toast. Screens.run(1000) gives any
		// request time to land before the test checks that the grid still holds two letters.
		mail.findViewById(R.id.submit_btn).performClick();
		Screens.run(1000);

		assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((GridView) mail.findViewById(R.id.gridview_xiaozhang)).getCount());
	}
}
