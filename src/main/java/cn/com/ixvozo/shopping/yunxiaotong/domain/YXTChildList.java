package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One of a parent's children as GetChildrenByParentIdV3 answers it: the child's class and school. logo is the
 * school logo's whole address; showjsk is whether the child has a pickup card (the school has gate devices).
 */
public class YXTChildList {

	private String userId;
	private String name;
	private String className;
	private String schoolId;
	private String schoolName;
	private String logo;
	private boolean showjsk;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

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

	public boolean isShowjsk() {
		return showjsk;
	}

	public void setShowjsk(boolean showjsk) {
		this.showjsk = showjsk;
	}
}
