package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One lesson of a recorded course: its subject, and the replay number and password the player opens it with.
 */
public class YXTRecordInfo {

	private String subject;
	private String number;
	private String token;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
