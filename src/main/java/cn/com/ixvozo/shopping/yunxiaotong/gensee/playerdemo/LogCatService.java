package cn.com.ixvozo.shopping.yunxiaotong.gensee.playerdemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Keeps this app's log (logcat) in a file while the live class screen is open, so a failed class can be looked
 * into afterwards: files/live_logcat.txt, written by a logcat process that stops with the service.
 */
public class LogCatService extends Service {
    private static final String TAG = "LogCatService";
    private Process process;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (process == null) {
            File file = new File(getFilesDir(), "live_logcat.txt");
            try {
                process = new ProcessBuilder("logcat", "-v", "time", "-f", file.getAbsolutePath()).start();
            } catch (IOException e) {
                Log.w(TAG, "logcat not started", e);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (process != null) {
            process.destroy();
        }
        super.onDestroy();
    }
}
