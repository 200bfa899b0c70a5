/*
 * Background service that shows one reminder notification each time it is started. onStartCommand
 * reads the title and content extras and builds a notification with the default sound; tapping it
 * opens the main tab screen. It then starts a worker thread, which waits one second and posts the
 * notification under a fixed id. Because the id is fixed, each new reminder replaces the one shown
 * before rather than stacking.
 */
package cn.com.ixvozo.shopping.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;

/**
 * 后台通知service
 */
public class NotificationService extends Service {

  private MessageThread messageThread = null;// 消息处理线程
  private Intent messageIntent = null;
  private PendingIntent messagePendingIntent = null;
  /**
   * A fixed id, so each notify call replaces the notification already shown.
   */
  private int messageNotificationID = 1000;
  private Notification messageNotification = null;
  private NotificationManager messageNotificatioManager = null;
  /**
   * Title and content from the latest start. Worker threads read them after their one-second wait,
   * so a second start within that second makes both threads show the newer text.
   */
  private String remindtitle;
  private String remindcontext;

  @Override
  public IBinder onBind(Intent intent) {
    // Used only as a started service; binding returns no binder.
    return null;
  }


  /**
   * Expects the starting intent to carry "remindtitle" and "remindcontext" extras. Not sticky: a service that the
   * system kills is not restarted without its intent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    remindtitle = intent.getExtras().getString("remindtitle");
    remindcontext = intent.getExtras().getString("remindcontext");

    // 创建消息通知
    messageNotification = new Notification();
    messageNotification.icon = R.drawable.ic_launcher;  // 消息通知栏的图标
    messageNotification.tickerText = "新提醒：";// 消息通知栏的提示文字
    messageNotification.defaults = Notification.DEFAULT_SOUND;  // 在通知到来时播放默认提示音
    // 获取消息通知管理
    messageNotificatioManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    messageIntent = new Intent(this, YXTTabActivity.class);
    messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
    // 开启一个新的线程
    messageThread = new MessageThread();
    messageThread.isRunning = true;
    messageThread.start();
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    messageThread.isRunning = false;
    super.onDestroy();
  }

  class MessageThread extends Thread {
    public boolean isRunning = false;

    /**
     * Skips posting when the content is null or empty. The shown text is the ticker prefix
     * followed by the content.
     */
    @Override
    public void run() {
      try {
        Thread.sleep(1000);
        String serverMessage = getServerMessage();
        if (serverMessage != null && !"".equals(serverMessage)) {
          messageNotification.setLatestEventInfo(getApplicationContext(), remindtitle,
              messageNotification.tickerText + serverMessage, messagePendingIntent);// 设置通知显示内容
          //messageNotificattionManager>id一样的时候messageNotificattionManager将只更新而不重新显示
          //当然如果你的serverMessage会不一样就不用一个id了。

          messageNotificatioManager.notify(messageNotificationID, messageNotification);// 发送通知
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Returns the content extra from the most recent start.
   */
  public String getServerMessage() {

    return remindcontext;
  }


}
