/*
 * Turns one press into one recording with the shared AudioRecorder: a down event starts it, and an
 * up or cancel event ends it through finish. The recording flag is the only link between the two,
 * so an up without a successful start is ignored.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;

/**
 * 按住说话：按下开始录音，松开结束。录满 1 秒的录音以广播 "audio.action" 交给聊天页
 * （extra "filename" 文件路径，"time" 秒数），太短或取消的录音被删除。
 */
public class RecordButton extends Button {

	private AudioRecorder recorder;
	private long startTime;
	private boolean recording;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioRecord(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (recorder == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				recorder.ready();
				recorder.start();
			} catch (Exception e) {
				ToastManager.showToast(getContext(), R.string.chat_record_denied);
				// The recorder has already discarded its file when ready or start fails, so only
				// the hint is needed and recording stays false.
				return true;
			}
			recording = true;
			startTime = System.currentTimeMillis();
			setPressed(true);
			setText(R.string.chat_record_release);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (recording) {
				finish(event.getAction() == MotionEvent.ACTION_UP);
			}
			break;
		default:
			break;
		}
		// Consuming the down event is what lets Android deliver the later up or cancel to this
		// view.
		return true;
	}

	private void finish(boolean send) {
		recording = false;
		setPressed(false);
		setText(R.string.chat_record_hold);
		// Whole seconds, rounded down: 1999 ms gives 1 and is sent, while 999 ms gives 0 and is
		// deleted.
		long seconds = (System.currentTimeMillis() - startTime) / 1000;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时录音机没有数据可写
			send = false;
		}
		if (!send || seconds < 1) {
			recorder.deleteOldFile();
			// The too-short hint shows only on a real release; a cancel or a failed stop deletes
			// the file silently.
			if (send) {
				ToastManager.showToast(getContext(), R.string.chat_record_short);
			}
			return;
		}
		Intent intent = new Intent("audio.action");
		intent.putExtra("filename", recorder.getFilePath());
		intent.putExtra("time", String.valueOf(seconds));
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
}
