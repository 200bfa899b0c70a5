// Stand-in for xUtils 2 com.lidroid.xutils.util.LogUtils (the called member only).
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /** Logs at error level, tagged with the simple name of the calling class. */
    public static void e(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String tag = caller.getClassName();
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        Log.e(tag, content);
    }
}
