/*
 * Drives one share from the grid to its result. show picks the landscape or portrait page by the
 * current orientation and lets that page build its dialog. The page asks getCells for the grid
 * contents and calls onCellClick with the tapped cell. A custom logo runs its own listener, while
 * a platform gets share params filled by the callback and reports back through onComplete or
 * onError, which toast the outcome.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPage;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.land.PlatformPageLand;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.port.PlatformPagePort;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Runs one share: shows the platform page for the screen orientation and shares to the picked platform. */
public class OnekeyShareThemeImpl implements PlatformActionListener {
	private final Context context;
	private final ArrayList<CustomerLogo> customers;
	private final ShareContentCustomizeCallback customizeCallback;

	OnekeyShareThemeImpl(Context context, ArrayList<CustomerLogo> customers, ShareContentCustomizeCallback callback) {
		this.context = context;
		this.customers = customers;
		this.customizeCallback = callback;
	}

	void show() {
		PlatformPage page;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.onCreate();
	}

	public Context getContext() {
		return context;
	}

	/** The grid's cells: the platforms, then the custom logos. */
	public ArrayList<Object> getCells() {
		// A new list is built on each call. The six platforms always come first, so custom logos
		// start at grid position 6.
		ArrayList<Object> cells = new ArrayList<Object>();
		cells.add(new Wechat(context));
		cells.add(new WechatMoments(context));
		cells.add(new WechatFavorite(context));
		cells.add(new QQ(context));
		cells.add(new QZone(context));
		cells.add(new SinaWeibo(context));
		cells.addAll(customers);
		return cells;
	}

	public void onCellClick(Object cell, View view) {
		if (cell instanceof CustomerLogo) {
			((CustomerLogo) cell).listener.onClick(view);
			return;
		}
		// Anything that is not a CustomerLogo is taken to be a Platform, which holds because
		// getCells adds only these two kinds.
		Platform platform = (Platform) cell;
		Platform.ShareParams params = new Platform.ShareParams();
		// Without a callback the platform is shared with empty params.
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		toast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		toast("分享失败: " + error.getMessage());
	}

	private void toast(final String text) {
		// Posting to the main looper lets the toast show whichever thread delivers the share
		// result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
