// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.util.sys.ScreenUtil (the called member).
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

public class ScreenUtil {

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
