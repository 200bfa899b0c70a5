package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * Access/GetDeviceList answer: parentList holds the schools with gate devices where the user picks up a child.
 */
public class YXTDeviceList {

	private List<YXTSchoolInfo> parentList;

	public List<YXTSchoolInfo> getParentList() {
		return parentList;
	}

	public void setParentList(List<YXTSchoolInfo> parentList) {
		this.parentList = parentList;
	}
}
