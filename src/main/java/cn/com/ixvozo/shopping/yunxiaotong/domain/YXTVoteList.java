package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One option of a vote being published: its text (or the stored path of its image) and its place in the list.
 */
public class YXTVoteList {

    private String Title;
    private int OrderIndex;

    public void setTitle(String title) {
        Title = title;
    }

    public void setOrderIndex(int orderIndex) {
        OrderIndex = orderIndex;
    }
}
