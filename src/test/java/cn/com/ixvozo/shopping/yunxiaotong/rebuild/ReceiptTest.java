/*
 * Runs the message receipt path against a fresh local database. The test seeds one message row,
 * starts the tab screen, and calls the two static receipt methods in turn. After each call it
 * reads the row's status column. It then checks the action of the last broadcast the application
 * sent.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ixvozo.shopping.yunxiaotong.sqllite.DBHelper;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

	@Test
	public void receiptsMarkAMessageDeliveredThenReadAndTellTheOpenChats() throws Exception {
		Field single = YXTDBManager.class.getDeclaredField("dbManager");
		single.setAccessible(true);
		single.set(null, null); // a new process: this test's database
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		// The row starts with status "false"; upData must change it to "ok" and readStatus must
		// then change it to "reading".
		db.execSQL("INSERT INTO messages(message_id, status) VALUES(?, ?)", new Object[] { "m1", "false" });
		// setup() runs the whole lifecycle, so the tab screen exists before the static receipt
		// methods are called.
		Robolectric.buildActivity(YXTTabActivity.class).setup();

		YXTTabActivity.upData("m1");
		assertEquals("ok", status(db));
		YXTTabActivity.readStatus("m1");
		assertEquals("reading", status(db));
		// Only the last broadcast is checked, so broadcasts sent earlier, during setup, do not
		// affect the result.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("receipt.action", sent.get(sent.size() - 1).getAction());
	}

	private static String status(SQLiteDatabase db) {
		// The row must exist: getString(0) runs right after moveToFirst without checking its
		// result.
		Cursor c = db.rawQuery("SELECT status FROM messages WHERE message_id = ?", new String[] { "m1" });
		c.moveToFirst();
		String status = c.getString(0);
		c.close();
		return status;
	}
}
