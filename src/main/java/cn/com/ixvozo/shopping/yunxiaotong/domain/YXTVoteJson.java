package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A vote as it is published (sent as JSON): who sends it to which classes, its title, text, type, choice mode,
 * time span and options.
 */
public class YXTVoteJson {

    private String UserId;
    private String Type;
    private String Title;
    private String Detail;
    private String ClassId;
    private String VoteType;
    private int IsMultiple;
    private String StartTime;
    private String EndTime;
    private List<YXTVoteList> ItemList;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

    public void setClassId(String classId) {
        ClassId = classId;
    }

    public void setVoteType(String voteType) {
        VoteType = voteType;
    }

    public void setIsMultiple(int isMultiple) {
        IsMultiple = isMultiple;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setItemList(List<YXTVoteList> itemList) {
        ItemList = itemList;
    }
}
