/*
 * Provides one process-wide access object over the DBHelper database, with read and write methods
 * grouped by table: alarm, messages, chatview, groups, times and userinfo. Writes build
 * ContentValues or bound SQL and target rows by an id column. Reads run a bound query, map each
 * cursor row into a domain object through text, and close the cursor. Every method except
 * A_queryTheCursorMe and closeDB is synchronized on the single instance, so those calls never
 * overlap on the shared connection.
 */
package cn.com.ixvozo.shopping.yunxiaotong.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTHeadLogo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtAlarm;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtGroup;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtTime;

import java.util.ArrayList;
import java.util.List;

public class YXTDBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * Holds the only instance, created lazily by getInstance.
	 */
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
		// Write-ahead logging lets reads run while a write is in progress on the same database.
		db.enableWriteAheadLogging();//支持并发
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */

	public static YXTDBManager getInstance(Context context) {
		// getInstance is not synchronized. The context from the first call is the one the database
		// is opened with, and contexts passed later are ignored.
		if (dbManager == null) {
			dbManager = new YXTDBManager(context);
		}
		return dbManager;

	}

	// Alarm add
	public synchronized void A_add(YxtAlarm msg) {

		db.beginTransaction(); // 开始事务
		try {
			// The insert is positional, so the values must follow the alarm column order: id,
			// eventid, courseid, coursename, startdate. Passing null for id lets AUTOINCREMENT
			// assign it.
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

	public synchronized void A_setTime(String courseId, String eventId, String startDate) {
		ContentValues cv = new ContentValues();
		cv.put("eventid", eventId);
		cv.put("startdate", startDate);
		String[] args = { String.valueOf(courseId) };
		 // Updates every alarm row with this courseid. If there is no such row, nothing is written
		 // and no row is inserted.
		 db.update("alarm", cv, "courseid=?", args);
	}

	// 更新消息状态：已送达 "ok"、对方已读 "reading"、本人已读 "read"
	public synchronized void M_upMessageData(String messageId, String status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update("messages", cv, "message_id=?", new String[] { messageId });
	}

	/**
	 * Only eventid and startdate are filled into each result. The other fields of YxtAlarm keep
	 * their defaults.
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
	 * The caller owns the returned cursor and must close it. This method is not synchronized.
	 */
	public Cursor A_queryTheCursorMe(String courseId) {
		Cursor c = db.rawQuery(
				"select * from alarm where courseid = ? ",
				new String[] { courseId });
		return c;
	}

	// ---- messages：聊天消息 ----

	public synchronized void M_add(YxtMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("myname", m.myname);
		cv.put("userid", m.userid);
		cv.put("username", m.userName);
		cv.put("msg", m.msg);
		cv.put("msg_type", m.type);
		cv.put("msg_tip", m.tip);
		cv.put("date", m.date);
		cv.put("flag", m.from);
		cv.put("headlogo", m.headlogo);
		cv.put("message_id", m.messageId);
		cv.put("status", m.status);
		cv.put("chat_item_state", m.chatItemState);
		cv.put("top", m.top);
		cv.put("nickname", m.nickname);
		cv.put("disturb", m.disturb);
		cv.put("activityid", m.activityId);
		cv.put("body", m.body);
		cv.put("memberjid", m.memberjid);
		// Duplicate rows are not checked here. M_repeat finds earlier rows that have the same
		// message_id.
		db.insert("messages", null, cv);
	}

	/** 登录者的全部消息，按存入顺序 */
	public synchronized List<YxtMessage> M_query(String myname) {
		return messages("myname=?", new String[] { myname });
	}

	/** 登录者与某个好友（或某个群）的消息，按存入顺序 */
	public synchronized List<YxtMessage> M_query(String myname, String userid) {
		return messages("myname=? AND userid=?", new String[] { myname, userid });
	}

	/** 同一条消息（按消息 id）是否已存过 */
	public synchronized List<YxtMessage> M_repeat(String myname, String messageId) {
		return messages("myname=? AND message_id=?", new String[] { myname, messageId });
	}

	/** 某个群成员（按昵称）发的消息；没有时为 null */
	public synchronized List<YxtMessage> M_userInfo(String nickname) {
		List<YxtMessage> list = messages("nickname=?", new String[] { nickname });
		// Unlike the other queries, this one returns null rather than an empty list, so callers
		// must check for null.
		return list.isEmpty() ? null : list;
	}

	/** 把某个昵称的消息头像换成新的 */
	public synchronized void M_setHeadLogo(String nickname, String headlogo) {
		ContentValues cv = new ContentValues();
		cv.put("headlogo", headlogo);
		db.update("messages", cv, "nickname=?", new String[] { nickname });
	}

	/** 清除与某个好友或群的全部消息 */
	public synchronized void M_deleteGroup(String userid) {
		// Deletes by userid alone, so matching rows of every myname are removed.
		db.delete("messages", "userid=?", new String[] { userid });
	}

	private List<YxtMessage> messages(String where, String[] args) {
		List<YxtMessage> list = new ArrayList<YxtMessage>();
		// Ordering by id returns rows in insertion order. Passing null as the column list selects
		// every column, which text then reads by name.
		Cursor c = db.query("messages", null, where, args, null, null, "id");
		while (c.moveToNext()) {
			YxtMessage m = new YxtMessage();
			m.myname = text(c, "myname");
			m.userid = text(c, "userid");
			m.userName = text(c, "username");
			m.msg = text(c, "msg");
			m.type = text(c, "msg_type");
			m.tip = text(c, "msg_tip");
			m.date = text(c, "date");
			// The stored column is named flag, while the object field is from.
			m.from = text(c, "flag");
			m.headlogo = text(c, "headlogo");
			m.messageId = text(c, "message_id");
			m.status = text(c, "status");
			m.chatItemState = text(c, "chat_item_state");
			m.top = text(c, "top");
			m.nickname = text(c, "nickname");
			m.disturb = text(c, "disturb");
			m.activityId = text(c, "activityid");
			m.body = text(c, "body");
			m.memberjid = text(c, "memberjid");
			list.add(m);
		}
		c.close();
		return list;
	}

	// ---- chatview：会话列表，每个好友或群一行，存最后一条消息 ----

	public synchronized void C_add(YxtChatView v) {
		ContentValues cv = new ContentValues();
		cv.put("myname", v.myname);
		cv.put("userid", v.userid);
		cv.put("username", v.userName);
		cv.put("nickname", v.nickName);
		cv.put("msg", v.msg);
		cv.put("msg_type", v.type);
		cv.put("date", v.date);
		cv.put("headlogo", v.headlogo);
		cv.put("chat_item_state", v.chatItemState);
		cv.put("top", v.top);
		cv.put("disturb", v.disturb);
		cv.put("activityid", v.activityId);
		cv.put("body", v.body);
		db.insert("chatview", null, cv);
	}

	/** 登录者的会话，最近的在前 */
	public synchronized List<YxtChatView> C_query(String myname) {
		return chatViews("myname=?", new String[] { myname });
	}

	/** 登录者与某个好友或群的会话行 */
	public synchronized List<YxtChatView> C_groupInfo(String myname, String userid) {
		return chatViews("myname=? AND userid=?", new String[] { myname, userid });
	}

	/** 会话收到或发出新消息：换上最后一条消息 */
	public synchronized void C_upMessageData(String userid, String userName, String nickName, String msg,
			String date, String type, String headlogo, String chatItemState) {
		ContentValues cv = new ContentValues();
		cv.put("username", userName);
		cv.put("nickname", nickName);
		cv.put("msg", msg);
		cv.put("date", date);
		cv.put("msg_type", type);
		cv.put("headlogo", headlogo);
		cv.put("chat_item_state", chatItemState);
		// The update matches by userid only, across all mynames. If no row exists yet, nothing
		// changes, so C_add must have created the row first.
		db.update("chatview", cv, "userid=?", new String[] { userid });
	}

	/** 打开会话后清除会话行的状态 */
	public synchronized void C_upData2(String userid) {
		ContentValues cv = new ContentValues();
		cv.put("chat_item_state", "");
		db.update("chatview", cv, "userid=?", new String[] { userid });
	}

	/** 置顶（"top"）或取消置顶（""） */
	public synchronized void C_setTop(String userid, String top) {
		ContentValues cv = new ContentValues();
		cv.put("top", top);
		db.update("chatview", cv, "userid=?", new String[] { userid });
	}

	/** 免打扰（"on"）或取消（""） */
	public synchronized void C_setDisturb(String userid, String disturb) {
		ContentValues cv = new ContentValues();
		cv.put("disturb", disturb);
		db.update("chatview", cv, "userid=?", new String[] { userid });
	}

	public synchronized void C_deleteGroup(String userid) {
		db.delete("chatview", "userid=?", new String[] { userid });
	}

	private List<YxtChatView> chatViews(String where, String[] args) {
		List<YxtChatView> list = new ArrayList<YxtChatView>();
		// date is stored as text, so this sort is lexical. It follows time order only for
		// fixed-width, largest-unit-first formats. On equal dates, the newest inserted row comes
		// first.
		Cursor c = db.query("chatview", null, where, args, null, null, "date DESC, id DESC");
		while (c.moveToNext()) {
			YxtChatView v = new YxtChatView();
			v.myname = text(c, "myname");
			v.userid = text(c, "userid");
			v.userName = text(c, "username");
			v.nickName = text(c, "nickname");
			v.msg = text(c, "msg");
			v.type = text(c, "msg_type");
			v.date = text(c, "date");
			v.headlogo = text(c, "headlogo");
			v.chatItemState = text(c, "chat_item_state");
			v.top = text(c, "top");
			v.disturb = text(c, "disturb");
			v.activityId = text(c, "activityid");
			v.body = text(c, "body");
			list.add(v);
		}
		c.close();
		return list;
	}

	// ---- groups：群的置顶与免打扰 ----

	public synchronized void G_add(YxtGroup g) {
		ContentValues cv = new ContentValues();
		cv.put("myid", g.myId);
		cv.put("groupid", g.groupid);
		cv.put("top", g.top);
		cv.put("disturb", g.disturb);
		db.insert("groups", null, cv);
	}

	public synchronized List<YxtGroup> G_query(String groupid) {
		List<YxtGroup> list = new ArrayList<YxtGroup>();
		// Matches all rows for the group, whatever their myid.
		Cursor c = db.query("groups", null, "groupid=?", new String[] { groupid }, null, null, "id");
		while (c.moveToNext()) {
			YxtGroup g = new YxtGroup();
			g.myId = text(c, "myid");
			g.groupid = text(c, "groupid");
			g.top = text(c, "top");
			g.disturb = text(c, "disturb");
			list.add(g);
		}
		c.close();
		return list;
	}

	public synchronized void G_setTop(String groupid, String top) {
		ContentValues cv = new ContentValues();
		cv.put("top", top);
		db.update("groups", cv, "groupid=?", new String[] { groupid });
	}

	public synchronized void G_setDisturb(String groupid, String disturb) {
		ContentValues cv = new ContentValues();
		cv.put("disturb", disturb);
		db.update("groups", cv, "groupid=?", new String[] { groupid });
	}

	// ---- times：取群离线消息的起始时间 ----

	public synchronized void T_add(YxtTime t) {
		ContentValues cv = new ContentValues();
		cv.put("myid", t.myId);
		cv.put("time", t.time);
		db.insert("times", null, cv);
	}

	public synchronized List<YxtTime> T_query(String myid) {
		List<YxtTime> list = new ArrayList<YxtTime>();
		Cursor c = db.query("times", null, "myid=?", new String[] { myid }, null, null, "id");
		while (c.moveToNext()) {
			YxtTime t = new YxtTime();
			t.myId = text(c, "myid");
			t.time = text(c, "time");
			list.add(t);
		}
		c.close();
		return list;
	}

	public synchronized void T_setTime(String myid, String time) {
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		// Only updates existing rows. A myid with no row needs T_add first.
		db.update("times", cv, "myid=?", new String[] { myid });
	}

	// ---- userinfo：好友的名字、备注名和头像 ----

	public synchronized List<YXTHeadLogo> U_query(String myid, String userjid) {
		List<YXTHeadLogo> list = new ArrayList<YXTHeadLogo>();
		Cursor c = db.query("userinfo", null, "myid=? AND userjid=?", new String[] { myid, userjid }, null, null,
				"id");
		while (c.moveToNext()) {
			YXTHeadLogo h = new YXTHeadLogo();
			h.myId = text(c, "myid");
			h.userJid = text(c, "userjid");
			h.userName = text(c, "username");
			h.headLogo = text(c, "headlogo");
			// memoname exists only after onCreate or after onUpgrade has added it. Without it,
			// text would fail.
			h.memoName = text(c, "memoname");
			list.add(h);
		}
		c.close();
		return list;
	}

	private static String text(Cursor c, String column) {
		// getColumnIndex returns -1 for a missing column, and getString(-1) then throws. A SQL
		// NULL value is returned as a null String.
		return c.getString(c.getColumnIndex(column));
	}

	public void closeDB() {
		// Closes the one connection that every method shares. The instance stays cached in
		// dbManager.
		db.close();
	}

}
