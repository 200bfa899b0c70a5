/*
 * Keeps per-conversation unread counts in a synchronized map on one process-wide instance, plus
 * three static values for the nim count, notices and the new-notice flag. Every setter ends in
 * changed, which posts to the main thread. Counts may therefore be updated from any thread, while
 * the tab badge and the list listener run on the main thread.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.os.Handler;
import android.os.Looper;

import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 未读数：每个会话（好友 jid 或群 id）的未读条数、云信未读数和通知未读数。
 * 数字变化后在主线程刷新底部消息标签（YXTTabActivity.updateBadge）并通知会话列表（退出登录后不通知）。
 */
public class YXTBadgeManager {

	/** 未读数变化的回调（会话列表用） */
	public interface OnCountChangeListener {
		void onCountChanged();
	}

	private static final YXTBadgeManager INSTANCE = new YXTBadgeManager();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static int nimUnreadNumber;
	private static int noticeUnreadNumber;
	private static boolean showNewNoticeIndicator;

	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private OnCountChangeListener listener;

	private YXTBadgeManager() {
	}

	public static YXTBadgeManager getInstance() {
		return INSTANCE;
	}

	/** 云信的总未读数 */
	public static void setNimUnreadNumber(int number) {
		nimUnreadNumber = number;
		INSTANCE.changed();
	}

	/** 通知的未读数 */
	public static void noticeNumber(int number) {
		noticeUnreadNumber = number;
		INSTANCE.changed();
	}

	/** 是否显示“有新通知”的提示 */
	public static void setWhetherShowNewNoticeIndicator(boolean show) {
		showNewNoticeIndicator = show;
		INSTANCE.changed();
	}

	public void setListener(OnCountChangeListener listener) {
		this.listener = listener;
	}

	/** 把某个会话的未读数设为 count（0 即清除） */
	public void updateCount(String key, int count) {
		synchronized (counts) {
			// Zero or negative counts remove the key, so the map never keeps an entry that adds
			// nothing to the total.
			if (count > 0) {
				counts.put(key, count);
			} else {
				counts.remove(key);
			}
		}
		changed();
	}

	/** 某个会话收到一条新消息 */
	public void updateCountOneByOne(String key) {
		synchronized (counts) {
			Integer old = counts.get(key);
			// A key not yet present starts at 1.
			counts.put(key, old == null ? 1 : old + 1);
		}
		changed();
	}

	/** 全部未读数：各会话之和，加上云信和通知的未读数；有新通知提示而通知数为 0 时算 1 */
	public int getTotalCount() {
		int total = nimUnreadNumber + noticeUnreadNumber;
		// Example: nim 3, notices 0, indicator on and conversations with 2 and 1 give 3 + 0 + 1 +
		// 3 = 7.
		if (showNewNoticeIndicator && noticeUnreadNumber == 0) {
			total++;
		}
		synchronized (counts) {
			for (Integer c : counts.values()) {
				total += c;
			}
		}
		return total;
	}

	/** 退出登录时清空所有未读数 */
	public void clean() {
		synchronized (counts) {
			counts.clear();
		}
		nimUnreadNumber = 0;
		noticeUnreadNumber = 0;
		showNewNoticeIndicator = false;
		changed();
	}

	private void changed() {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				YXTTabActivity.updateBadge();
				// The listener and the quit flag are read when the posted task runs, not when it
				// is posted; the tab badge is refreshed even after sign-out.
				if (listener != null && !GlobalDatasYxt.isUserQuit()) {
					listener.onCountChanged();
				}
			}
		});
	}
}
