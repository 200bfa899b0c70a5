/*
 * Receives broadcasts and forwards push tag and alias requests to the shared Handler from
 * YXTApplication. A tag arrives as message 1002 whose obj is a one-element set, and an alias
 * arrives as message 1001 whose obj is the string. Each is sent either at once or 60 seconds
 * later.
 */
package cn.com.ixvozo.shopping.reference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.ixvozo.shopping.YXTApplication;

import java.util.LinkedHashSet;
import java.util.Set;

public class GDJBroadcastHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("action_logout_yxt")) {
		}
		if (intent.getAction().equalsIgnoreCase("yxt_login_from_gdj")) {
		}
		if (intent.getAction().equals("login_with_yxt_user_id")) {
			// 获取云校通的用户名密码
			intent.getStringExtra("userID");
			intent.getStringExtra("password");
		}

		if (intent.getAction().equals("gdj_login_from_yxt")) {
			// 获取购到家的用户名密码
			intent.getStringExtra("userID");
			intent.getStringExtra("password");
		}

		// 购到家极光推送回调 设置 TAG
		if (intent.getAction().equals("jpush_set_tags")) {
			String TAG = intent.getStringExtra("tag");
			// The set holds only the single tag from the extra; if the extra is absent,
			// getStringExtra gives null and that null is what gets added.
			Set<String> tagSet = new LinkedHashSet<String>();
			tagSet.add(TAG);

			// obtainMessage takes a Message from the shared pool with what 1002 and obj set, so
			// whatever handles YXTApplication.getHandler() reads the tag set from obj.
			YXTApplication
					.getHandler()
					.sendMessage(
							YXTApplication.getHandler().obtainMessage(
									1002, tagSet));
		}

		// 购到家极光推送回调 设置 alias
		if (intent.getAction().equals("jpush_set_alias")) {
			// The extra key is "alia", not "alias", so senders must use exactly this key.
			String alia = intent.getStringExtra("alia");

			YXTApplication
					.getHandler()
					.sendMessage(
							YXTApplication.getHandler().obtainMessage(
									1001, alia));
		}

		// 购到家极光推送回调 设置 TAG 延时
		if (intent.getAction().equals(
				"jpush_set_tags_delayed")) {
			String TAG = intent.getStringExtra("tag");
			Set<String> tagSet = new LinkedHashSet<String>();
			tagSet.add(TAG);
			// The delay is 60 * 1000 ms, which is 60 seconds; it uses the same message code 1002
			// as the immediate action, so the handler cannot tell the two apart.
			YXTApplication
					.getHandler()
					.sendMessageDelayed(
							YXTApplication.getHandler().obtainMessage(
									1002, tagSet), 60 * 1000);
		}

		// 购到家极光推送回调 设置 alias 延时
		if (intent.getAction().equals(
				"jpush_set_alias_delayed")) {
			String alia = intent.getStringExtra("alia");
			YXTApplication
					.getHandler()
					.sendMessageDelayed(
							YXTApplication.getHandler().obtainMessage(
									1001, alia), 60 * 1000);
		}
	}

}
