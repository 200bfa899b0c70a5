/*
 * Describes one course for its detail view: name, image, two prices, start date and times, the
 * open flag and its class groups. Every field except isOpen sits behind an accessor pair; isOpen
 * is a public field that callers read and write directly.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * One course with its class groups (courseList). isOpen tells whether it can be bought.
 */
public class YXTCourseDetail {

	private int id;
	private String name;
	private String imageUrl;
	private double price;
	/**
	 * price and newPrice are doubles, so amounts can carry binary rounding error; nothing here
	 * compares them or picks which one to show.
	 */
	private double newPrice;
	private String startDate;
	private String startTime;
	private String endTime;
	/**
	 * isOpen has no getter or setter, so callers use the field itself.
	 */
	public boolean isOpen;
	/**
	 * Each entry is one class group with its own lessons; the getter hands back the stored list,
	 * not a copy.
	 */
	private List<YXTCourses> courseList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public List<YXTCourses> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<YXTCourses> courseList) {
		this.courseList = courseList;
	}
}
