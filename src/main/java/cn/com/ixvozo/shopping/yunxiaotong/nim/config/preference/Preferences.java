/*
 * Writes the login account and token into YXTApplication.ACACHE, each under its own fixed key; any
 * reader must use the same key strings.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.config.preference;

import cn.com.ixvozo.shopping.YXTApplication;

/**
 * 云信登录信息（账号、令牌），存在应用的全局缓存里
 */
public class Preferences {

	private static final String KEY_USER_ACCOUNT = "nim_account";
	private static final String KEY_USER_TOKEN = "nim_token";

	public static void saveUserAccount(String account) {
		YXTApplication.ACACHE.put(KEY_USER_ACCOUNT, account);
	}

	public static void saveUserToken(String token) {
		YXTApplication.ACACHE.put(KEY_USER_TOKEN, token);
	}
}
