package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder where the picked pictures are saved while a post is being written.
 */
public class FileUtils {

	private static final String SDPATH = Environment.getExternalStorageDirectory()
			+ "/cn.com.ixvozo.shopping/formats/";

	/** Saves the bitmap as SDPATH + name + ".JPEG". */
	public static void saveBitmap(Bitmap bm, String name) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".JPEG"));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the saved pictures (the folder itself stays). */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
