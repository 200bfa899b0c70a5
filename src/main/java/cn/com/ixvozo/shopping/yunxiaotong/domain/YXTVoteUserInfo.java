package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A user who took part in a vote: name and head logo file name.
 */
public class YXTVoteUserInfo {

	private String name;
	private String logo;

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
