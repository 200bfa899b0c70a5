/*
 * Keeps app-wide state in one static holder whose getters read storage afresh on every call, so no
 * copy is held here. The signed-in user lives in an ACache entry. The station, shopping cart and
 * remembered account go through read and write as fastjson strings in the private preferences file
 * "yxt_global". The booleans exist only in memory and start false each time the class loads.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.ixvozo.library.utils.ACache;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCartCache;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;

import com.alibaba.fastjson.JSON;

/**
 * 云校通的全局数据：登录用户、站点、购物车、记住的账号，以及几个运行时标志。
 * 用户放在 ACache 的 "key_user" 下（各页面改了用户后也是直接写这个键），
 * 站点、购物车、记住的账号以 JSON 存在 SharedPreferences 里；标志只在内存中。
 */
public class GlobalDatasYxt {

	private static final String KEY_USER = "key_user";
	private static final String PREFS = "yxt_global";
	private static final String PREF_STATION = "station";
	private static final String PREF_CART = "shopping_cart";
	private static final String PREF_REMEMBER_USER = "remember_user";

	/** 非普通用户可以接收消息 */
	public static boolean IS_ACCESS = false;

	private static boolean login = false;
	private static boolean userQuit = false;
	private static boolean client = false;
	private static boolean offLine = false;
	private static boolean yxtAccessed = false;

	public static ACache getCache(Context context) {
		return ACache.get(context);
	}

	/** 当前登录的用户，没有时返回 null */
	public static YxtUser getUser(Context context) {
		String json = getCache(context).getAsString(KEY_USER);
		// An empty string counts as no user, which is how clearUser marks sign-out, since it
		// writes "" rather than removing the key.
		return json == null || json.length() == 0 ? null : JSON.parseObject(json, YxtUser.class);
	}

	public static void setUser(Context context, YxtUser user) {
		getCache(context).put(KEY_USER, user);
	}

	/** 退出登录：清掉保存的用户 */
	public static void clearUser(Context context) {
		getCache(context).put(KEY_USER, "");
		// Clearing the stored user also drops the in-memory login flag, so isLogin stays false
		// until setLogin(true) is called again.
		login = false;
	}

	/** 登录页回填的账号 */
	public static YxtUser getRememberUser(Context context) {
		return read(context, PREF_REMEMBER_USER, YxtUser.class);
	}

	public static void setRememberUser(YxtUser user, Context context) {
		write(context, PREF_REMEMBER_USER, user);
	}

	public static YXTStation getStation(Context context) {
		return read(context, PREF_STATION, YXTStation.class);
	}

	public static void setStation(Context context, YXTStation station) {
		write(context, PREF_STATION, station);
	}

	/** 没有保存过时返回一个空的购物车缓存 */
	public static YXTCartCache getShoppingCart(Context context) {
		YXTCartCache cart = read(context, PREF_CART, YXTCartCache.class);
		// The empty cart is not stored until setShoppingCart is called with it.
		return cart == null ? new YXTCartCache() : cart;
	}

	public static void setShoppingCart(Context context, YXTCartCache cart) {
		write(context, PREF_CART, cart);
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean isLogin) {
		login = isLogin;
	}

	public static boolean isUserQuit() {
		return userQuit;
	}

	public static void setUserQuit(boolean quit) {
		userQuit = quit;
	}

	/** 是否正停留在聊天页 */
	public static void setCLIENT(boolean isClient) {
		client = isClient;
	}

	/** 聊天连接是否被挤下线 */
	public static void setOffLine(boolean isOffLine) {
		offLine = isOffLine;
	}

	public static boolean isYXTAccessed() {
		return yxtAccessed;
	}

	public static void setYXTAccessed(boolean accessed) {
		yxtAccessed = accessed;
	}

	private static <T> T read(Context context, String key, Class<T> type) {
		String json = prefs(context).getString(key, null);
		return json == null ? null : JSON.parseObject(json, type);
	}

	private static void write(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Passing null removes the key, so the matching getter then returns null, or an empty cart
		// for the cart.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, JSON.toJSONString(value));
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following read already sees the new value.
		editor.apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
