package cn.com.ixvozo.shopping.yunxiaotong.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * A single process-wide instance holding one writable connection to the database.
 */
public class YXTDBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	private static YXTDBManager dbManager = null;

	/**
	 * 单例模式private
	 * 
	 * @param context
	 */
	private YXTDBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName,
		// 0, mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
		// Write-ahead logging lets reads proceed while a write is in progress.
		db.enableWriteAheadLogging();//支持并发
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */

	public static YXTDBManager getInstance(Context context) {
		// Only the first caller's context is used. Later contexts are ignored.
		if (dbManager == null) {
			dbManager = new YXTDBManager(context);
		}
		return dbManager;

	}

	// Alarm add
	public synchronized void A_add(YxtAlarm msg) {

		db.beginTransaction(); // 开始事务
		try {
			// The values follow the alarm column order. The leading null lets AUTOINCREMENT assign
			// id.
			db.execSQL(
					"INSERT INTO alarm VALUES(null,?, ?, ?, ?)",
					new Object[] { msg.getEventId(),
							msg.getCourseId(), msg.getCourseName(),
							msg.getStartDate()});
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * Updates every row with this courseId. When none match nothing changes and nothing is
	 * inserted. A null courseId becomes the string "null".
	 */
	public synchronized void A_setTime(String courseId, String eventId, String startDate) {
		ContentValues cv = new ContentValues();
		cv.put("eventid", eventId);
		cv.put("startdate", startDate);
		String[] args = { String.valueOf(courseId) };
		 db.update("alarm", cv, "courseid=?", args);
	}

	// 更新消息状态：已送达 "ok"、对方已读 "reading"、本人已读 "read"
	public synchronized void M_upMessageData(String messageId, String status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update("messages", cv, "message_id=?", new String[] { messageId });
	}

	/**
	 * Only eventid and startdate are filled in, and no matching row gives an empty list.
	 */
	public synchronized List<YxtAlarm> A_query(String courseId) {

		List<YxtAlarm> msgs = new ArrayList<YxtAlarm>();

		Cursor c = A_queryTheCursorMe(courseId);
		while (c.moveToNext()) {
			YxtAlarm msg = new YxtAlarm();

			String eventId = c.getString(c.getColumnIndex("eventid"));
			msg.setEventId(eventId);
			
			String startDate = c.getString(c.getColumnIndex("startdate"));
			msg.setStartDate(startDate);
			msgs.add(msg);
		}
		c.close();

		return msgs;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor A_queryTheCursorMe(String courseId) {
		Cursor c = db.rawQuery(
				"select * from alarm where courseid = ? ",
				new String[] { courseId });
		return c;
	}

	/**
	 * Closes the connection shared by every user of the singleton.
	 */
	public void closeDB() {
		db.close();
	}

}
