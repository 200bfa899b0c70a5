package cn.com.ixvozo.library.openfiles;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * VIEW intents for a local file of a given kind, for another app to open. Callers catch the
 * failure when no app can.
 */
public class OpenFiles {

    public static Intent getPdfFileIntent(String path) {
        return view(path, "application/pdf");
    }

    public static Intent getWordFileIntent(String path) {
        return view(path, "application/msword");
    }

    public static Intent getExcelFileIntent(String path) {
        return view(path, "application/vnd.ms-excel");
    }

    public static Intent getPPTFileIntent(String path) {
        return view(path, "application/vnd.ms-powerpoint");
    }

    public static Intent getTextFileIntent(String path) {
        return view(path, "text/plain");
    }

    public static Intent getImageFileIntent(String path) {
        return view(path, "image/*");
    }

    public static Intent getAudioFileIntent(String path) {
        return view(path, "audio/*");
    }

    public static Intent getVideoFileIntent(String path) {
        return view(path, "video/*");
    }

    private static Intent view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
