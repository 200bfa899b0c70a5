/*
 * Saves the current time for an id about every 10 seconds while tracking is on. A flag of "open"
 * turns tracking on and "off" turns it off; any other flag keeps the last state. Each call updates
 * the static id and context. If tracking is on, it replaces the pending timer.
 */
package cn.com.ixvozo.shopping.yunxiaotong.YxtList;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class Savetime {
	private static Timer tExit;
	private static int  logintime = 10*1000;
	private static boolean mark;
	private static String myId;
	private static Context mContext;

	public static synchronized void savetime(String flag, String id,Context context) {

		if (flag.equals("open")) {
			mark = true;
		}
		if (flag.equals("off")) {
			mark = false;
		}
		myId = id;
		mContext = context;
		if(mark){
			if (tExit != null) {
				tExit.cancel();
			}
			tExit = new Timer();
			tExit.schedule(new MyTimerTask(), logintime);
		}
	}
	
	static class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String newtime = formatter.format(curDate);
			YXTDBManager.getInstance(mContext).T_setTime(myId, newtime);
			// Passing an empty flag keeps mark unchanged, so the task reschedules itself every 10
			// s until a call with "off" arrives.
			Savetime.savetime("", myId, mContext);
		}
	}

}
