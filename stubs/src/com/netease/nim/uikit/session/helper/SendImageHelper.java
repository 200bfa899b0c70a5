// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.helper.SendImageHelper (the members the app
// calls): hands the picture the camera preview accepted (extra ImageFilePath, already scaled) to the callback.
package com.netease.nim.uikit.session.helper;

import android.content.Intent;

import java.io.File;

public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    public static void sendImageAfterPreviewPhotoActivityResult(Intent data, Callback callback) {
        String path = data.getStringExtra("ImageFilePath");
        if (path != null && new File(path).exists()) {
            callback.sendImage(new File(path), false);
        }
    }
}
