package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One class-performance record of a course: its date ("MM/dd"), the attendance rate and the
 * class's and the student's correct rates, in percent.
 */
public class YXTPerformance {

	private String createDate;
	private double attendance;
	private double avergeRate;
	private double correctRate;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public double getAttendance() {
		return attendance;
	}

	public void setAttendance(double attendance) {
		this.attendance = attendance;
	}

	public double getAvergeRate() {
		return avergeRate;
	}

	public void setAvergeRate(double avergeRate) {
		this.avergeRate = avergeRate;
	}

	public double getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(double correctRate) {
		this.correctRate = correctRate;
	}
}
