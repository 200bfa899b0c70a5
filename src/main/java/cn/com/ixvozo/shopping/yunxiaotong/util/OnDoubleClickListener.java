package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch listener that calls back when a second tap goes down within the double-tap timeout of
 * the first.
 */
public class OnDoubleClickListener implements View.OnTouchListener {

	public interface DoubleClickCallback {
		void onDoubleClick();
	}

	private final DoubleClickCallback callback;
	private long lastDown = -1;

	public OnDoubleClickListener(DoubleClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long now = event.getEventTime();
			if (lastDown >= 0 && now - lastDown <= ViewConfiguration.getDoubleTapTimeout()) {
				lastDown = -1;
				callback.onDoubleClick();
			} else {
				lastDown = now;
			}
		}
		return true;
	}
}
