/*
 * Groups courses under one category label. The list getter returns the stored list itself, so
 * changes to that list change this object.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * Courses of one category.
 */
public class YXTCourse {

	private String cateGory;
	private List<YXTCourseInfo> courseList;

	public String getCateGory() {
		return cateGory;
	}

	public void setCateGory(String cateGory) {
		this.cateGory = cateGory;
	}

	public List<YXTCourseInfo> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<YXTCourseInfo> courseList) {
		this.courseList = courseList;
	}
}
