/*
 * Public-field record of a group id plus top and disturb strings for a myId value. The accessors
 * read and write the fields directly. Top and disturb are plain strings, so any flag meaning is
 * left to callers.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

public class YxtGroup {
	public String myId;
	public String groupid;
	public String top;
	public String disturb;
	public String getMyId() {
		return myId;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getDisturb() {
		return disturb;
	}
	public void setDisturb(String disturb) {
		this.disturb = disturb;
	}

}
