package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A home page tab: its code id and its title.
 */
public class YXTCategory {

	private String codeid;
	private String codename;

	public String getCodeid() {
		return codeid;
	}

	public void setCodeid(String codeid) {
		this.codeid = codeid;
	}

	public String getCodename() {
		return codename;
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}
}
