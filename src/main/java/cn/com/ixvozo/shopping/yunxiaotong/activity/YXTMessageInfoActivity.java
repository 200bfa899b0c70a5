/*
 * Shows one notice in one of three forms, chosen by type. A picture is loaded through imageUrl. A
 * voice button plays the file saved under FileUtil.AUDIO_PATH, or downloads it first. Anything
 * else is shown as text. After that, if a messageId is given, GetNoticeDetailByID is asked for the
 * attached pictures, and a notice with status "0" is marked read. A finished download arrives in
 * onHttpSuccess and goes to play. play and onDestroy share mMediaPlayer, and each new play
 * releases the previous player first, so at most one is alive.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.FileUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;

/**
 * One notice opened from a notice list (extras "time", "content", "type", "messageId", "status"):
 * shows its text, its picture or a button that plays its voice, with the pictures sent along, and
 * marks an unread ("0") notice read for the logged-in user.
 */
public class YXTMessageInfoActivity extends BaseActivityYxt {

	/**
	 * Null until the first play. Each later play releases and replaces it, and onDestroy releases
	 * it.
	 */
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		// initView looks its views up with findViewById, so it has to run after setContentView.
		initView();
	}

	@Override
	protected void initView() {
		initTitle("通知详情");
		initBack();
		final String content = getIntent().getStringExtra("content");
		String type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.tv_notice_time)).setText(getIntent().getStringExtra("time"));
		TextView text = (TextView) findViewById(R.id.tv_notice_text);
		ImageView image = (ImageView) findViewById(R.id.iv_notice_image);
		TextView audio = (TextView) findViewById(R.id.tv_notice_audio);
		// Exactly one of the three views is made visible. A null type, or any type that is neither
		// image nor audio, falls through to text.
		if (ConstantYXT.MESSAGE_FLAG_IMAGE.equals(type)) {
			image.setVisibility(View.VISIBLE);
			// The name in content becomes an address through imageUrl. The tap below passes the
			// bare name, not the address, to the photo viewer.
			BitmapImpl.getInstance().displayYxt(image, imageUrl(content), R.drawable.img_error);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YXTPhotoViewPagerActivity.startToImageName(getContext(), content);
				}
			});
		} else if (ConstantYXT.MESSAGE_FLAG_AUDIO.equals(type)) {
			audio.setVisibility(View.VISIBLE);
			audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The voice is saved under AUDIO_PATH by its own name, so a second tap plays
					// the saved file without a download.
					File file = new File(FileUtil.AUDIO_PATH, content);
					if (file.exists()) {
						play(file);
					} else {
						// Flag 0. The file is fetched from FILE_HOST + name into AUDIO_PATH +
						// name, and the finished file comes back through onHttpSuccess, which
						// plays it.
						doDownloadHttpRequest(0, ConstantYXT.FILE_HOST + content, FileUtil.AUDIO_PATH + content, "播放..", true);
					}
				}
			});
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(content);
		}
		// The user id is upper-cased before it goes into both requests. The message id is
		// upper-cased at each use as well.
		String userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		showPictures(userId, getIntent().getStringExtra("messageId"));
		// Only a status extra of exactly "0" triggers the mark, which sets status 1. Both
		// callbacks are empty, so a failed mark is never reported on screen.
		if ("0".equals(getIntent().getStringExtra("status"))) {
			CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.change_status,
					NetImplYxt.getInstance().setStatus(getIntent().getStringExtra("messageId").toUpperCase(), userId, 1),
					null, new JSONResultHandler() {
						@Override
						public void onSuccess(String response) {
						}

						@Override
						public void onError(String errorMessage) {
						}
					});
		}
	}

	/** An uploaded picture's address: on OSS when the server says so, else under the server's upload/. */
	private String imageUrl(String name) {
		// With no STS token yet, a YXTOSS is created and the OSS address is returned at once. With
		// a token, IsOss 1 chooses OSS and any other value the plain address. Example: a token
		// with IsOss 0 and name a.jpg gives REMOTE_URL_Original + "a.jpg".
		if (YXTOSS.stsToken == null) {
			new YXTOSS(getContext());
			return YXTOSS.getImageURL(ConstantYXT.OSS_REMOTE_URL_Original + name);
		} else if (YXTOSS.stsToken.getIsOss() == 1) {
			return YXTOSS.getImageURL(ConstantYXT.OSS_REMOTE_URL_Original + name);
		}
		return ConstantYXT.REMOTE_URL_Original + name;
	}

	/** The pictures sent with the notice (GetNoticeDetailByID), one under another; a tap opens them. */
	private void showPictures(String userId, String messageId) {
		// Without a message id no request is made and no pictures are shown.
		if (messageId == null) {
			return;
		}
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetNoticeDetailByID,
				NetImplYxt.getInstance().getNoticeDetail(userId, messageId.toUpperCase()), null, new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						// The reply's Images array of file names is copied into a list that every
						// picture's tap shares. An empty array adds nothing.
						final ArrayList<String> names = new ArrayList<String>(
								JSON.parseObject(response).getJSONArray("Images").toJavaList(String.class));
						LinearLayout pictures = (LinearLayout) findViewById(R.id.ll_notice_images);
						for (int i = 0; i < names.size(); i++) {
							// Copied to a final so each listener opens the viewer at its own
							// picture. For example, the third picture opens at index 2.
							final int index = i;
							// Inflated with attachToRoot false and added by addView below, so
							// pictures appear in the order of names.
							ImageView picture = (ImageView) getLayoutInflater().inflate(R.layout.item_notice_image, pictures, false);
							BitmapImpl.getInstance().displayYxt(picture, imageUrl(names.get(i)), R.drawable.img_error);
							picture.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									YXTPhotoViewPagerActivity.startToImageList(getContext(), names, index);
								}
							});
							pictures.addView(picture);
						}
					}

					@Override
					public void onError(String errorMessage) {
					}
				});
	}

	@Override
	protected void onHttpSuccess(int flag, File response) {
		// The voice file is the only download this screen starts, so every successful file reply
		// is played whatever its flag.
		play(response);
	}

	private void play(File file) {
		// Releasing first stops any earlier playback before the reference is replaced.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(file.getAbsolutePath());
			// prepare runs synchronously, so start can follow at once.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			// The file is deleted on any failure, so the next tap downloads it again instead of
			// replaying a file that did not play.
			e.printStackTrace();
			file.delete();
			Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Keeps playback from outliving the screen.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
