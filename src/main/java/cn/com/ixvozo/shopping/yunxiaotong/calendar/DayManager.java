package cn.com.ixvozo.shopping.yunxiaotong.calendar;

import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttendenceConfig;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttendenceHistory;

import java.util.List;

/**
 * The punch days the calendar marks. The attendance screen sets responseParamList to the month's
 * history before it opens the calendar.
 */
public class DayManager {

	public static final int NONE = 0;
	/** Both punches made, both with status 0. */
	public static final int NORMAL = 1;
	/** A punch missing, late, early or outside the range. */
	public static final int ABNORMAL = 2;

	public static List<YXTAttendenceHistory.DayData> responseParamList;

	/** How the day ("yyyy-MM-dd") went: NONE when it has no punch. */
	public static int stateOf(String date) {
		if (responseParamList == null) {
			return NONE;
		}
		for (YXTAttendenceHistory.DayData day : responseParamList) {
			if (date.equals(day.getAttendenceDate())) {
				if (day.getShangbanData() == null && day.getXiabanData() == null) {
					return NONE;
				}
				return normal(day.getShangbanData()) && normal(day.getXiabanData()) ? NORMAL : ABNORMAL;
			}
		}
		return NONE;
	}

	private static boolean normal(YXTAttendenceConfig.PunchData punch) {
		return punch != null && punch.getStatus() == 0;
	}
}
