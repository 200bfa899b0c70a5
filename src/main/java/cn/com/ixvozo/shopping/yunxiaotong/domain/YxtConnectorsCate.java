/*
 * Holds one class entry: its jid, group name and head teacher, as the field comments say. The
 * getters and setters store and return values unchanged, with no validation or defaults.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

public class YxtConnectorsCate {
	private String classJid;/* 班级Jid */
	private String groupname;/* 班级名 */
	private String contactor;/* 班主任 */
	public String getClassJid() {
		return classJid;
	}
	public void setClassJid(String classJid) {
		this.classJid = classJid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getContactor() {
		return contactor;
	}
	public void setContactor(String contactor) {
		this.contactor = contactor;
	}

}
