package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A work handed in for an activity, sent as Gson JSON: the activity id, the user, the URL-encoded text
 * and the uploaded attachments.
 */
public class YXTActionReply {

	private int ActivityId;
	private String UserId;
	private String Content;
	private List<YXTActionReplyAttach> AttachList;

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public List<YXTActionReplyAttach> getAttachList() {
		return AttachList;
	}

	public void setAttachList(List<YXTActionReplyAttach> attachList) {
		AttachList = attachList;
	}
}
