/*
 * Opens the share sheet from two content screens and taps its cells. No platform app is installed
 * in the test environment, so a platform share ends in a failure toast naming that app. The cell
 * count depends on the static login flag: six platforms for a guest, plus a seventh in-app entry
 * once logIn has saved a user through the real login screen. The in-app entry starts
 * YXTShareListActivity with a link, title and image. The last test fetches that link from the
 * running API server to show that it serves the shared school's page.
 */
package cn.com.ixvozo.shopping.yunxiaotong.YxtList;

import static cn.com.ixvozo.shopping.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNewsDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeIntroductionActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The share sheet: the platforms and, for a logged-in user, the in-app entry; no platform app is installed here. */
@RunWith(RobolectricTestRunner.class)
public class ShareMessageTest {

	/**
	 * Article id passed in the bundle. The in-app share link is ConstantYXT.SHARE_URL followed by
	 * this id.
	 */
	private static final String ARTICLE = "C27E9A86-0009-4000-8000-000000000009";

	private SchoolApiServer server;

	@Before
	public void start() throws Exception {
		server = new SchoolApiServer();
		server.start();
		// Every test starts as a guest; only those that call logIn see the in-app entry.
		GlobalDatasYxt.setLogin(false);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theParentSharesAnArticleToWechatOrInTheApp() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXTNewsDetailActivity.class)
				.putExtras(BaseActivityYxt.setBundle(ARTICLE, "学校图书馆新书上架", "news9.png", "新书上架"));
		YXTNewsDetailActivity article = Robolectric.buildActivity(YXTNewsDetailActivity.class, intent).setup().get();

		GridView sheet = openSheet(article);
		// Seven cells for a logged-in user: the six platforms at positions 0 to 5 and the in-app
		// entry last, at position 6.
		assertEquals(7, sheet.getCount());
		assertEquals("云校通", label(sheet, 6));
		assertEquals("Wechat", label(sheet, 0));
		// A null view is enough, because the sheet acts on the position alone.
		sheet.performItemClick(null, 0, 0);
		// The share fails asynchronously, so this polls until the toast shows the missing-app
		// message.
		await(() -> "分享失败: Wechat app is not installed".equals(ShadowToast.getTextOfLatestToast()));

		// The first tap closed the sheet, so it is opened again for the in-app share.
		sheet = openSheet(article);
		sheet.performItemClick(null, 6, 6);
		Intent inApp = Screens.awaitStarted(1000);
		assertEquals(YXTShareListActivity.class.getName(), inApp.getComponent().getClassName());
		assertEquals(ConstantYXT.SHARE_URL + ARTICLE, inApp.getStringExtra("titleurl"));
		assertEquals("学校图书馆新书上架", inApp.getStringExtra("title"));
		assertEquals("news9.png", inApp.getStringExtra("imageurl"));
	}

	@Test
	public void withoutLoginTheSheetHasOnlyThePlatforms() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXTSchoolHomeIntroductionActivity.class)
				.putExtras(BaseActivityYxt.setBundle("9E4A6C53-0001-4000-8000-000000000001", "示例第一小学", "logo.png"));
		GridView sheet = openSheet(Robolectric.buildActivity(YXTSchoolHomeIntroductionActivity.class, intent).setup().get());
		// Without login there are only the six platform cells, and position 6 does not exist.
		assertEquals(6, sheet.getCount());
		assertEquals("QQ", label(sheet, 3));
		sheet.performItemClick(null, 3, 3);
		await(() -> "分享失败: QQ app is not installed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSharedSchoolIntroductionLinkServesThatSchoolsIntroduction() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXTSchoolHomeIntroductionActivity.class)
				.putExtras(BaseActivityYxt.setBundle("9E4A6C53-0001-4000-8000-000000000001", "示例第一小学", "logo.png"));
		GridView sheet = openSheet(Robolectric.buildActivity(YXTSchoolHomeIntroductionActivity.class, intent).setup().get());
		sheet.performItemClick(null, 6, 6);
		String link = Screens.awaitStarted(1000).getStringExtra("titleurl");
		assertTrue(Screens.read(link).contains("一所示例小学。"));
		// Swapping the tail of the first school's id for the second's returns the other school's
		// text, so the link carries the school id and is not one fixed page.
		assertTrue(Screens.read(link.replace("0001-4000-8000-000000000001", "0002-4000-8000-000000000002")).contains("示例阳光幼儿园，"));
	}

	private static void logIn() throws Exception {
		YXTLoginActivity login = Robolectric.buildActivity(YXTLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userid)).setText("13800000002");
		((EditText) login.findViewById(R.id.et_userpwd)).setText("123456");
		// Calls the button's handler directly with no view, after the fields have been filled in.
		login.login(null);
		// The login screen finishes only after a successful login, so waiting for it also waits
		// for the user to be saved.
		await(login::isFinishing);
	}

	/** Presses the screen's share button once its page is loaded; the grid of the sheet it opens. */
	private static GridView openSheet(Activity screen) throws Exception {
		// The latest dialog before the press. The loop presses again until a new dialog appears,
		// since the share button does nothing until the page has loaded.
		Dialog before = ShadowDialog.getLatestDialog();
		await(() -> {
			screen.findViewById(R.id.btn_share).performClick();
			return ShadowDialog.getLatestDialog() != before;
		});
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// The sheet's grid is found by searching its window's views, not by id.
		return find(sheet.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first GridView, or null when the tree holds none.
	 */
	private static GridView find(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String label(GridView grid, int position) {
		// Builds the cell through the adapter, so the cell need not be on screen. The label is
		// taken to be the cell's last child.
		ViewGroup cell = (ViewGroup) grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString();
	}
}
