package cn.com.ixvozo.library.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One shared progress dialog (pDialog, which callers may dismiss directly) and a two-button
 * question dialog.
 */
public class DialogUtil {

    public static ProgressDialog pDialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "加载中...");
    }

    /** Closes any progress dialog still open, then shows a new one with the given text. */
    public static void showProgressDialog(Context context, String message) {
        cancelProgressDialog();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public static void cancelProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Asks a question: the first button calls callback.onOk(), the second only closes the dialog.
     */
    public static void showDialog(Context context, String message, String okText, String cancelText,
                                  final DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
