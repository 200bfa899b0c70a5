/*
 * Checks the school tab against a local stub API server that is started and stopped around each
 * test. Setup stores the OSS setting and the station as the splash would. The test then opens the
 * tab screen, switches to the school tab and waits for the first category's list. It picks another
 * category and checks the grid count. Finally it taps the first school and reads the name and logo
 * URL from the intent that starts the school home.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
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

@RunWith(RobolectricTestRunner.class)
public class SchoolTabTest {

	private SchoolApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new SchoolApiServer();
		// A fresh server per test, so one test's requests cannot change another's data.
		server.start();
		// as the splash leaves it: the OSS setting fetched, pictures read straight from the server
		YXTOSS.stsToken = JSON.parseObject("{\"IsOss\":0}", YxtStsToken.class);
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		GlobalDatasYxt.setStation(RuntimeEnvironment.getApplication(), station);
	}

	@After
	public void stopServer() {
		server.stop();
		// stsToken is a static field, so clearing it keeps this test's setting out of later tests
		// in the same JVM.
		YXTOSS.stsToken = null;
	}

	@Test
	public void theSchoolTabListsEachCategorysSchoolsAndOpensASchoolsHome() throws Exception {
		YXTTabActivity tabs = Robolectric.buildActivity(YXTTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_school).performClick();
		// The list arrives over the network; 10000 ms is an upper bound on the wait, not a fixed
		// delay.
		assertNotNull(Screens.awaitText(tabs, "示例阳光幼儿园", 10000));

		Screens.awaitText(tabs, "小学", 1000).performClick();
		assertNotNull(Screens.awaitText(tabs, "示例第二小学", 10000));
		GridView grid = (GridView) tabs.findViewById(R.id.yey_grid);
		// The second category must hold exactly two schools; position 0 is the one whose home is
		// checked below.
		assertEquals(2, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		// Extra "1" carries the school's name and extra "2" its logo URL.
		Intent home = Screens.awaitStarted(1000);
		assertEquals(YXTSchoolHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("示例第一小学", home.getStringExtra("1"));
		assertEquals("http://127.0.0.1:" + Integer.getInteger("yxt.api.port", 18080) + "/Resource/Upload/Logo/school1.png",
				home.getStringExtra("2"));
	}
}
