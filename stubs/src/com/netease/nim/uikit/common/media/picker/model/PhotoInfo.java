// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.media.picker.model.PhotoInfo (the member the app
// calls): one picked picture, a local file.
package com.netease.nim.uikit.common.media.picker.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private final String absolutePath;

    public PhotoInfo(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
