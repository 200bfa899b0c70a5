package cn.com.ixvozo.library.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database RemindDBManager works on. Column order matters: RemindDBManager inserts by
 * position ("VALUES(null, ...)").
 */
public class RemindDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "yxt_remind.db";
    private static final int DATABASE_VERSION = 1;

    public RemindDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS reminds"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, sessionid TEXT, messageid TEXT, draft TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userlogin"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
