package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * The class circle post that is sent as JSON: author, URL-encoded text, the class ids
 * (comma-separated) and the uploaded attachments.
 */
public class YXTSendFriendCircle {

	private String userId;
	private String content;
	private String classId;
	private List<YXTAttach> attachList;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setAttachList(List<YXTAttach> attachList) {
		this.attachList = attachList;
	}
}
