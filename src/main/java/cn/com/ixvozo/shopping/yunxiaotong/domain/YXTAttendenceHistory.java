package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A month's punches: the working day's start and end times and one entry per day punched.
 */
public class YXTAttendenceHistory {

	private String shangbanTime;
	private String xiabanTime;
	private List<DayData> dataList;

	public String getShangbanTime() {
		return shangbanTime;
	}

	public void setShangbanTime(String shangbanTime) {
		this.shangbanTime = shangbanTime;
	}

	public String getXiabanTime() {
		return xiabanTime;
	}

	public void setXiabanTime(String xiabanTime) {
		this.xiabanTime = xiabanTime;
	}

	public List<DayData> getDataList() {
		return dataList;
	}

	public void setDataList(List<DayData> dataList) {
		this.dataList = dataList;
	}

	/**
	 * One day ("yyyy-MM-dd") with its start and end punches (null when not punched).
	 */
	public static class DayData {

		private String attendenceDate;
		private YXTAttendenceConfig.PunchData shangbanData;
		private YXTAttendenceConfig.PunchData xiabanData;

		public String getAttendenceDate() {
			return attendenceDate;
		}

		public void setAttendenceDate(String attendenceDate) {
			this.attendenceDate = attendenceDate;
		}

		public YXTAttendenceConfig.PunchData getShangbanData() {
			return shangbanData;
		}

		public void setShangbanData(YXTAttendenceConfig.PunchData shangbanData) {
			this.shangbanData = shangbanData;
		}

		public YXTAttendenceConfig.PunchData getXiabanData() {
			return xiabanData;
		}

		public void setXiabanData(YXTAttendenceConfig.PunchData xiabanData) {
			this.xiabanData = xiabanData;
		}
	}
}
