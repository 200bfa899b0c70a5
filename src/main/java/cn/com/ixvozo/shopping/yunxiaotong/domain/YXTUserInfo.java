/*
 * Carries one user's profile as a plain bean: identity, contact, school and class fields plus room
 * ids, each returned exactly as its setter stored it, with no parsing of the comma-separated
 * lists.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A user as GetUserInfoV2 answers it. classId and classname list the user's classes in the same order,
 * comma-separated; roomIds are the user's class rooms as the login answer gives them (see YxtUser).
 */
public class YXTUserInfo {

	private String userid;
	private String name;
	private String mobile;
	private String flag;
	private boolean isparent;
	/**
	 * The boolean isparent gives the accessors isIsparent and setIsparent; it is false until set.
	 */
	private String headlogo;
	private String schoolid;
	private String school;
	/**
	 * Split classId and classname on commas and pair them by index: classId "3,7" with classname
	 * "A,B" pairs 7 with B; lists of unequal length leave entries unpaired.
	 */
	private String classId;
	private String classname;
	/**
	 * getRoomIds returns the stored array itself, not a copy, so writes into it change this
	 * object; it is null until set.
	 */
	private String[] roomIds;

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

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public boolean isIsparent() {
		return isparent;
	}

	public void setIsparent(boolean isparent) {
		this.isparent = isparent;
	}

	public String getHeadlogo() {
		return headlogo;
	}

	public void setHeadlogo(String headlogo) {
		this.headlogo = headlogo;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String[] getRoomIds() {
		return roomIds;
	}

	public void setRoomIds(String[] roomIds) {
		this.roomIds = roomIds;
	}
}
