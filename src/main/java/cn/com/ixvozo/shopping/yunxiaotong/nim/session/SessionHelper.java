/*
 * Thin wrappers that open a chat screen through NimUIKit, either one-to-one by account or for a
 * group by its id.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;

/**
 * 打开网易云信会话：单聊（对方账号为手机号）和群聊（群 id）
 */
public class SessionHelper {

	public static void startP2PSession(Context context, String account) {
		NimUIKit.startP2PSession(context, account);
	}

	public static void startTeamSession(Context context, String tid) {
		NimUIKit.startTeamSession(context, tid);
	}
}
