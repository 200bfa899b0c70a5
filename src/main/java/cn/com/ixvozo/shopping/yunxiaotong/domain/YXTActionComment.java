package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A comment on an activity reply. Id is the reply's id; an empty ToUser/ToUserId means a comment on
 * the reply itself, otherwise an answer to that user's comment. Content is URL-encoded.
 */
public class YXTActionComment {

	private int Id;
	private String FromUserId;
	private String FromUser;
	private String ToUserId;
	private String ToUser;
	private String CreateTime;
	private String Content;

	public void setId(int id) {
		Id = id;
	}

	public String getFromUserId() {
		return FromUserId;
	}

	public void setFromUserId(String fromUserId) {
		FromUserId = fromUserId;
	}

	public String getFromUser() {
		return FromUser;
	}

	public void setFromUser(String fromUser) {
		FromUser = fromUser;
	}

	public void setToUserId(String toUserId) {
		ToUserId = toUserId;
	}

	public String getToUser() {
		return ToUser;
	}

	public void setToUser(String toUser) {
		ToUser = toUser;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
