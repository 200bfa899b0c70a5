/*
 * Holds one notice receiver as four Strings in a plain bean; getters return what the setters
 * stored.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One receiver of a notice and its read status ("-1" sent, "0" delivered, "1" read).
 */
public class YXTSeeMessageInfo {

	private String name;
	/**
	 * status is text, so compare it with equals against "-1", "0" or "1"; a null status matches
	 * none of the three.
	 */
	private String status;
	private String jid;
	private String parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
