/*
 * Fragment version of the lazily created progress bar, with each visibility change posted to the
 * main thread.
 */
package cn.com.ixvozo.library.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.ixvozo.library.utils.ProgressBarUtil;

public class ProgressBarFragment extends Fragment {

	private ProgressBar progressBar;

	protected void setProgressBarVisibility(final int visibility) {
		// The post delays the work, so whether the fragment still has an activity is checked when
		// the Runnable runs, not when this method is called.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (visibility == View.VISIBLE) {
					// Only the first VISIBLE call creates the bar. Later VISIBLE calls reuse
					// it and show it again.
					if (progressBar == null) {
						// A detached fragment skips creation and the field stays null, so a later
						// VISIBLE call tries again.
						if (getActivity() == null) {
							return;
						}
						progressBar = ProgressBarUtil.createProgressBar(getActivity(), null);
					}
				} else if (visibility == View.INVISIBLE) {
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
