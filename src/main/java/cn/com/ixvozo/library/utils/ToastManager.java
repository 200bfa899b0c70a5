package cn.com.ixvozo.library.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread asks. showToast makes a new toast each
 * time; repeatToast reuses one toast, so calls in a row replace its text instead of queueing up.
 */
public class ToastManager {

    private static Toast repeatToast;

    public static void showToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void repeatToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (repeatToast == null) {
                    repeatToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    repeatToast.setText(msg);
                }
                repeatToast.show();
            }
        });
    }

    /** Puts the text on the clipboard and says so. */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(context, "已复制");
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
