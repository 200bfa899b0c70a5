/*
 * Pairs a class group's name and tid with its contacts. The contact list getter returns the stored
 * list, so callers edit it in place, and it is null until set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A class group and its contacts.
 */
public class YXTGroupInfo {

	private String groupName;
	private String groupTid;
	private List<YXTConnectorInfo> contactor;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupTid() {
		return groupTid;
	}

	public void setGroupTid(String groupTid) {
		this.groupTid = groupTid;
	}

	public List<YXTConnectorInfo> getContactor() {
		return contactor;
	}

	public void setContactor(List<YXTConnectorInfo> contactor) {
		this.contactor = contactor;
	}
}
