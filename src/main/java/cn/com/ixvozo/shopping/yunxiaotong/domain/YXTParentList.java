/*
 * Holds one parent of a student as five Strings in a plain bean; each getter returns what its
 * setter stored.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A parent of a student, with the relation name (father, mother, ...).
 */
public class YXTParentList {

	private String userid;
	private String name;
	private String mobile;
	private String headlogo;
	/**
	 * relationname is free text as received, not a fixed set of values, so any label can appear
	 * and none is checked here.
	 */
	private String relationname;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadlogo() {
		return headlogo;
	}

	public void setHeadlogo(String headlogo) {
		this.headlogo = headlogo;
	}

	public String getRelationname() {
		return relationname;
	}

	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}
}
