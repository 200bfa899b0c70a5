// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.media.picker.PickImageHelper (the members the app
// calls): asks camera or album in a list dialog, then opens the picker for that choice; the picker answers
// the caller's request code.
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;

public class PickImageHelper {

    public static class PickImageOption {
        /** Title of the choice dialog; 0 for none. */
        public int titleResId = 0;
        /** Cropping is not offered by the stand-in. */
        public boolean crop = false;
        public boolean multiSelect = true;
        public int multiSelectMaxCount = 9;
    }

    public static void pickImage(Context context, final int requestCode, final PickImageOption option) {
        final Activity activity = (Activity) context;
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        if (option.titleResId != 0) {
            dialog.setTitle(option.titleResId);
        }
        dialog.addItem("拍照", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                String outPath = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
                PickImageActivity.start(activity, requestCode, PickImageActivity.FROM_CAMERA, outPath);
            }
        });
        dialog.addItem("从相册中选择", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                PickImageActivity.start(activity, requestCode, PickImageActivity.FROM_LOCAL, null,
                        option.multiSelect, option.multiSelect ? option.multiSelectMaxCount : 1);
            }
        });
        dialog.show();
    }
}
