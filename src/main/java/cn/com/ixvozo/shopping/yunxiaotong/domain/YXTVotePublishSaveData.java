/*
 * Holds two lists of strings, one of text options and one of image options, set and read through
 * plain getters and setters that store the given list reference with no copy or check.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

public class YXTVotePublishSaveData {
    private List<String> TextOptionList;
    private List<String> ImageOptionList;


    public List<String> getTextOptionList() {
        return TextOptionList;
    }

    public void setTextOptionList(List<String> textOptionList) {
        TextOptionList = textOptionList;
    }

    public List<String> getImageOptionList() {
        return ImageOptionList;
    }

    public void setImageOptionList(List<String> imageOptionList) {
        ImageOptionList = imageOptionList;
    }
}
