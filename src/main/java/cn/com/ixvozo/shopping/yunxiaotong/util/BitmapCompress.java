package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Shrinks pictures before they are sent: at most 720 x 1280 pixels (either way round), aspect
 * ratio kept.
 */
public class BitmapCompress {

	private static final int MAX_SHORT_SIDE = 720;
	private static final int MAX_LONG_SIDE = 1280;

	/** Returns the bitmap scaled down to fit, or the same bitmap when it already fits. */
	public static Bitmap comp(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		float scale = Math.min(1f, Math.min((float) MAX_SHORT_SIDE / Math.min(w, h),
				(float) MAX_LONG_SIDE / Math.max(w, h)));
		if (scale >= 1f) {
			return image;
		}
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/**
	 * Decodes the picture at localPicPath, shrinks it with comp and saves it as a JPEG named by the
	 * time in dirPath; returns the new file's path.
	 */
	public static String getCompressImagePath(String localPicPath, String dirPath) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(localPicPath);
		if (bitmap == null) {
			throw new IOException("not a picture: " + localPicPath);
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dirPath);
		}
		File picFile = new File(dir, DateFormat.format("yyyyMMddHHmmss", new Date()) + "_"
				+ new File(localPicPath).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picFile));
		try {
			comp(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, bos);
		} finally {
			bos.close();
		}
		return picFile.getAbsolutePath();
	}
}
