/*
 * Creates and migrates the local SQLite database that holds chat messages, conversation rows,
 * group settings, sync times, friend info and course alarms. A fresh install runs only onCreate,
 * which builds all six tables with their full column sets. An existing database with an older
 * version runs onUpgrade instead. onUpgrade creates any tables that are missing, using older
 * column sets, and then adds later columns one by one through addColumnIfMissing. After either
 * path the schema that YXTDBManager reads is the same.
 */
package cn.com.ixvozo.shopping.yunxiaotong.sqllite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened. Lowering it below the stored version makes opening the database fail.
     */
    private static final int DATABASE_VERSION = 8;//版本
    private static final String DATABASE_NAME = "YxtDB2.db";//数据库名

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // autoincrement 每次新增一条数据时，id就会自增
        db.execSQL("CREATE TABLE IF NOT EXISTS messages("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "myname VARCHAR, " + "userid VARCHAR, "
                + "username VARCHAR, " + "msg VARCHAR, " + "msg_type VARCHAR, " + "msg_tip VARCHAR, "
                + "date VARCHAR, " + "flag VARCHAR," + "headlogo VARCHAR," + "message_id VARCHAR,"
                + "status VARCHAR, " + "chat_item_state VARCHAR, " + "top VARCHAR, "
                + "nickname VARCHAR, " + "disturb VARCHAR, " + "activityid VARCHAR, " + "body VARCHAR, "
                + "memberjid VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS groups(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myid VARCHAR, " + "groupid VARCHAR, " + "top VARCHAR, " + "disturb VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS times(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myid VARCHAR, " + "time VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS chatview("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "myname VARCHAR, " + "userid VARCHAR, "
                + "username VARCHAR, " + "nickname VARCHAR, " + "msg VARCHAR, " + "msg_type VARCHAR, "
                + "date VARCHAR, " + "headlogo VARCHAR, " + "chat_item_state VARCHAR, " + "top VARCHAR, "
                + "disturb VARCHAR, " + "activityid VARCHAR, " + "body VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myid VARCHAR, " + "userjid VARCHAR, " + "username VARCHAR, " + "headlogo VARCHAR, "
                + "memoname VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS alarm(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "eventid VACHAR, " + "courseid VARCHAR, " + "coursename VARCHAR, "
                + "startdate VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // These statements create tables only when they are absent. chatview and userinfo are
        // created here without their later columns, which the addColumnIfMissing calls below then
        // add.
        db.execSQL("CREATE TABLE IF NOT EXISTS groups(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myid VARCHAR, " + "groupid VARCHAR, " + "top VARCHAR, " + "disturb VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS times(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myid VARCHAR, " + "time VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS chatview(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myname VARCHAR, " + "userid VARCHAR, " + "username VARCHAR, " + "nickname VARCHAR, "
                + "msg VARCHAR, " + "msg_type VARCHAR, " + "date VARCHAR, " + "headlogo VARCHAR, "
                + "chat_item_state VARCHAR, " + "top VARCHAR, " + "disturb VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myid VARCHAR, " + "userjid VARCHAR, " + "username VARCHAR, " + "headlogo VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS alarm(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "eventid VACHAR, " + "courseid VARCHAR, " + "coursename VARCHAR, "
                + "startdate VARCHAR)");

        // messages is not created in this method, so it must already exist. ALTER TABLE ADD fails
        // in SQLite when the column is already present, so each ALTER runs only when the column
        // is absent.
        addColumnIfMissing(db, "messages", "activityid");
        addColumnIfMissing(db, "messages", "body");
        addColumnIfMissing(db, "messages", "memberjid");

        addColumnIfMissing(db, "chatview", "activityid");
        addColumnIfMissing(db, "chatview", "body");

        // For example, an older userinfo table without memoname gains a memoname VARCHAR column
        // here. Its existing rows read NULL in that column.
        addColumnIfMissing(db, "userinfo", "memoname");
    }

    /**
     * Table and column are concatenated into the SQL because identifiers cannot be bound as
     * parameters, so only fixed names from this class are passed in.
     */
    private static void addColumnIfMissing(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
        // getColumnIndex returns -1 for a name that is not among them.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            if (cursor.getColumnIndex(column) != -1) {
                return;
            }
        } finally {
            // The cursor is closed before the ALTER runs, both on the early return and on the
            // fall-through path.
            cursor.close();
        }
        db.execSQL("ALTER TABLE " + table + " ADD " + column + " VARCHAR");
    }
}
