package cn.com.ixvozo.library.utils;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders on external storage (both end with a separator) and file sizes.
 */
public class FileUtil {

    private static final String ROOT = Environment.getExternalStorageDirectory() + "/cn.com.ixvozo.shopping/";

    public static final String IMAGE_PATH = ROOT + "image/";

    public static final String AUDIO_PATH = ROOT + "audio/";

    /** Size in bytes, 0 for a missing file. */
    public static long getSingleFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** A byte count for people: "512B", "1.50KB", "2.00MB", "1.10GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
