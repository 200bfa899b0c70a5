package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A notice as the send screen posts it (Gson JSON): the sender, the receivers (Parent, Teacher, Student or
 * All) in the chosen classes (ids joined by commas), the URL-encoded text and the uploaded picture names.
 */
public class YXTNoticeJson {

	private String UserId;
	private String Type;
	private String ClassId;
	private String Content;
	private List<String> Images;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setImages(List<String> images) {
		Images = images;
	}
}
