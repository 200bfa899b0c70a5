/*
 * Holds the logged-in account in a static field, plus one shared notification config that
 * getNotificationConfig returns as the same instance on every call, so a change made by one caller
 * is seen by all.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信的运行时缓存：当前登录的云信账号，以及默认的状态栏提醒配置
 */
public class YXTNIMCache {

	/** 第一次登录时用的状态栏提醒配置，之后从 UserPreferences 读 */
	private static final StatusBarNotificationConfig DEFAULT_NOTIFICATION_CONFIG = new StatusBarNotificationConfig();

	private static String account;

	public static void setAccount(String account) {
		YXTNIMCache.account = account;
	}

	/** 退出登录时清掉账号 */
	public static void clear() {
		account = null;
	}

	public static StatusBarNotificationConfig getNotificationConfig() {
		return DEFAULT_NOTIFICATION_CONFIG;
	}
}
