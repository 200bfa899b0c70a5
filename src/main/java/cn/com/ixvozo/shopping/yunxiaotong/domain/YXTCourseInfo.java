/*
 * A flat record of one listed course. Unlike the detail type it has no list of class groups, and
 * each accessor just reads or writes its own field.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One course as listed: price, new price, teacher, start date. type 0 and 1 are the two course kinds.
 */
public class YXTCourseInfo {

	private int id;
	private String name;
	private String imageUrl;
	private String teacher;
	private String startDate;
	/**
	 * Both prices are doubles; no currency or rounding is applied here.
	 */
	private double price;
	private double newPrice;
	/**
	 * type is an int, and values other than 0 and 1 are not rejected here.
	 */
	private int type;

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

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
