package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the screen being written, shared by the album screens and the screens
 * that send pictures. A sending screen clears it when it is done.
 */
public class Bimp {

	/** Paths of the picked pictures, in the order they were picked. */
	public static List<String> drr = new ArrayList<String>();
	/** Bitmaps the sending screen has loaded from drr so far. */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** How many entries of drr the sending screen has loaded. */
	public static int max = 0;
	/** Whether the album grid lets the user pick more than one picture. */
	public static boolean isMulti = true;
	/** Set by a screen that opened the album. */
	public static boolean isAlbum = false;
	/** Set when pictures were picked for ImageContainerAdapter, which then appends them. */
	public static boolean act_pick = false;
	/** Set by PreviewPickImagesActivity; previewImageList then holds the list it left. */
	public static boolean act_preview = false;
	public static ArrayList<ImageParams> previewImageList = new ArrayList<ImageParams>();

	/** Reads the picture at path, halving its size until both sides are at most 1000 pixels. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
