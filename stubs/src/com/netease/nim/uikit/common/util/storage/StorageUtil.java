// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.util.storage.StorageUtil (the member the app
// calls): where UIKit writes its files, one folder per StorageType on external storage.
package com.netease.nim.uikit.common.util.storage;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class StorageUtil {

    /** The path for fileName in the folder of type; the folder is created when missing. */
    public static String getWritePath(String fileName, StorageType type) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "cn.com.ixvozo.shopping/nim/" + type.name().toLowerCase(Locale.US));
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
