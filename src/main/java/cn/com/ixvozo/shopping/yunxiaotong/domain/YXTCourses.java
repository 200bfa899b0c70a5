package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * One class group of a course: its date range, lesson count and lessons. isShow is the
 * expanded state of its row.
 */
public class YXTCourses {

	private String dateRange;
	private int keci;
	private List<YXTSchedule> scheduleList;
	private boolean isShow;

	public String getDateRange() {
		return dateRange;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public int getKeci() {
		return keci;
	}

	public void setKeci(int keci) {
		this.keci = keci;
	}

	public List<YXTSchedule> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(List<YXTSchedule> scheduleList) {
		this.scheduleList = scheduleList;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
}
