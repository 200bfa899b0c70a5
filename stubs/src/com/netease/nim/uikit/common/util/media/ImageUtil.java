// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.util.media.ImageUtil (the members the app calls):
// scales a picture for sending and makes its thumbnail, both written to UIKit's temp folder.
package com.netease.nim.uikit.common.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtil {

    private static final int MAX_SIDE = 1280;
    private static final int THUMB_SIDE = 200;

    /**
     * The picture read at most MAX_SIDE pixels a side and saved as a JPEG (PNG for "image/png") named
     * by the MD5 of its bytes; null when the file is not a picture or cannot be written.
     */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        Bitmap bitmap = decode(imageFile, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        boolean png = "image/png".equals(mimeType);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, bytes);
        try {
            String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())).toString(16);
            File out = new File(StorageUtil.getWritePath(md5 + (png ? ".png" : ".jpg"), StorageType.TYPE_TEMP));
            write(out, bytes.toByteArray());
            return out;
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }

    /** A small JPEG copy of the picture beside the others ("thumb_" + its name); null on failure. */
    public static File makeThumbnail(Context context, File imageFile) {
        Bitmap bitmap = decode(imageFile, THUMB_SIDE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        File out = new File(StorageUtil.getWritePath("thumb_" + imageFile.getName(), StorageType.TYPE_TEMP));
        try {
            write(out, bytes.toByteArray());
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(File file, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static void write(File out, byte[] data) throws IOException {
        FileOutputStream stream = new FileOutputStream(out);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }
    }
}
