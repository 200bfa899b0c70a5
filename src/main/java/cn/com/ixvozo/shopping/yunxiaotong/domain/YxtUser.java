/*
 * Holds the logged-in user as one mutable bean: identity and contact strings, the class room list,
 * a numeric uid and four flags. Nothing is validated, so a missing string or array stays null, the
 * uid stays 0 and every flag stays false.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The logged-in user as the login answer gives it, kept by GlobalDatasYxt (ACache "key_user", as JSON).
 * roomIds holds one JSON text per class room ({"RoomId":...,"RoomName":...}, read as YXTRoomInfo).
 * password and openalarm are set on the device, not by the server.
 */
public class YxtUser {

	private String userid;
	private String userno;
	private String mobile;
	private String password;
	private String name;
	private String flag;
	private String headlogo;
	private String gender;
	private String status;
	private String lastlogintime;
	/**
	 * getRoomIds hands out this same array, so writing into the returned array changes the user's
	 * rooms too; it is null if never set.
	 */
	private String[] roomIds;
	/**
	 * A numeric id kept beside the string userid; it stays 0 if never set.
	 */
	private long uid;
	/**
	 * The role flags are independent booleans, so one user can be parent and teacher at once;
	 * their getters carry a doubled is-prefix because the field names already begin with is.
	 */
	private boolean isparent;
	private boolean isclassadviser;
	private boolean isteaching;
	private boolean openalarm;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * userno, gender, status and lastlogintime can be set but have no getters here.
	 */
	public void setUserno(String userno) {
		this.userno = userno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getHeadlogo() {
		return headlogo;
	}

	public void setHeadlogo(String headlogo) {
		this.headlogo = headlogo;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public String[] getRoomIds() {
		return roomIds;
	}

	public void setRoomIds(String[] roomIds) {
		this.roomIds = roomIds;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public boolean isIsparent() {
		return isparent;
	}

	public void setIsparent(boolean isparent) {
		this.isparent = isparent;
	}

	public boolean isIsclassadviser() {
		return isclassadviser;
	}

	public void setIsclassadviser(boolean isclassadviser) {
		this.isclassadviser = isclassadviser;
	}

	public boolean isIsteaching() {
		return isteaching;
	}

	public void setIsteaching(boolean isteaching) {
		this.isteaching = isteaching;
	}

	public boolean isOpenalarm() {
		return openalarm;
	}

	public void setOpenalarm(boolean openalarm) {
		this.openalarm = openalarm;
	}
}
