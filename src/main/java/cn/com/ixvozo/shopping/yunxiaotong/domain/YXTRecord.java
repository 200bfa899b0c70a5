package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A recorded course the user can watch: its lessons, how many there are and until when they can be watched.
 * isShow is the screen's own flag for a card whose lesson list is open.
 */
public class YXTRecord {

	private String name;
	private String imageUrl;
	private String recordLimitTime;
	private int count;
	private List<YXTRecordInfo> recordList;
	private boolean isShow;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRecordLimitTime() {
		return recordLimitTime;
	}

	public void setRecordLimitTime(String recordLimitTime) {
		this.recordLimitTime = recordLimitTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<YXTRecordInfo> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<YXTRecordInfo> recordList) {
		this.recordList = recordList;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
}
