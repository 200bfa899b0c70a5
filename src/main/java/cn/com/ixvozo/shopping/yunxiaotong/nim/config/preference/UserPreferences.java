/*
 * Keeps the notification settings for the chat SDK: the toggle is fixed on, and the status bar
 * config is stored in and read from YXTApplication.ACACHE under one key.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.config.preference;

import cn.com.ixvozo.shopping.YXTApplication;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信的用户设置：新消息提醒开关和状态栏提醒配置，存在应用的全局缓存里
 */
public class UserPreferences {

	private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "nim_status_bar_notification_config";

	/** 新消息是否在状态栏提醒；没有页面关闭它，所以一直开着 */
	public static boolean getNotificationToggle() {
		return true;
	}

	/** 保存过的状态栏提醒配置，没有保存过时返回 null */
	public static StatusBarNotificationConfig getStatusConfig() {
		String json = YXTApplication.ACACHE.getAsString(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
		// A missing or empty entry gives null; any other string is parsed by fastjson into a
		// config object.
		return json == null || json.length() == 0 ? null : JSON.parseObject(json, StatusBarNotificationConfig.class);
	}

	public static void setStatusConfig(StatusBarNotificationConfig config) {
		YXTApplication.ACACHE.put(KEY_STATUS_BAR_NOTIFICATION_CONFIG, config);
	}
}
