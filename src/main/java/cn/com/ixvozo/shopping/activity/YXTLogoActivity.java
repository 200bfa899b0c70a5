/*
 * Splash screen that prepares shared app state and then moves on to the next screen. onCreate
 * reads the app version and the voice setting into ConstantYXT and loads the saved login records.
 * It then requests an OSS token, silently logs a remembered user in again, and schedules
 * navigation three seconds later without waiting for either request. It also installs one app-wide
 * observer for incoming IM messages. That observer plays a sound for known users, records new
 * users, wakes the screen and tracks reminder message ids for each session in the local database.
 */
package cn.com.ixvozo.shopping.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import cn.com.ixvozo.library.sqllite.RemindDBManager;
import cn.com.ixvozo.library.sqllite.YXTRemind;
import cn.com.ixvozo.library.sqllite.YXTUserLoginInfo;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.YXTApplication;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTStationActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页
 * 
 */
public class YXTLogoActivity extends BaseActivityYxt {

  /** 延迟3秒 */
  private final int DELAY_TIME = 3000;
  /**
   * Mobile number and password of the remembered user, kept so the login callback can write the
   * password back into the fresh user object.
   */
  private String userYxtId;
  private String userYxtPassword;
  /**
   * Alarm setting copied from the remembered user before login, so it survives when the saved user
   * is replaced.
   */
  private boolean isAlarm = false;// 有无闹钟
  /**
   * Saved login records; the message observer compares the current user's mobile against them and
   * reloads the list after adding one.
   */
  private List<YXTUserLoginInfo> loginList;
  private final Handler launchHandler = new Handler();
  /**
   * Set while a delayed store of the current user is queued, so a burst of messages within the
   * 4-second delay schedules only one insert.
   */
  private boolean isStorePending = false;
  /** The observer of the latest splash; a new launch replaces it so observers do not stack. */
  private static Observer<List<IMMessage>> incomingMessageObserver;

  @Override
  protected void onCreate(Bundle arg0) {
    super.onCreate(arg0);
    // 透明状态栏
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    ViewUtils.inject(this);
    PackageManager packageManager = getPackageManager();
    PackageInfo packInfo = null;
    try {
      packInfo = packageManager.getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    ConstantYXT.version = packInfo.versionName;
    // A stored value of a single space turns voice off; any other value, including the empty
    // default when nothing is saved, turns it on.
    SharedPreferences changeVoice = getSharedPreferences("changeVoice", 0);
    String voiceState = changeVoice.getString("content", "");
    if (voiceState.equals(" ")) {
      ConstantYXT.isOpenVoice = false;
    } else {
      ConstantYXT.isOpenVoice = true;
    }
    // Loaded before the observer is registered, because the observer reads loginList on every
    // event.
    loginList = RemindDBManager.getInstance(getContext()).U_query();
    setOSS();
    initView();
    initbroadcast();// 监听云信消息

  }

  /**
   * OSS初始化
   */
  private void setOSS() {
    // Requests an STS token. On success the token is stored in the static YXTOSS.stsToken before a
    // YXTOSS is built; on failure the error is only shown as a toast.
    CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetStsToken,
        NetImplYxt.getInstance().getStsToken("Android"), null, new JSONResultHandler() {
      @Override
      public void onSuccess(final String response) {
        YXTOSS.stsToken = JSON.parseObject(response, YxtStsToken.class);
        new YXTOSS(getContext());
      }

      @Override
      public void onError(final String errorMessage) {
        ToastManager.showToast(getContext(), errorMessage);
      }
    });
  }

  @Override
  protected void initView() {
    // Resets the accessed flag on every splash.
    GlobalDatasYxt.setYXTAccessed(false);
    YxtUser useryxt = GlobalDatasYxt.getUser(getContext());
    if (useryxt != null) {
      isAlarm = useryxt.isOpenalarm();
      userYxtId = useryxt.getMobile();
      userYxtPassword = useryxt.getPassword();
      // Logs in again only when a password was saved; a user without one goes on with the stored
      // data.
      if (userYxtPassword != null) {
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.LOGIN_URL, NetImplYxt.getInstance()
                .getPostStrWithLoginYxtV2(1, userYxtId, userYxtPassword, "Android", ConstantYXT.version),
            null, new JSONResultHandler() {
          @Override
          public void onSuccess(final String response) {
            YxtUser userInfo = JSON.parseObject(response, YxtUser.class);
            // The stored password and alarm flag are copied onto the parsed user before it
            // replaces the saved one.
            userInfo.setPassword(userYxtPassword);
            userInfo.setOpenalarm(isAlarm);
            GlobalDatasYxt.setUser(YXTLogoActivity.this, userInfo);
            GlobalDatasYxt.setRememberUser(userInfo, YXTLogoActivity.this);
            GlobalDatasYxt.setLogin(true);
          }

          // Failures are ignored: the splash still moves on, and the saved user and login flag are
          // left as they were.
          @Override
          public void onError(final String errorMessage) {

          }
        });
      }
    }
    // 延迟3秒后进入云校通
    launchHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        initYunxiaotong();
      }
    }, 3000);
  }

  @Override
  protected void onHttpSuccess(final int flag, final String response) {
    // Only flag 1 is handled, by caching its response under "cache_advertise"; other flags are
    // ignored.
    switch (flag) {
      case 1:
        YXTApplication.ACACHE.put("cache_advertise", response);
        break;
    }
  }

  @Override
  protected void onHttpFailure(final int flag) {

  }

  //云校通
  private void initYunxiaotong() {
    // With no saved station the user picks one first; otherwise the main tabs open. The splash
    // finishes in both cases, so Back does not return to it.
    YXTStation station = GlobalDatasYxt.getStation(getContext());
    if (station == null) {
      Intent intent = new Intent();
      intent.setClass(YXTLogoActivity.this, YXTStationActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    } else {
      Intent intent = new Intent();
      intent.setClass(YXTLogoActivity.this, YXTTabActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected Context getContext() {
    return YXTLogoActivity.this;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Drops the queued navigation, so a splash closed within the 3 seconds does not still open the
    // next screen.
    launchHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * The observer is static: the previous one is unregistered before a new one is made, so repeated
   * launches leave a single registration. The new observer refers to this activity's fields and
   * context.
   */
  private void initbroadcast() {
    if (incomingMessageObserver != null) {
      NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
    }
    incomingMessageObserver = new Observer<List<IMMessage>>() {
      @Override
      public void onEvent(List<IMMessage> list) {

        // Scans the saved logins for the current user's mobile. A match with voice on plays the
        // notification sound, and a match with voice off just stops. Reaching the last entry
        // without a match queues a store. For example, with records [A, B] and user C, c=0 misses,
        // c=1 is the last entry and misses, so C is written 4 seconds later.
        if (loginList.size() != 0) {
          for (int c = 0; c < loginList.size(); c++) {//防止消息重复
            if (loginList.get(c).getMyId().equals(GlobalDatasYxt.getUser(getContext()).getMobile())
                && ConstantYXT.isOpenVoice) {
              //当消息记录中有该用户的登陆者且打开了声音，播放通知音
              Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
              Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
              r.play(); //播放通知音
              break;
            }
            if (loginList.get(c).getMyId().equals(GlobalDatasYxt.getUser(getContext()).getMobile())) {
              break;
            }
            //遍历到最后一条仍未命中时，记录该用户
            if (c == loginList.size() - 1 && !isStorePending) {
              isStorePending = true;
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  //延迟4秒记录数据
                  String myid = GlobalDatasYxt.getUser(getContext()).getMobile();
                  YXTUserLoginInfo message = new YXTUserLoginInfo();
                  message.setMyId(myid);
                  RemindDBManager.getInstance(getContext()).U_add(message);
                  loginList = RemindDBManager.getInstance(getContext()).U_query();
                  isStorePending = false;
                }
              }, 4000);
            }

          }
        } else if (!isStorePending) {
          //没有历史记录的情况，需要先存储数据
          isStorePending = true;
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              //延迟4秒记录数据
              String myid = GlobalDatasYxt.getUser(getContext()).getMobile();
              YXTUserLoginInfo message = new YXTUserLoginInfo();
              message.setMyId(myid);
              RemindDBManager.getInstance(getContext()).U_add(message);
              loginList = RemindDBManager.getInstance(getContext()).U_query();
              isStorePending = false;
            }
          }, 4000);
        }

        //唤醒
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        wl.acquire();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            //延迟5秒自动release
            wl.release();
          }
        }, 5000);

        // 监听提醒消息
        for (int i = 0; i < list.size(); i++) {
          HashMap<String, String> map = new HashMap<>();
          Map<String, Object> pushPayload = list.get(i).getRemoteExtension();
          String myid = GlobalDatasYxt.getUser(getContext()).getUserid();
          String sessionId = list.get(i).getSessionId();
          String messageId = list.get(i).getUuid();

          if (null != pushPayload) {
            String UserIds = String.valueOf(pushPayload.get("UserIds"));

            String userIds[] = UserIds.split(",");
            for (int m = 0; m < userIds.length; m++) {
              if (userIds[m].equals(GlobalDatasYxt.getUser(getContext()).getMobile())) {
                //查询该用户是否有在这个群里的提醒记录
                List<YXTRemind> mlist = RemindDBManager.getInstance(getContext()).R_query(myid, sessionId);
                //处理数据
                if (mlist.size() == 0) {
                  //如果没有记录，则存储消息，草稿为空
                  YXTRemind message = new YXTRemind();
                  message.setMyId(myid);
                  message.setSessionId(sessionId);
                  message.setMessageId(messageId);
                  message.setDraft("");
                  RemindDBManager.getInstance(getContext()).R_add(message);
                } else {
                  // An existing row with an empty message id takes the new id as it is. Otherwise
                  // ids build up comma-separated: a stored "m1" plus a new "m2" gives "m1,m2". A
                  // mobile listed twice in UserIds records the id twice.
                  if (mlist.get(0).getMessageId().equals("")) {//当为空字符，则直接去存储数据
                    RemindDBManager.getInstance(getContext()).R_updataRemind(myid, sessionId, messageId);
                  } else {//当有记录，则取出并加上唯一id
                    messageId = mlist.get(0).getMessageId() + "," + messageId;
                    RemindDBManager.getInstance(getContext()).R_updataRemind(myid, sessionId, messageId);
                  }
                }
              }
            }
          }
        }
      }
    };
    NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
  }

  /**
   * Passes the IM total unread count to the badge manager only when it is above zero; a zero count
   * leaves the badge value as it was.
   */
  public static void initNoticeCount() {//初始化通知条数
    //云信的条数
    int boadgeNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();//云信消息
    if (boadgeNum > 0) {
      YXTBadgeManager.setNimUnreadNumber(boadgeNum);
    }
  }

}
