// Stand-in for the Gensee SDK's com.gensee.entity.PageInfo: one page of a replay document and the replay time (ms)
// it is shown at.
package com.gensee.entity;

public class PageInfo {
    private String title;
    private int timeStamp;

    public String getTitle() {
        return title;
    }

    public int getTimeStamp() {
        return timeStamp;
    }
}
