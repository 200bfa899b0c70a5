/*
 * Serializable record of one picked image, so lists of it can travel in Intent extras. It holds
 * the source path, the compressed copy's path (null until compression sets it), and whether
 * previews show the source.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pick_images;

import java.io.Serializable;

public class ImageParams implements Serializable {
    private String originImagePath;
    private String compressImagePath;
    private boolean isOrigin = false;

    public String getOriginImagePath() {
        return originImagePath;
    }

    public void setOriginImagePath(String originImagePath) {
        this.originImagePath = originImagePath;
    }

    public String getCompressImagePath() {
        return compressImagePath;
    }

    public void setCompressImagePath(String compressImagePath) {
        this.compressImagePath = compressImagePath;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean isOrigin) {
        this.isOrigin = isOrigin;
    }
}
