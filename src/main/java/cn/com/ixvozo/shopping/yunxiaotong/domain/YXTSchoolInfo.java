package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A school of the user's children that has a gate system: id, name and logo file name.
 */
public class YXTSchoolInfo {

	private String schoolId;
	private String schoolName;
	private String logo;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
