/*
 * At start-up it fills the shared cache, plugs custom attachment parsing and view holders into the
 * NIM message service, and subscribes to incoming messages to raise the new-notice flag. The
 * main-thread Handler exists from class load and is shared through getHandler.
 */
package cn.com.ixvozo.shopping;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvozo.library.utils.ACache;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.CustomAttachParser;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.NoticeAttachment;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.ShareAttachment;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.viewholder.MsgViewHolderFile;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.viewholder.MsgViewHolderNotice;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.viewholder.MsgViewHolderShare;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 应用入口：创建全局缓存 ACACHE，注册云信自定义消息的解析和显示，并提供主线程的 Handler。
 */
public class YXTApplication extends Application {

	/** 全局缓存，启动页把广告数据放在这里 */
	public static ACache ACACHE;

	/**
	 * Bound to the main looper when the class loads, so anything posted through getHandler runs on
	 * the UI thread from any thread.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, so code reading ACACHE before the application is created sees null.
		ACACHE = ACache.get(this);
		// Registering the parser first lets the observer below receive attachments already decoded
		// as NoticeAttachment.
		NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
		// Each attachment class is paired with the view holder that renders it in the chat list;
		// FileAttachment is the SDK's own type.
		NimUIKit.registerMsgItemViewHolder(NoticeAttachment.class, MsgViewHolderNotice.class);
		NimUIKit.registerMsgItemViewHolder(ShareAttachment.class, MsgViewHolderShare.class);
		NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
		// 收到“Notice”类型的通知消息时显示“有新通知”的提示，打开通知列表时清除
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messages -> {
			// A received batch may hold several messages; any one with type "Notice" raises the
			// flag, and this code only ever sets it to true.
			for (IMMessage message : messages) {
				if (message.getAttachment() instanceof NoticeAttachment
						&& "Notice".equals(((NoticeAttachment) message.getAttachment()).getTypes())) {
					YXTBadgeManager.setWhetherShowNewNoticeIndicator(true);
				}
			}
		}, true);
	}

	/** 主线程的 Handler */
	public static Handler getHandler() {
		return HANDLER;
	}
}
