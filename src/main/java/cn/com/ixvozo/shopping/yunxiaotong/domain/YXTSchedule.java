/*
 * Holds one lesson as a plain bean: its position, date, time range and key point, all stored and
 * returned unchanged.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One lesson of a class group.
 */
public class YXTSchedule {

	/**
	 * orderIndex is 0 until set; nothing here sorts lessons by it or checks that indexes are
	 * unique.
	 */
	private int orderIndex;
	private String classDate;
	private String timeRange;
	private String keyPoint;

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public String getClassDate() {
		return classDate;
	}

	public void setClassDate(String classDate) {
		this.classDate = classDate;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	public String getKeyPoint() {
		return keyPoint;
	}

	public void setKeyPoint(String keyPoint) {
		this.keyPoint = keyPoint;
	}
}
