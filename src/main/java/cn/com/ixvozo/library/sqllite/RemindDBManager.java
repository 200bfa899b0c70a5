/*
 * Process-wide singleton around one writable SQLite database opened through RemindDBHelper. The
 * reminds table holds a message id and a draft per myid and sessionid pair, and the userlogin
 * table holds user ids. Each write and list query is synchronized on the instance. The list
 * queries read through the public cursor methods and close those cursors themselves, while direct
 * callers of the cursor methods must close them.
 */
package cn.com.ixvozo.library.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class RemindDBManager {

    private RemindDBHelper helper;
    private SQLiteDatabase db;
    /**
     * The context from the first getInstance call is the one whose helper opens the database;
     * later context arguments are ignored.
     */
    private static RemindDBManager dbManager;


    private RemindDBManager(Context context) {
        helper = new RemindDBHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        // 所以要确保context已初始化,我们可以把实例化dbManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
        // Write-ahead logging, available from API 11, lets readers query while a write is in
        // progress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }

    }

    public static RemindDBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new RemindDBManager(context);
        }
        return dbManager;
    }


    /**
     * 添加一条信息
     *
     * @param message
     */
    public synchronized void R_add(YXTRemind message) {


        db.beginTransaction(); // 手动设置开始事务
        try {
            // The first column gets null and the four values bind by position, so they must match
            // the order of the table's remaining columns.
            db.execSQL("INSERT INTO reminds VALUES(null,?, ?, ?, ?)",
                    new Object[]{message.getMyId(),
                            message.getSessionId(),
                            message.getMessageId(),
                            message.getDraft(),

                    });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * 更新最后一条信息id
     *
     * @param myid
     * @param sessionid
     */
    public synchronized void R_updataRemind(String myid, String sessionid, String messageid) {
        ContentValues cv = new ContentValues();
        cv.put("messageid", messageid);
        // String.valueOf turns a null id into the text "null", which then matches only rows stored
        // with that literal; an update that matches no row inserts nothing.
        String[] args = {String.valueOf(myid), String.valueOf(sessionid)};
        db.update("reminds", cv, "myid=? and sessionid=?", args);

    }

    /**
     * 更新草稿
     *
     * @param myid
     * @param sessionid
     * @param draft
     */
    public synchronized void R_updataDraft(String myid, String sessionid, String draft) {
        ContentValues cv = new ContentValues();
        cv.put("draft", draft);
        String[] args = {String.valueOf(myid), String.valueOf(sessionid)};
        // Only the draft column changes, and every row sharing the myid and sessionid pair is
        // updated.
        db.update("reminds", cv, "myid=? and sessionid=?", args);

    }

    /**
     * 查询记录
     *
     * @param myid
     * @param sessionid
     * @return List<YXTRemind>
     */
    public synchronized List<YXTRemind> R_query(String myid, String sessionid) {
        // Returns an empty list when no row matches; each matching row becomes a new YXTRemind
        // with the four named columns copied in.
        ArrayList<YXTRemind> messages = new ArrayList<>();
        Cursor c = R_queryTheCursorMe(myid, sessionid);
        while (c.moveToNext()) {
            YXTRemind message = new YXTRemind();
            message.setMyId(c.getString(c.getColumnIndex("myid")));
            message.setSessionId(c.getString(c.getColumnIndex("sessionid")));
            message.setMessageId(c.getString(c.getColumnIndex("messageid")));
            message.setDraft(c.getString(c.getColumnIndex("draft")));

            messages.add(message);
        }
        c.close();
        return messages;
    }


    /**
     * 查询记录
     *
     * @param myid
     * @param sessionid
     * @return Cursor
     */

    public Cursor R_queryTheCursorMe(String myid, String sessionid) {

        // Not synchronized, and it returns an open cursor; callers other than R_query must close
        // it themselves.
        Cursor c = db.rawQuery("select * from reminds where myid = ? and sessionid = ?", new String[]{myid, sessionid});
        return c;
    }

    /**
     * 添加一条信息
     *
     * @param message
     */
    public synchronized void U_add(YXTUserLoginInfo message) {


        db.beginTransaction(); // 手动设置开始事务
        try {
            // A null first column plus the user id are inserted by position, so this works only if
            // the table has exactly two columns.
            db.execSQL("INSERT INTO userlogin VALUES(null,?)",
                    new Object[]{message.getMyId(),

                    });
            db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); //处理完成
        }
    }

    /**
     * 查询记录
     *
     * @return List<YXTUserLoginInfo>
     */
    public synchronized List<YXTUserLoginInfo> U_query() {
        ArrayList<YXTUserLoginInfo> messages = new ArrayList<>();
        // Reads every userlogin row, and duplicate ids come back as separate entries.
        Cursor c = U_queryTheCursorMe();
        while (c.moveToNext()) {
            YXTUserLoginInfo message = new YXTUserLoginInfo();

            message.setMyId(c.getString(c.getColumnIndex("myid")));

            messages.add(message);
        }
        c.close();
        return messages;
    }

    /**
     * 查询记录
     *
     * @return Cursor
     */

    public Cursor U_queryTheCursorMe() {

        Cursor c = db.rawQuery("select * from userlogin ", new String[]{});
        return c;
    }

    /**
     * Call only when no further reads or writes will go through this instance.
     */
    public void closeDB() {
        db.close();
    }
}
