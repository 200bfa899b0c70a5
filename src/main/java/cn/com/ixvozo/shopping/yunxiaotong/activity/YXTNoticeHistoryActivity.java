/*
 * Shows the current user's notice history as a paged list, 10 items per request, with
 * pull-to-refresh. doPullDownRefresh restarts at page 1 and replaces the adapter's data through
 * loadData. doPullUpRefresh requests the next page and appends it through loadMore. pageIndex is
 * the shared state between the two paths, and every callback ends by calling finishRefresh.
 * onResume and onPause set and clear the NIM chatting account in the same way as the other YXT
 * screens.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeHistory;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTNoticeHistoryAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class YXTNoticeHistoryActivity extends BaseActivityYxt implements
		MediaPlayer.OnCompletionListener {

	
	// 翻页，读取数据
	private String userId; // 用户标识
	/**
	 * The page number starts at 1. Example: after a pull-down loads page 1, a pull-up requests
	 * page 2; if that request fails, onError sets it back to 1.
	 */
	private int pageIndex; // 当前页面
	/**
	 * Filled only by pull-down results. Pages added by pull-up go to the adapter alone.
	 */
	private List<YXTNoticeHistory> noticeInfo;
	private YXTNoticeHistoryAdapter noticeHistoryAdapter = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_history);
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		initTitle("通知历史");
		initBack();
		// The user id is upper-cased before it is used in every request. A null user or user id
		// would throw here.
		userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		noticeInfo = new ArrayList<YXTNoticeHistory>();
		// mListView is used on the next lines, so this setup has to come before the adapter is
		// attached.
		initPullRefreshView(true);
		noticeHistoryAdapter = new YXTNoticeHistoryAdapter(this);
		mListView.setAdapter(noticeHistoryAdapter);
	}

	@Override
	protected void doPullDownRefresh() {
		pageIndex = 1;
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_MESSAGE, NetImplYxt.getInstance().getMessage(userId, 10, pageIndex), null, new JSONResultHandler() {
			@Override
			public void onError(String errorMessage) {
				ToastManager.showToast(getContext(),errorMessage);
				finishRefresh();
			}

			@Override
			public void onSuccess(String resultObject) {

				List<YXTNoticeHistory> noticeHistoriesList = JSON.parseArray(resultObject, YXTNoticeHistory.class);
				// A null or empty page leaves the list untouched, but finishRefresh still stops
				// the refresh indicator.
				if (!ToolUtil.isListEmpty(noticeHistoriesList)) {
					noticeInfo.addAll(noticeHistoriesList);
					noticeHistoryAdapter.loadData(noticeHistoriesList);
				}
				finishRefresh();
			}
		});
	}

	@Override
	protected void doPullUpRefresh() {
		// The page number is advanced before the request is sent and rolled back if the request fails.
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_MESSAGE, NetImplYxt.getInstance().getMessage(userId, 10, ++pageIndex), null, new JSONResultHandler() {
			@Override
			public void onError(String errorMessage) {
				pageIndex--;
				finishRefresh();
			}

			@Override
			public void onSuccess(String resultObject) {

				// The server returns this plain-text marker when there are no records, so it is
				// checked before parsing as a JSON array. pageIndex keeps its incremented value in
				// this case, so the next pull-up asks for the page after it.
				if (resultObject.equals("没有找到相关记录")){
					showToast("没有历史通知");
					finishRefresh();
				}else {
					List<YXTNoticeHistory> noticeHistoriesList = JSON.parseArray(resultObject, YXTNoticeHistory.class);
					if (!ToolUtil.isListEmpty(noticeHistoriesList)){
						noticeHistoryAdapter.loadMore(noticeHistoriesList);
					}
					finishRefresh();
				}

			}
		});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// While this screen is visible, the NIM chatting account is set to "all". onPause resets
		// it to MSG_CHATTING_ACCOUNT_NONE.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	public void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
}
