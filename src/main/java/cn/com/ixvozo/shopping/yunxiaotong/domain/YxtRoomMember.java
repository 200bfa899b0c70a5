/*
 * Plain holder for one room member's jid, display name and logo, each a string with a getter and
 * setter and no checks.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A member of a group chat room.
 */
public class YxtRoomMember {

	private String jid;
	private String name;
	private String logo;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
