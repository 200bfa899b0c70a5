/*
 * Gives activities one lazily created progress bar and changes its visibility on the main thread,
 * so callers on any thread may use it.
 */
package cn.com.ixvozo.library.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.ixvozo.library.utils.ProgressBarUtil;

public abstract class ProgressBarActivity extends BaseActivity {
    /**
     * Null until the first VISIBLE request; after that the same bar is reused for every change.
     */
    private ProgressBar progressBar;

    protected void setProgressBarVisibility(final int visibility) {
        // Posting to the main looper makes the change run later on the UI thread, even when this
        // method is called from that thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (visibility == View.VISIBLE) {
                    if (progressBar == null) {
                        progressBar = ProgressBarUtil.createProgressBar(ProgressBarActivity.this, null);
                    }
                } else if (visibility == View.INVISIBLE) {
                    // Hiding before any bar exists does nothing rather than creating one.
                    if (progressBar == null) {
                        return;
                    }
                } else if (visibility == View.GONE) {
                    if (progressBar == null) {
                        return;
                    }
                }
                progressBar.setVisibility(visibility);
            }
        });
    }
}
