package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * One sent notice in the notice history: noticeType "IMAGE" means notifyContent is an image name,
 * otherwise it is the text; images are the names of the attached pictures.
 */
public class YXTNoticeHistory {

	private String notifyID;
	private String createTime;
	private String notifyContent;
	private String noticeType;
	private List<String> images;

	public String getNotifyID() {
		return notifyID;
	}

	public void setNotifyID(String notifyID) {
		this.notifyID = notifyID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
