/*
 * Holds one school of the list as three Strings, id, name and logo, each returned just as its
 * setter stored it and null until set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A school in the school list.
 */
public class YXTSchoolList {

	private String schoolid;
	private String schoolname;
	private String logo;

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
