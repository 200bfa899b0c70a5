package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One receiver group of a notice; user is a JSON array of YXTSeeMessageInfo kept as text.
 */
public class YXTSeeMessage {

	private String groupName;
	private String user;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
