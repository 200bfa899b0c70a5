/*
 * Tests binding a normal account to a student through the bind screen, against a stub API server
 * started and stopped around each test. The test stores a user flagged Normal and fills the four
 * form fields. It submits twice: first with a birthday that does not match, expecting an error
 * toast with the screen still open. It then submits the matching birthday and expects the screen
 * to finish. The stored user must then be a parent with one room and an unchanged password.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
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
public class YXTBindActivityTest {

	private SchoolApiServer server;
	/**
	 * The Robolectric application; the user is written and read back through it, so the activity
	 * and the test see the same stored user.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new SchoolApiServer();
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aNormalUserBindsToAStudentAndIsNoLongerNormal() throws Exception {
		YxtUser normal = new YxtUser();
		normal.setUserid("B16C8E75-0005-4000-8000-000000000005");
		normal.setMobile("13800000005");
		normal.setFlag("Normal");
		// Set here so the last assertion can show the password survives the user record the bind
		// stores.
		normal.setPassword("123456");
		GlobalDatasYxt.setUser(context, normal);
		YXTBindActivity bind = Robolectric.buildActivity(YXTBindActivity.class).setup().get();
		type(bind, R.id.bind_name, "李小明");
		type(bind, R.id.bind_mobile, "13800000003");
		type(bind, R.id.bind_relation, "妈妈");
		type(bind, R.id.bind_birthday, "2015-09-02");
		bind.findViewById(R.id.bind_submit).performClick();
		// Lets the submit's response be handled before the toast and finishing state are checked.
		Screens.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有找到该学生"));
		assertFalse(bind.isFinishing());

		// Only the birthday changes; the name, mobile and relation fields keep the values typed
		// above, so the birthday alone decides the lookup's outcome.
		type(bind, R.id.bind_birthday, "2015-09-01");
		bind.findViewById(R.id.bind_submit).performClick();
		Screens.run(1000);
		assertTrue(bind.isFinishing());
		YxtUser user = GlobalDatasYxt.getUser(context);
		assertEquals("Parent", user.getFlag());
		assertTrue(user.isIsparent());
		// Each room id is a JSON string, parsed into YXTRoomInfo to read its room id.
		assertEquals(1, user.getRoomIds().length); // the child's class room
		assertEquals("a05b7d64-0001-4000-8000-000000000001@conference.localhost",
				JSON.parseObject(user.getRoomIds()[0], YXTRoomInfo.class).getRoomId());
		assertEquals("123456", user.getPassword());
	}

	/**
	 * Sets the text straight on the EditText, with no key events, which is all the submit reads.
	 */
	private static void type(YXTBindActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
