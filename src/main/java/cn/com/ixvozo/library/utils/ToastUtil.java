/*
 * Both overloads toast on the caller's thread with the given context; unlike ToastManager, they
 * never switch to the main thread.
 */
package cn.com.ixvozo.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain short toasts.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
