/*
 * Holds a vote's id, title, detail and end time for the sent-vote list. The end time stays a
 * string, so any date comparison has to parse it first.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One row of the sent-vote list; endTime is "yyyy-MM-dd HH:mm:ss".
 */
public class YXTGetVoteList {

	private int ID;
	private String title;
	private String detail;
	private String endTime;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
