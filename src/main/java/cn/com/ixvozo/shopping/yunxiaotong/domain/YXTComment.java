package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A comment on a class circle post; an empty toUser means a comment on the post itself, otherwise
 * it is a reply to that user. The content arrives URL-encoded.
 */
public class YXTComment {

	private int id;
	private String fromUser;
	private String fromUserId;
	private String toUser;
	private String toUserId;
	private String createTime;
	private String content;

	public void setId(int id) {
		this.id = id;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
