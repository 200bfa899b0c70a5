package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One notice in a user's notice list. NoticeType is TEXT, IMAGE, AUDIO or VOTE; NotifyContent is the text,
 * the file name, or for VOTE the vote id; Status is "0" unread and "1" read.
 */
public class YXTNoticeInfo {

	private String NotifyID;
	private String NoticeType;
	private String NotifyContent;
	private String Title;
	private String CreateTime;
	private String Status;

	public String getNotifyID() {
		return NotifyID;
	}

	public void setNotifyID(String notifyID) {
		NotifyID = notifyID;
	}

	public String getNoticeType() {
		return NoticeType;
	}

	public void setNoticeType(String noticeType) {
		NoticeType = noticeType;
	}

	public String getNotifyContent() {
		return NotifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		NotifyContent = notifyContent;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
