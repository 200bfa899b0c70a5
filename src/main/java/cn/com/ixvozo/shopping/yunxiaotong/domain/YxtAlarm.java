/*
 * Holds one reminder as four plain string fields with matching getters and setters; nothing is
 * checked or converted, so any field may be null.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A course reminder kept in the alarm table.
 */
public class YxtAlarm {

	private String eventId;
	private String courseId;
	private String courseName;
	/**
	 * The start date is kept as text, so parsing or ordering reminders by it is left to whoever
	 * reads the object.
	 */
	private String startDate;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
