/*
 * Bundles the course tab's title with two lists, banner entries as YXTNewsInfo and courses as
 * YXTCourseInfo. The getters return the stored lists themselves, and either list is null until it
 * is set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * The course tab's data: its title, banner items and courses.
 */
public class YXTCourseList {

	private String title;
	private List<YXTNewsInfo> newsList;
	private List<YXTCourseInfo> courseList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<YXTNewsInfo> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<YXTNewsInfo> newsList) {
		this.newsList = newsList;
	}

	public List<YXTCourseInfo> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<YXTCourseInfo> courseList) {
		this.courseList = courseList;
	}
}
