package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.com.ixvozo.library.utils.ToastManager;

/**
 * Hold-to-talk button for a voice work: pressing starts the recorder, releasing stops it and
 * broadcasts "audio.action" with the file ("filename") and its length in seconds ("time").
 * Recordings under one second are thrown away; a recorder that fails to start (no permission)
 * shows a hint.
 */
public class AudioRecordButton extends Button {

	private AudioRecorder mAudioRecorder;
	private long mStartTime;
	private boolean mRecording;
	private CharSequence mIdleText;

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioRecord(AudioRecorder audioRecorder) {
		mAudioRecorder = audioRecorder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAudioRecorder == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIdleText = getText();
			setText("松开 结束");
			setPressed(true);
			mStartTime = System.currentTimeMillis();
			try {
				mAudioRecorder.ready();
				mAudioRecorder.start();
				mRecording = true;
			} catch (Exception e) {
				ToastManager.showToast(getContext(), "请在权限管理中打开录音权限");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setText(mIdleText);
			setPressed(false);
			if (!mRecording) {
				return true;
			}
			mRecording = false;
			long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
			boolean stopped = true;
			try {
				mAudioRecorder.stop();
			} catch (Exception e) {
				stopped = false;
			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL || seconds < 1 || !stopped) {
				mAudioRecorder.deleteOldFile();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ToastManager.showToast(getContext(), "录音时间太短");
				}
				return true;
			}
			Intent intent = new Intent("audio.action");
			intent.putExtra("filename", mAudioRecorder.getFilePath());
			intent.putExtra("time", String.valueOf(seconds));
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			return true;
		default:
			return true;
		}
	}
}
