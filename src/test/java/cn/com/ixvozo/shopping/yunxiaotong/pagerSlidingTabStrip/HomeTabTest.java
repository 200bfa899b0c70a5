/*
 * Home tab tests. Before each test, a stub server is started, a station is set, the stored user is
 * cleared, and the splash runs and opens the tab screen. They check that the news list appends
 * pages until the server reports nothing more, and that a row opens the article as a web page
 * while the banner opens the top article's detail screen. They also cover the older
 * YXTHomeFragment, hosted alone in a FragmentActivity, and the course tab with its searchable
 * course list. Lists are read through their adapters, and the last adapter row is always "load
 * more".
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNewsDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTWebviewActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment.YXTHomeFragment;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private SchoolApiServer server;
	private YXTTabActivity tabs;

	@Before
	public void open() throws Exception {
		server = new SchoolApiServer();
		server.start();
		YXTStation station = new YXTStation();
		station.setStationCode("330100");
		station.setStationName("杭州市");
		GlobalDatasYxt.setStation(RuntimeEnvironment.getApplication(), station);
		GlobalDatasYxt.clearUser(RuntimeEnvironment.getApplication()); // a new user
		GlobalDatasYxt.setLogin(false);
		// From the start: the splash fetches the OSS token and opens the tabs.
		Robolectric.buildActivity(YXTLogoActivity.class).setup();
		// The tab screen is built from the intent the splash started.
		tabs = Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(10000)).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newsPagesAppendUntilTheLastPageAndOpenTheArticles() throws Exception {
		// Taps the news category to show its list.
		Screens.awaitText(tabs, "校园新闻", 10000).performClick();
		View row = Screens.awaitText(tabs, "家长开放日活动通知", 10000);
		// The list is found from the row's root view, so the test does not depend on which
		// fragment holds it.
		ListView list = (ListView) row.getRootView().findViewById(R.id.list);
		assertEquals(7 + 1, list.getCount()); // first page: 3 top items in the banner, 7 rows, "load more"

		clickLoadMore(list);
		assertNotNull(Screens.awaitText(tabs, "期中家长会安排", 10000));
		// The second page adds two rows: 7 + 1 becomes 9 + 1, with "load more" still last.
		assertEquals(9 + 1, list.getCount());
		clickLoadMore(list);
		// No new row is awaited here, so a fixed 1500 ms gives the third request time to end with
		// the toast and no new rows.
		Screens.run(1500);
		assertEquals("没有更多内容", ShadowToast.getTextOfLatestToast());
		assertEquals(9 + 1, list.getCount());

		// A row opens the article as a web page.
		list.getAdapter().getView(0, null, list).performClick();
		Intent page = Screens.awaitStarted(1000);
		assertEquals(YXTWebviewActivity.class.getName(), page.getComponent().getClassName());
		YXTWebviewActivity web = Robolectric.buildActivity(YXTWebviewActivity.class, page).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page at the loaded URL is read and must contain the article's heading followed by
		// its time.
		String html = Screens.read(url);
		assertTrue(html, html.contains("<h3>家长开放日活动通知</h3><p>2024-10-09 09:00:00"));

		// The banner opens the first top article in the detail screen: title, time and body.
		View banner = row.getRootView().findViewById(R.id.view_pager);
		long now = SystemClock.uptimeMillis();
		// The banner gets a tap built from a down event and an up event at the same point (10,
		// 10), 50 ms apart.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent detail = Screens.awaitStarted(1000);
		assertEquals(YXTNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		YXTNewsDetailActivity article = Robolectric.buildActivity(YXTNewsDetailActivity.class, detail).setup().get();
		assertNotNull(Screens.awaitText(article, "开学典礼隆重举行", 1000));
		WebView body = (WebView) article.findViewById(R.id.webView);
		// Polls up to 50 × 100 ms = 5 s until the body has been loaded through
		// loadDataWithBaseURL.
		for (int i = 0; i < 50 && shadowOf(body).getLastLoadDataWithBaseURL() == null; i++) {
			Screens.run(100);
		}
		assertEquals("<h3>开学典礼隆重举行</h3><p>2024-10-12 09:00:00 学校办公室</p><p>开学典礼隆重举行。</p>",
				shadowOf(body).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void theOlderHomeFragmentListsACategorysNewsAndLoadsMore() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its views exist when the next line searches
		// them.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YXTHomeFragment()).commitNow();
		((View) Screens.awaitText(host, "校园新闻", 10000).getParent()).performClick();
		assertNotNull(Screens.awaitText(host, "家长开放日活动通知", 10000));
		ExpandableListView list = (ExpandableListView) host.findViewById(R.id.newsExpandableListView);
		ExpandableListAdapter news = list.getExpandableListAdapter();
		// Group 0 holds 7 news rows plus "load more" at child index 7, the view clicked on the
		// next line.
		assertEquals(7 + 1, news.getChildrenCount(0));
		news.getChildView(0, 7, true, null, list).findViewById(R.id.tv_add_more).performClick();
		// Waits until the child count changes from 8, then expects 10 after the second page.
		Screens.await(() -> news.getChildrenCount(0) != 7 + 1);
		assertEquals(9 + 1, news.getChildrenCount(0));
	}

	private static void clickLoadMore(ListView list) {
		// The last adapter position is the "load more" row.
		View last = list.getAdapter().getView(list.getCount() - 1, null, list);
		last.findViewById(R.id.tv_add_more).performClick();
	}

	@Test
	public void courseTabListsCoursesAndMoreOpensTheSearchableList() throws Exception {
		// The courses show on the first tab without any tap.
		assertNotNull(Screens.awaitText(tabs, "奥数思维", 10000)); // the first tab

		tabs.findViewById(R.id.course_more).performClick();
		Intent more = Screens.awaitStarted(1000);
		assertEquals(YXTCourseListActivity.class.getName(), more.getComponent().getClassName());
		YXTCourseListActivity courses = Robolectric.buildActivity(YXTCourseListActivity.class, more).setup().get();
		assertNotNull(Screens.awaitText(courses, "语文", 10000));
		ListView list = (ListView) courses.findViewById(R.id.course_listview);
		assertEquals(3, list.getCount()); // 语文, 数学, 英语

		EditText search = (EditText) courses.findViewById(R.id.course_search);
		// Typing filters the list: "数学" leaves 1 row, "物理" leaves 0, and an empty text brings back
		// all 3.
		search.setText("数学");
		assertNotNull(Screens.awaitText(courses, "趣味数学", 1000));
		assertNull(Screens.awaitText(courses, "奥数思维", 100));
		assertEquals(1, list.getCount());
		search.setText("物理");
		assertEquals(0, list.getCount());
		search.setText("");
		assertNotNull(Screens.awaitText(courses, "奥数思维", 10000));
		assertEquals(3, list.getCount());
	}
}
