// Stand-in for the Gensee SDK's com.gensee.entity.DocInfo: a document shown in a replay, with its pages.
package com.gensee.entity;

import java.util.List;

public class DocInfo {
    private List<PageInfo> pages;

    public List<PageInfo> getPages() {
        return pages;
    }
}
