// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.media.picker.model.PickerContract (the member the
// app calls): the picker's answer for album picks, with extras from_local, is_original and the photo list.
package com.netease.nim.uikit.common.media.picker.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PickerContract {

    private static final String PHOTO_LIST = "photo_list";

    /** The answer the picker returns for pictures picked from the album. */
    public static Intent makeDataIntent(ArrayList<PhotoInfo> photos, boolean isOriginal) {
        Intent intent = new Intent();
        intent.putExtra("from_local", true);
        intent.putExtra("is_original", isOriginal);
        intent.putExtra(PHOTO_LIST, photos);
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static List<PhotoInfo> getPhotos(Intent data) {
        List<PhotoInfo> photos = (List<PhotoInfo>) data.getSerializableExtra(PHOTO_LIST);
        return photos == null ? new ArrayList<PhotoInfo>() : photos;
    }
}
