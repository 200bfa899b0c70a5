package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A chat member's profile: name, head logo, school and class, and their relations (e.g. the children of a
 * parent).
 */
public class YXTUserRelation {

	private String name;
	private String logo;
	private String school;
	private String classInfo;
	private List<String> relation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(String classInfo) {
		this.classInfo = classInfo;
	}

	public List<String> getRelation() {
		return relation;
	}

	public void setRelation(List<String> relation) {
		this.relation = relation;
	}
}
