package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音：ready() 在 SD 卡的 Yxt/Record 下准备一个新的 amr 文件，start() 开始录音，stop() 结束并释放录音机。
 * 没有录音权限时 ready() 或 start() 抛出异常（各页面用一次 ready/start/stop 检查权限）。
 */
public class AudioRecorder {

	private MediaRecorder recorder;
	private File file;

	public void ready() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Yxt/Record");
		dir.mkdirs();
		file = new File(dir, UUID.randomUUID().toString() + ".amr");
		// the output file is there from the start, as the screens check before they send it
		file.createNewFile();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
		} catch (IOException | RuntimeException e) {
			discard();
			throw e;
		}
	}

	public void start() {
		try {
			recorder.start();
		} catch (RuntimeException e) {
			discard();
			throw e;
		}
	}

	private void discard() {
		recorder.release();
		recorder = null;
		file.delete();
	}

	public void stop() {
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/** 本次录音的文件 */
	public String getFilePath() {
		return file.getPath();
	}

	/** 丢弃本次录音（太短或取消） */
	public void deleteOldFile() {
		file.delete();
	}
}
