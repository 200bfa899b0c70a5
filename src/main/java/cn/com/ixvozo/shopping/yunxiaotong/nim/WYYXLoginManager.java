/*
 * Logs the current app user into the NetEase IM SDK, keeps local state in step, and forces a
 * logout when the session is kicked. doLogin uses the stored user's mobile as the account and the
 * user id as the token. Its success callback saves both, applies notification settings and builds
 * the UIKit data cache, then calls status() to watch online status. logout tears down IM, chat
 * room, badge and OpenFire state and clears the user. It then nulls the static singleton and
 * context, so the next getInstance builds a fresh manager.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.nim.chatroom.helper.ChatRoomHelper;
import cn.com.ixvozo.shopping.yunxiaotong.nim.config.preference.Preferences;
import cn.com.ixvozo.shopping.yunxiaotong.nim.config.preference.UserPreferences;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTOpenFireLoginManager;

import com.netease.nim.uikit.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class WYYXLoginManager {

	/**
	 * Shared by every call through the singleton; a later getInstance with another context keeps
	 * this one until logout nulls it.
	 */
	static Context context;
	static WYYXLoginManager loginManager;

	// 获取单例对象
	private WYYXLoginManager(Context mcontext) {
		this.context = mcontext;
	}

	public static WYYXLoginManager getInstance(Context mcontext) {
		// A new instance is made on first use or after logout, which nulls both statics; otherwise
		// mcontext is ignored.
		if (loginManager == null || context == null) {
			loginManager = new WYYXLoginManager(mcontext);
		}
		return loginManager;
	}

	/**
	 * 登陆处理
	 */
	public void doLogin() {

		// Clears the quit flag so the status observer registered after login acts on kick events
		// again.
		GlobalDatasYxt.setUserQuit(false);

		LoginInfo loginInfo = new LoginInfo(GlobalDatasYxt.getUser(context).getMobile(), GlobalDatasYxt.getUser(context).getUserid());
		RequestCallback<LoginInfo> callback =
				new RequestCallback<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo param) {
						// 1.设置缓存账号
						YXTNIMCache.setAccount(GlobalDatasYxt.getUser(context).getMobile());
						// 2.保存登录信息
						saveLoginInfo(GlobalDatasYxt.getUser(context).getMobile(), GlobalDatasYxt.getUser(context).getUserid());
						// 4.初始化通知栏消息提醒配置
						initNotificationConfig();
						// 5.构建缓存
						DataCacheManager.buildDataCacheAsync();

						status();

					}

					@Override
					public void onFailed(int code) {
					}

					@Override
					public void onException(Throwable exception) {
					}
				};
		NIMClient.getService(AuthService.class).login(loginInfo)
				.setCallback(callback);
	}


	/**
	 * 初始化消息提醒配置
	 */
	private void initNotificationConfig() {
		// 初始化消息提醒配置
		NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

		// 加载状态栏配置
		StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
		// When no status-bar config is saved, the cache default is used and persisted, so later
		// logins read it from preferences.
		if (statusBarNotificationConfig == null) {
			statusBarNotificationConfig = YXTNIMCache.getNotificationConfig();
			UserPreferences.setStatusConfig(statusBarNotificationConfig);
		}
		// 更新配置
		NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
	}

	/**
	 * 保存登录信息
	 *
	 * @param account
	 * @param token
	 */
	private void saveLoginInfo(final String account, final String token) {
		Preferences.saveUserAccount(account);
		Preferences.saveUserToken(token);
	}

	/**
	 * 登出
	 */
	public void logout() {
		NIMClient.getService(AuthService.class).logout();
		NimUIKit.clearCache();
		ChatRoomHelper.logout();
		YXTNIMCache.clear();
		LoginSyncDataStatusObserver.getInstance().reset();
		YXTBadgeManager.getInstance().clean();
		YXTOpenFireLoginManager.getInstance(context).quitYXT();

		// Once the quit flag is set the status observer ignores further events; nulling
		// loginManager and context makes getInstance build a new manager next time.
		GlobalDatasYxt.setUserQuit(true);
		GlobalDatasYxt.clearUser(context);
		context = null;
		loginManager = null;
		YXTTabActivity.context.finish();
	}

	/**
	 * 被踢掉
	 */
	public void status() {
		// Each call registers another observer; the true argument registers rather than removes.
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
				new Observer<StatusCode>() {
					@Override
					public void onEvent(StatusCode status) {
						if (!GlobalDatasYxt.isUserQuit()) {
							if (status.wontAutoLogin()) {
								// Only a kick, by the server or by another client of the same
								// account, forces a logout; other statuses that won't auto-login
								// are ignored.
								if (status.name().equals("KICKOUT") || status.name().equals("KICK_BY_OTHER_CLIENT")) {
									Intent intents = new Intent("stopZS.action");
									LocalBroadcastManager.getInstance(context).sendBroadcast(intents);

									Intent intent = new Intent();
									intent.setClass(context, YXTLoginActivity.class);
									// FLAG_ACTIVITY_NEW_TASK lets the login screen start from a
									// context that may not be an Activity.
									intent.setFlags  (Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("whetherShowDialog", true);
									context.startActivity(intent);
									// logout runs after the login screen is started, because it
									// finishes the tab activity and drops the shared context.
									WYYXLoginManager.getInstance(context).logout();
								}
							}
						}
					}
				}, true);
	}
}
