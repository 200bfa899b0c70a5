package cn.com.ixvozo.shopping.yunxiaotong.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.kevin.crop.UCrop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen UCrop opens (withTargetActivity): takes the centred part of the input image that has the asked
 * aspect ratio, scales it down to the maximum size, writes it as JPEG to the output Uri and returns RESULT_OK with
 * the output; a failure returns UCrop.RESULT_ERROR with the error.
 */
public class YXTCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		try {
			Bitmap cropped = crop(intent);
			try (OutputStream out = getContentResolver().openOutputStream(output)) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
		} catch (IOException | RuntimeException e) {
			setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		}
		finish();
	}

	private Bitmap crop(Intent intent) throws IOException {
		Bitmap source;
		try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
			source = BitmapFactory.decodeStream(in);
		}
		if (source == null) {
			throw new IOException("无法读取图片");
		}
		int width = source.getWidth();
		int height = source.getHeight();
		float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
		float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
		if (ratioX > 0 && ratioY > 0) {
			if (width * ratioY > height * ratioX) {
				width = Math.round(height * ratioX / ratioY);
			} else {
				height = Math.round(width * ratioY / ratioX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				width, height);
		int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
		int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
		float scale = maxX > 0 && maxY > 0 ? Math.min((float) maxX / width, (float) maxY / height) : 1;
		if (scale < 1) {
			cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		return cropped;
	}
}
