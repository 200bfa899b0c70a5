package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A grade with its classes, as the scope screen of a new activity lists them.
 */
public class YXTActionScopeGradeInfo {

	private String GradeName;
	private List<YXTActionScopeClassInfo> Classes;

	public String getGradeName() {
		return GradeName;
	}

	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}

	public List<YXTActionScopeClassInfo> getClasses() {
		return Classes;
	}

	public void setClasses(List<YXTActionScopeClassInfo> classes) {
		Classes = classes;
	}
}
