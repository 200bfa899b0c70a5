package cn.com.ixvozo.shopping.yunxiaotong.domain;

import cn.com.ixvozo.shopping.entity.YXTDelayEntity;
import cn.com.ixvozo.shopping.entity.YXTOutSideEntity;

import java.util.List;

/**
 * A month's attendance summary: the months that can be picked, the days attended, the late and
 * early punches with their minutes, the missed punches, the days absent and the punches made
 * outside the range.
 */
public class YXTMonthStatistics {

	private List<String> months;
	private List<String> attendence;
	private List<YXTDelayEntity> lateData;
	private List<YXTDelayEntity> earlyData;
	private List<String> missData;
	private List<String> absentData;
	private List<YXTOutSideEntity> outSideData;

	public List<String> getMonths() {
		return months;
	}

	public void setMonths(List<String> months) {
		this.months = months;
	}

	public List<String> getAttendence() {
		return attendence;
	}

	public void setAttendence(List<String> attendence) {
		this.attendence = attendence;
	}

	public List<YXTDelayEntity> getLateData() {
		return lateData;
	}

	public void setLateData(List<YXTDelayEntity> lateData) {
		this.lateData = lateData;
	}

	public List<YXTDelayEntity> getEarlyData() {
		return earlyData;
	}

	public void setEarlyData(List<YXTDelayEntity> earlyData) {
		this.earlyData = earlyData;
	}

	public List<String> getMissData() {
		return missData;
	}

	public void setMissData(List<String> missData) {
		this.missData = missData;
	}

	public List<String> getAbsentData() {
		return absentData;
	}

	public void setAbsentData(List<String> absentData) {
		this.absentData = absentData;
	}

	public List<YXTOutSideEntity> getOutSideData() {
		return outSideData;
	}

	public void setOutSideData(List<YXTOutSideEntity> outSideData) {
		this.outSideData = outSideData;
	}
}
