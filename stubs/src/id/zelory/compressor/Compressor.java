/*
 * Stand-in for id.zelory.compressor.Compressor 1.0.x (its Builder API; the 1.x line is not on
 * Maven Central). Only the members BitmapCompressV2 calls; the work is done with android.graphics.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

    private float maxWidth = 612.0f;
    private float maxHeight = 816.0f;
    private int quality = 80;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private String destinationDirectoryPath;

    private Compressor(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    /**
     * Writes the scaled image into the destination folder under the source file's name and
     * returns that file.
     */
    public File compressToFile(File imageFile) {
        Bitmap bitmap = compressToBitmap(imageFile);
        File dir = new File(destinationDirectoryPath);
        dir.mkdirs();
        File out = new File(dir, imageFile.getName());
        try {
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(compressFormat, quality, fos);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /**
     * Decodes the image scaled down (never up) to fit maxWidth x maxHeight, keeping its aspect
     * ratio, and turned upright by its EXIF orientation.
     */
    public Bitmap compressToBitmap(File imageFile) {
        String path = imageFile.getAbsolutePath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        float scale = Math.min(1.0f, Math.min(maxWidth / opts.outWidth, maxHeight / opts.outHeight));
        int width = Math.max(1, Math.round(opts.outWidth * scale));
        int height = Math.max(1, Math.round(opts.outHeight * scale));
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return scaled;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
    }

    public static class Builder {
        private final Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            compressor.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            compressor.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            compressor.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            compressor.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            compressor.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return compressor;
        }
    }
}
