// Stand-in for the Gensee SDK's com.gensee.utils.GenseeLog, the SDK's debug log: writes to the Android log.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
