package cn.com.ixvozo.shopping.yunxiaotong.smack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chat times as the messages store them: "yyyy-MM-dd HH:mm:ss"; today as "yyyy-MM-dd" to compare with
 * their date part.
 */
public class TimeRender {

	public static String getDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
