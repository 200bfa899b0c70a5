/*
 * Keeps an XMPP session alive by logging in again after the connection drops. A normal close, or
 * an error other than a "conflict" message, closes the connection and starts a one-shot Timer that
 * runs MyTimerTask after logintime. The task logs in again if the network is up; otherwise it
 * calls connectionClosed to wait another round. A "conflict" error instead quits and opens the
 * login screen on the main thread. Only one Timer is live at a time, because tExit is cancelled
 * before it is replaced.
 */
package cn.com.ixvozo.shopping.yunxiaotong.YxtList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.smack.XmppConnectionTool;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTOpenFireLoginManager;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 类描述：xmpp连接监听器，连接断开后定时重新登录。
 */
public class MyConnectionListener implements ConnectionListener {
	Context context;
	private Timer tExit;
	/**
	 * Delay in milliseconds before each login attempt.
	 */
	private int logintime = 5000;

	public MyConnectionListener(Context context) {
		this.context = context;
	}

	// 断开连接
	public void connectionClosed() {
		// Skipped when the user quit on purpose, so a manual logout does not log in again.
		if (!GlobalDatasYxt.isUserQuit()) {
			if (tExit != null) {
				tExit.cancel();
			}
			tExit = new Timer();
			tExit.schedule(new MyTimerTask(), logintime);

		}
	}

	// 连接异常，判断是否为多点登录还是其他异常（服务器关闭等），如果是多点登录则回到登录界面，如果是其他异常则5s后重新登录
	public void connectionClosedOnError(Exception e) {
		System.out.println("连接异常，关闭");
		// A message starting with "conflict" is treated as this account logging in elsewhere; a
		// null message counts as another error.
		boolean isConflict = e.getMessage() != null && e.getMessage().startsWith("conflict");
		if (isConflict) {

			// The callback can arrive off the main thread, so the logout and activity start are
			// posted to the main looper.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {

					YXTOpenFireLoginManager.getInstance(context).quitYXT();
					Intent intent = new Intent(context, YXTLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 新任务启动方式
					intent.putExtra("whetherShowDialog", true);
					context.startActivity(intent);

				}
			});

		} else {
			// Closes the connection first, so the timed login starts from a closed state.
			XmppConnectionTool.closeConnection();
			if (tExit != null) {
				tExit.cancel();
			}
			tExit = new Timer();
			tExit.schedule(new MyTimerTask(), logintime);
		}
	}

	// 重新连接倒计时
	public void reconnectingIn(int seconds) {
	}

	// 重新连接失败
	public void reconnectionFailed(Exception e) {
	}

	// 重新连接成功
	public void reconnectionSuccessful() {
	}

	// 认证（登录）成功
	public void authenticated(XMPPConnection arg0, boolean arg1) {

	}

	public void connected(XMPPConnection arg0) {
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// With no network, connectionClosed schedules the next try 5 s later, so the retries
			// repeat until the net returns or the user quits. Both branches broadcast
			// "XMPPconnection.action" so listeners can refresh the connection state.
			if (NetUtil.checkNet(context)) {
				System.out.println("重新登录");
				YXTOpenFireLoginManager.getInstance(context).loginOpenfire(true);
				// 广播连接状态
				Intent intent = new Intent("XMPPconnection.action");
				context.sendBroadcast(intent);

			} else {
				connectionClosed();
				// 广播连接状态
				Intent intent = new Intent("XMPPconnection.action");
				context.sendBroadcast(intent);

			}
		}

	}
}
