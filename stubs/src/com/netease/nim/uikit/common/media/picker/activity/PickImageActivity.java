// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.media.picker.activity.PickImageActivity (the member
// the app calls): gets pictures through the system's own screens and answers like UIKit's picker. From the camera
// (from = 2) it saves the photo to outPath and answers file_path; from the album (from = 1) it copies the
// picked pictures to UIKit's temp folder and answers them through PickerContract.
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickImageActivity extends Activity {

    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_OUT_PATH = "file_path";
    private static final String EXTRA_MULTI = "multi_select";
    private static final String EXTRA_MAX = "max_count";
    private static final int REQUEST_SYSTEM = 1;

    public static void start(Activity activity, int requestCode, int from, String outPath) {
        start(activity, requestCode, from, outPath, false, 1);
    }

    public static void start(Activity activity, int requestCode, int from, String outPath,
                             boolean multiSelect, int maxCount) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        intent.putExtra(EXTRA_MULTI, multiSelect);
        intent.putExtra(EXTRA_MAX, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent system;
        if (getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL) == FROM_CAMERA) {
            // The capture intent carries no MediaStore.EXTRA_OUTPUT, so the camera app hands back
            // only its small thumbnail bitmap in the "data" extra, and that thumbnail is what gets
            // saved at outPath; UIKit's picker has the camera write the full photo to that path.
            system = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            // The system content picker takes the place of UIKit's own album screen, so max_count
            // is not shown to the user and is kept only afterwards, when albumAnswer drops the
            // extra picks.
            system = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI, false));
        }
        startActivityForResult(system, REQUEST_SYSTEM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent answer = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                answer = getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL) == FROM_CAMERA
                        ? cameraAnswer(data) : albumAnswer(data);
            } catch (IOException e) {
                answer = null;
            }
        }
        setResult(answer == null ? RESULT_CANCELED : RESULT_OK, answer);
        finish();
    }

    /** The camera app hands back the photo itself; it is saved as a JPEG at outPath. */
    private Intent cameraAnswer(Intent data) throws IOException {
        Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            return null;
        }
        String outPath = getIntent().getStringExtra(EXTRA_OUT_PATH);
        OutputStream out = new FileOutputStream(outPath);
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        Intent answer = new Intent();
        answer.putExtra("from_local", false);
        answer.putExtra(EXTRA_OUT_PATH, outPath);
        return answer;
    }

    /** Each picked picture (at most max_count) is copied to a temp file. */
    private Intent albumAnswer(Intent data) throws IOException {
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
            String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                continue;
            }
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            photos.add(new PhotoInfo(path));
        }
        return photos.isEmpty() ? null : PickerContract.makeDataIntent(photos, false);
    }
}
