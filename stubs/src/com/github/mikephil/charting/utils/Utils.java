// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (not on Maven Central).
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
