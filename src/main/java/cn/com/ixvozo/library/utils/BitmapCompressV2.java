/*
 * Shrinks images in two ways. The file-based helpers pass files over 1 MiB to the Compressor
 * library, which caps them at 720 by 1080 and writes them under FileUtil.IMAGE_PATH; smaller files
 * are returned untouched. The bitmap helpers re-encode as JPEG in memory, either downsampling with
 * a computed inSampleSize or lowering quality in steps. The private path method chains a file
 * decode, comp, and a JPEG write to DCIM/yxt.
 */
package cn.com.ixvozo.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import id.zelory.compressor.Compressor;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class BitmapCompressV2 {

    /**
     * The directory passed to Compressor as its destination in each helper.
     */
    private static final String PIC_CACHE_PATH = FileUtil.IMAGE_PATH;
    /**
     * get compress image :default jpeg
     */
    public static File getCompressImageFile(Context context, final File imageFile) {
        // If the size lookup throws, size stays 0 and the file takes the uncompressed branch.
        long size = 0;
        try {
            size = FileUtil.getSingleFileSize(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File finalImageFile;

        //if file large than 1M we can compress file
        if (size > 1024 * 1024) {

            // Quality is 100, so the size drop comes from the 720 by 1080 dimension caps and the
            // JPEG re-encode.
            finalImageFile = new Compressor.Builder(context)
                    .setMaxWidth(720.0f)
                    .setMaxHeight(1080.0f)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(PIC_CACHE_PATH)
                    .build()
                    .compressToFile(imageFile);



        } else {
            // Files of 1,048,576 bytes or fewer come back as the same File object, not a copy.
            finalImageFile = imageFile;
        }
        return finalImageFile;

    }

    public static File getCompressImageAttrWEBP(Context context, final File imageFile) {
        long size = 0;
        try {
            size = FileUtil.getSingleFileSize(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File finalImageFile;

        //if file large than 1M we can compress file
        if (size > 1024 * 1024) {


            // Same as getCompressImageFile except the output is encoded as WEBP.
            finalImageFile = new Compressor.Builder(context)
                    .setMaxWidth(720.0f)
                    .setMaxHeight(1080.0f)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setDestinationDirectoryPath(PIC_CACHE_PATH)
                    .build()
                    .compressToFile(imageFile);


        } else {
            finalImageFile = imageFile;
        }
        return finalImageFile;

    }


    /**
     * get compress image attribute
     */
    public static File getCompressImagePath(Context context, final File imageFile,String targetFileParentPath) {
        // The name is 14 timestamp digits plus .jpg, using a 24-hour hour field. The parent path
        // is joined directly, so it must end in a separator.
        String newPicFile = targetFileParentPath + DateFormat.format("yyyyMMddkkmmss", new Date()).toString() + ".jpg";

        File picFile = new File(newPicFile);

        long size = 0;
        try {
            size = FileUtil.getSingleFileSize(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File finalImageFile;

        //if file large than 1M we can compress file
        if (size > 1024 * 1024) {
            // The result is written under PIC_CACHE_PATH, as in getCompressImageFile.
            finalImageFile = new Compressor.Builder(context)
                    .setMaxWidth(720.0f)
                    .setMaxHeight(1080.0f)
                    .setQuality(100)

                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(PIC_CACHE_PATH)
                    .build()

                    .compressToFile(imageFile);

        } else {
            finalImageFile = imageFile;
        }
        return finalImageFile;
    }

    public static Bitmap getCompressImageToBitmap(Context context, final File imageFile) {
        long size = 0;
        try {
            size = FileUtil.getSingleFileSize(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap finalImageFile;

        //if file large than 1M we can compress file
        if (size > 1024 * 1024) {
            finalImageFile = new Compressor.Builder(context)
                    .setMaxWidth(720.0f)
                    .setMaxHeight(1080.0f)
                    .setQuality(100)

                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setDestinationDirectoryPath(PIC_CACHE_PATH)
                    .build()
                    .compressToBitmap(imageFile);

        } else {
            // Small files are decoded at full size; BitmapFactory.decodeFile returns null when a
            // file cannot be decoded.
            finalImageFile = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        }
        return finalImageFile;
    }

    /**
     * Re-encodes to JPEG in memory, then decodes it again with a sample size that shrinks the
     * shorter side toward 800 (the height when landscape) or 480 (the width when portrait).
     */
    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        long q1 = System.currentTimeMillis();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        long q2 = System.currentTimeMillis();
        // Because of integer division, the 50% pass starts only at 1025 KiB, which is 1,049,600
        // bytes or more.
        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            System.out.println("1.超过1M，压缩50%");
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        long q3 = System.currentTimeMillis();
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 800f;
        float ww = 480f;
        int be = 1;//be=1表示不缩放

        // Worked cases: 4000x3000 gives round(3000/800)=round(3.75)=4; 1080x1920 gives
        // round(1080/480)=round(2.25)=2; 500x300 gives round(300/800)=0, which the next check
        // raises to 1.
        if (h > hh || w > ww) {
            if (w > h) {
                be = Math.round(h / hh);

            } else {
                be = Math.round(w / ww);
            }
        }
        if (be <= 0) be = 1;
        System.out.println("2.压缩比例：" + be);
        // The decoder rounds this down to a power of two, so a sample size of 3 decodes like 2.
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // A fresh stream is needed because the bounds pass has already read from the first one.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        long q4 = System.currentTimeMillis();
        Log.e("compressimage---------", "11111--" + (q2 - q1) + "--22222--" + (q3 - q2) + "--3333--" + (q4 - q3));
        return bitmap;
    }

    /**
     * Lowers JPEG quality in steps of 10 until the output is at most 100 KiB; pixel dimensions
     * stay the same.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Trace: the first pass repeats quality 100, then 90, 80 and so on down to 0, which makes
        // at most eleven encodes; if quality 0 is still over 100 KiB, the loop ends with that
        // result.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }
    /**
     * Decodes the file, samples it down with comp, and writes it as a JPEG at quality 100 into
     * DCIM/yxt on external storage.
     */
    private String compressImage(String imagepath) {
        Bitmap image = BitmapFactory.decodeFile(imagepath);
        long q1 = System.currentTimeMillis();

        image = comp(image);//多采样率压缩

        long q2 = System.currentTimeMillis();
        // Matches Environment.MEDIA_MOUNTED, so nothing is written unless external storage is
        // mounted for reading and writing.
        String kk = "mounted";
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/yxt/";
        // The name has one-second resolution, so two calls in the same second share a name and the
        // later write replaces the earlier file.
        String newPicFile = path + DateFormat.format("yyyyMMddkkmmss", new Date()).toString() + ".jpg";
        File alterPicFile = new File(newPicFile);
        try {
            if (Environment.getExternalStorageState().equals(kk)) {
                if (!alterPicFile.getParentFile().exists()) {
                    alterPicFile.getParentFile().mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(alterPicFile));

                image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long q3 = System.currentTimeMillis();
        // Returns the path whether or not the file was written, including when storage was
        // unmounted or the write threw.
        return alterPicFile.getAbsolutePath();
    }
}
