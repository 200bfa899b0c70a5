package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A receiver of a sent notice and how far the notice got: Status "-1" sent, "0" delivered, "1" read.
 */
public class YXTNoticeStatus {

	private String UserId;
	private String Name;
	private String Jid;
	private String Status;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getJid() {
		return Jid;
	}

	public void setJid(String jid) {
		Jid = jid;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
