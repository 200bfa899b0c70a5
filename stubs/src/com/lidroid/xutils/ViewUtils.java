// Stand-in for xUtils 2 com.lidroid.xutils.ViewUtils (the called member only).
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

    /** Injects annotated views and listeners. The app uses no such annotations, so nothing is injected. */
    public static void inject(Activity activity) {
    }
}
