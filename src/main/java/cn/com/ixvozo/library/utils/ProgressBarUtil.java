/*
 * Adds an indeterminate spinner on top of an activity's content frame and returns the view, which
 * the caller then holds.
 */
package cn.com.ixvozo.library.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressBarUtil {

    /**
     * Adds a spinning bar, centred over the activity's content, and returns it. A non-null
     * drawable replaces the default spinner.
     */
    public static ProgressBar createProgressBar(Activity activity, Drawable drawable) {
        // The cast requires the content root to be a FrameLayout; being added last, the bar draws
        // above the activity's own layout.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        if (drawable != null) {
            progressBar.setIndeterminateDrawable(drawable);
        }
        // Wrap-content size with CENTER gravity keeps the spinner at its natural size in the
        // middle of the whole frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        content.addView(progressBar, lp);
        return progressBar;
    }
}
