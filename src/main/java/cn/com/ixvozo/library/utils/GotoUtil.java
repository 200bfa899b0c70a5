package cn.com.ixvozo.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class GotoUtil {

    /** Starts the activity with the bundle as its extras. */
    public static void gotoActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same layout as BaseActivityYxt.setBundle, which getValues reads back: "count" plus the
     * values under "0", "1", ...
     */
    public static Bundle setBundle(String... param) {
        Bundle args = new Bundle();
        args.putInt("count", param.length);
        for (int i = 0; i < param.length; i++) {
            args.putString(i + "", param[i]);
        }
        return args;
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void gotoPhoneNoCall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
