/*
 * Checks the server for a newer app build, offers it to the user, downloads it with a progress
 * dialog and launches the package installer. checkUpdate posts a request and compares the returned
 * version with the installed version name using compareVersion. When the server's is newer it
 * calls updateApk, which confirms, validates the file name, clears an old copy and calls download.
 * download forwards xUtils progress to downloadHandler, which drives showDownloadProgress. dialog,
 * dialogWindow and httpHandler are per-instance state shared by these steps and the cancel button;
 * downloadFile reuses download for other files after its own confirmation.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.DialogCallback;
import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVersionInfo;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;

public class DownloadManager {
    /**
     * Shared download directory; it ends with "/" so file names are appended directly, as in PATH
     * + fileName.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath()+"/download/";
    public static final String CATEGORY_PROTOCOL_PATH =PATH+ "protocol/";

    /**
     * Message codes for downloadHandler: START opens the dialog at 0%, LOADING carries a
     * percentage in arg1, and SUCCESS closes the dialog.
     */
    private final static int START = 0;
    private final static int LOADING = 1;
    private final static int SUCCESS = 2;
    /**
     * Created lazily by showDownloadProgress and reset to null on success, failure or cancel, so
     * null means no progress dialog is open.
     */
    private AlertDialog dialog = null;
    private Window dialogWindow = null;
    /**
     * Handle of the running transfer, kept so the cancel button can stop it.
     */
    private HttpHandler<File> httpHandler;



    private Context mContext;


    public DownloadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Same as checkUpdate(true, callback): shows the checking dialog and the result toasts.
     */
    public void checkUpdate(final SuccessCallback callback){
        checkUpdate(true, callback);
    }
    /**
     * The callback fires only when the response parses to a non-null YXTVersionInfo; request
     * errors and a null parse result never invoke it.
     */
    public void checkUpdate(final boolean showToast, final SuccessCallback callback){
        if (showToast) {
            DialogUtil.showProgressDialog(mContext, "检测中...");
        }
        CloudClientYXT.doHttpRequest(mContext, ConstantYXT.UPDATE_VERSION,
                NetImplYxt.getInstance().requestUpdateVersion("Android"), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String json) {
                // Called whether or not showToast opened the progress dialog.
                DialogUtil.cancelProgressDialog();
                YXTVersionInfo versionInfo = JSON.parseObject(json, YXTVersionInfo.class);
                if (versionInfo != null) {
                    String verName = ToolUtil.getVersionName(mContext);
                    String updateVerName = versionInfo.getVersion();
                    // Positive means the server version is newer: server "2.10" against installed
                    // "2.9" compares 10 with 9 and offers the update.
                    if (compareVersion(updateVerName, verName) > 0) {
                        updateApk(versionInfo.getUrl(), "v"+updateVerName);
                        if (callback != null){
                            // In this branch the callback receives a fixed notice text instead of
                            // a version name.
                            callback.onSuccess("有新版本");
                        }
                    } else {
                        if (showToast) {
                            ToastManager.showToast(mContext, "当前版本已是最新");
                        }
                        if (callback != null){
                            // When the app is up to date, the callback gets the server version
                            // prefixed with "v", e.g. "v2.9".
                            callback.onSuccess("v"+updateVerName);
                        }
                    }
                }
            }

            @Override
            public void onError(String e) {
                DialogUtil.cancelProgressDialog();
                if (showToast) {
                    ToastManager.showToast(mContext, "请求服务器失败");
                }
            }
        });
    }

    /**
     * Compares dotted version strings part by part and returns the sign of a versus b. Missing
     * parts count as "0", so "1.2" equals "1.2.0" and "1.2" is below "1.2.1". Parts are compared
     * as numbers when both parse as long and as strings otherwise, so "1.2b" against "1.2"
     * compares "2b" with "2" and is greater.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(p).compareTo(Long.valueOf(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 更新APP
     *
     * @param url
     * @param versionName
     */
    private void updateApk(final String url, final String versionName) {
        // The body runs only if the user picks the update button; the installer starts from the
        // download's success callback.
        DialogUtil.showDialog(mContext, "发现新版本", "立即更新", "以后再说", new DialogCallback() {
            @Override
            public void onOk() {
                // Version "v2.10" gives "Shopping-v2.10" inside PATH.
                String fileName = "Shopping-" + versionName;
                // The version text comes from the server, so the name is resolved and rejected if
                // it would land outside PATH, for example a name containing "../".
                if (!isInsideFolder(PATH, fileName)) {
                    ToastManager.showToast(mContext, "下载失败");
                    return;
                }
                // Deletes an earlier file of the same name so the download writes a fresh copy.
                checkApkExist(fileName);
                DownloadManager.this.download(url, PATH+fileName, new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        installApk(mContext, fileName);
                    }
                });
            }
        });
    }

    /**
     * 显示更新进度条
     *
     * @param progress 进度
     * @param text     提示文字
     */
    private void showDownloadProgress(int progress, String text) {
        // The first call builds the dialog with the custom layout; later calls only update its
        // text and bar.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setCancelable(false);
            dialog.show();
            dialogWindow = dialog.getWindow();

            dialogWindow.setContentView(R.layout.download_view);
            TextView tv = (TextView) dialogWindow.findViewById(R.id.item_title);
            tv.setText("下载文件");
            Button btnCancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the transfer before dropping the dialog so no more progress arrives;
                    // httpHandler is null when no transfer is held.
                    if (httpHandler != null) {
                        httpHandler.cancel();
                        httpHandler = null;
                    }
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
        TextView t = (TextView) dialogWindow.findViewById(R.id.text_progress);
        t.setText(text);
        ProgressBar pg = (ProgressBar) dialogWindow.findViewById(R.id.progress);
        // Progress is a percentage, so the maximum is fixed at 100.
        pg.setMax(100);
        pg.setProgress(progress);
    }


    /**
     * Unlike updateApk, this uses the target path as given, with no folder check and no deletion
     * of an existing file; the callback runs only on success.
     */
    public void downloadFile(final String url, final String fileStorePath,final DownloadCallback callback) {
        DialogUtil.showDialog(mContext, "协议文件下载", "下载看看", "不想看", new DialogCallback() {
            @Override
            public void onOk() {
                download(url, fileStorePath, callback);
            }
        });
    }



    /**
     * 下载文件 url：下载地址 path ：文件存储路径
     */
    private void download(final String url, final String path, final DownloadCallback callback) {
        // Queued first, so the handler opens the dialog before any LOADING message.
        downloadHandler.sendEmptyMessage(START);
        HttpUtils http = new HttpUtils();
        // Replaces any earlier handle, so only the latest transfer can be cancelled from the
        // dialog.
        httpHandler = http.download(url, path, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Message msg = Message.obtain();
                msg.what = LOADING;
                // Computed in long before narrowing, so large files do not overflow: total
                // 8,000,000 and current 2,000,000 give 25. A total of 0 or less means the size is
                // unknown and shows 0.
                msg.arg1 = total > 0 ? (int) (current * 100 / total) : 0;
                downloadHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Closing the dialog is queued on the handler, while callback.onSuccess runs
                // immediately within this call.
                downloadHandler.sendEmptyMessage(SUCCESS);
                callback.onSuccess();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the dialog is closed directly rather than through the handler, and
                // the caller's callback is not told.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                ToastManager.showToast(mContext,"下载失败");
            }
        });
    }

    /**
     * Created by the no-argument constructor while the object is being built, so it posts to the
     * Looper of the thread that constructs the DownloadManager. That thread must own a Looper, and
     * the dialog work it does belongs on the main thread.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    showDownloadProgress(0, "准备下载...");
                    break;
                case LOADING:
                    int progress = msg.arg1;
                    showDownloadProgress(progress, "正在下载中" + progress + "%");
                    break;
                case SUCCESS:
                    // Clearing dialogWindow too makes the next download build a fresh window.
                    dialog.cancel();
                    dialog = null;
                    dialogWindow = null;
                    break;
            }
        }
    };

    /**
     * 删除已存在的同名安装包
     *
     * @param fileName
     */
    private static boolean checkApkExist(String fileName) {
        // Returns true whenever a file was there, even if deletion failed, because the delete
        // result is not checked.
        File file = new File(PATH+ fileName);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Looks only under CATEGORY_PROTOCOL_PATH, not in the APK folder.
     */
    public static boolean checkFileExist(String fileName) {
        File file = new File(CATEGORY_PROTOCOL_PATH+ fileName);
        return file.exists();
    }

    /**
     * Resolves both paths canonically so "..", "." and symlinks are collapsed, then requires the
     * target to start with the base plus a separator. This also rejects a sibling such as
     * "/download2/x" and the folder itself; any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 安装执行应用
     *
     * @param context
     * @param fileName
     */
    public static void installApk(Context context, String fileName) {
        // Does nothing if the file is absent.
        File file = new File(PATH + fileName);
        if (file.exists()) {
            LogUtils.e("file exist");
            Intent intent = new Intent();
// 执行动作
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
// 执行的数据类型
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            // The FLAG_ACTIVITY_NEW_TASK added above lets startActivity run from a context that is
            // not an activity.
            context.startActivity(intent);
        }
    }

    /**
     * Receives either the new-version notice or the "v"-prefixed server version; see checkUpdate.
     */
    public interface SuccessCallback {
        /**
         *  成功
         */
        void onSuccess(String versionName);
    }

    /**
     * Called only after a transfer succeeds; failures and cancels are not reported through it.
     */
    public interface DownloadCallback {

        /**
         * 成功
         */
        void onSuccess();

    }

}
