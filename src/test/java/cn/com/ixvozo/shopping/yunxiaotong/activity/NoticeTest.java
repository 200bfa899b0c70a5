package cn.com.ixvozo.shopping.yunxiaotong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private static final String TEACHER = "B16C8E75-0001-4000-8000-000000000001";
	private static final String PARENT = "B16C8E75-0002-4000-8000-000000000002";
	private static final String XIAOMING = "B16C8E75-0003-4000-8000-000000000003";
	private static final String MEETING = "C7E2A9B1-0001-4000-8000-000000000001";

	private SchoolApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new SchoolApiServer();
		server.start();
		YXTOSS.stsToken = JSON.parseObject("{\"IsOss\":0}", YxtStsToken.class);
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
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Clicks the list row showing the text and builds the screen it starts. */
	private static <T extends Activity> T openRow(Activity from, String text, Class<T> screen) throws Exception {
		TextView row = Screens.awaitText(from, text, 10000);
		assertNotNull(text, row);
		View item = row;
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		list.performItemClick(item, position, position);
		Intent started = Screens.awaitStarted(1000);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void awaitToast(String text) throws InterruptedException {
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
		assertNotNull(Screens.awaitText(readerList(MEETING), "三年级一班（已阅读0/1）", 10000));

		logIn(PARENT, "Parent", true);
		Activity notices = start(YXTNoticeListActivity.class, new Intent());
		assertNotNull(Screens.awaitText(notices, "李小红", 10000));
		Activity child = openRow(notices, "李小明", YXTNoticeListByChildActivity.class);
		assertNotNull(Screens.awaitText(child, "春游地点投票", 10000));
		Activity detail = openRow(child, "本周五下午三点召开家长会，请准时参加。", YXTMessageInfoActivity.class);
		assertNotNull(Screens.awaitText(detail, "本周五下午三点召开家长会，请准时参加。", 1000));

		logIn(TEACHER, "Teacher", false);
		assertNotNull(Screens.awaitText(readerList(MEETING), "三年级一班（已阅读1/1）", 10000));
	}

	@Test
	public void aTeacherReadsTheNoticesSentToTeachers() throws Exception {
		logIn(TEACHER, "Teacher", false);
		Activity notices = start(YXTNoticeListActivity.class, new Intent());
		assertNotNull(Screens.awaitText(notices, "请各班主任周四前上交学期总结。", 10000));
	}
}
