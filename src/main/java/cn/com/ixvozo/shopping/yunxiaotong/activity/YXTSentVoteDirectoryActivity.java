/*
 * Shows the user's vote list as a pull-to-refresh list, loaded from the VOTE_DIRECTORY request ten
 * items per page. Pull-down starts again at page 1 and replaces the list. Pull-up asks for the
 * next page and appends it, stepping the page back if the request fails. mVoteList is the shared
 * state: both refresh callbacks update it along with the adapter, and an item click reads it by
 * position to open the vote detail screen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTGetVoteList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTSentVoteListAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

/*
 * 已发投票列表
 */
public class YXTSentVoteDirectoryActivity extends BaseActivityYxt {

	/**
	 * Upper-cased user id, sent with every list request and passed to the detail screen.
	 */
	private String mUserId;
	private YXTSentVoteListAdapter mVoteListAdapater;
	/**
	 * Must keep the same order as the adapter's rows, because the click handler looks items up by
	 * row position.
	 */
	private List<YXTGetVoteList> mVoteList = new ArrayList<YXTGetVoteList>();
	/**
	 * 1-based page number. Pull-down sets it to 1, each pull-up adds one, and a failed pull-up
	 * takes one back, so 1 → 2 → error gives 1 again.
	 */
	private int mPageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_history);

		mUserId = GlobalDatasYxt.getUser(getContext()).getUserid()
				.toUpperCase();

		initView();

	}

	@Override
	protected void initView() {
		initTitle("投票列表");
		initBack();

		initPullRefreshView(true);
		mVoteListAdapater = new YXTSentVoteListAdapter(getContext());
		mListView.setAdapter(mVoteListAdapater);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String voteId = String.valueOf(mVoteList.get(position).getID());
				Intent intent = new Intent();
				intent.setClass(getContext(), YXTVoteDetailActivity.class);
				intent.putExtra("voteId", voteId);
				intent.putExtra("userId", mUserId);
				// The detail screen gets an empty notify id rather than no extra at all.
				intent.putExtra("notifyId", "");
				getContext().startActivity(intent);
			}
		});

	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void doPullDownRefresh() {
		mPageIndex = 1;
		// 获取投票列表
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.VOTE_DIRECTORY,
				NetImplYxt.getInstance().getVoteDirectory(mUserId, 10,
						mPageIndex), null, new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						List<YXTGetVoteList> voteList = JSON.parseArray(response,
								YXTGetVoteList.class);
						// If the first page comes back empty, the list already on screen is kept
						// rather than cleared.
						if (!ToolUtil.isListEmpty(voteList)) {
							mVoteList = voteList;
							mVoteListAdapater.loadData(mVoteList);
						}
						// Called on both the success and error paths so the refresh indicator
						// stops either way.
						finishRefresh();
					}

					@Override
					public void onError(String errorMessage) {
						finishRefresh();
					}
				});

	}

	@Override
	protected void doPullUpRefresh() {
		mPageIndex++;
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.VOTE_DIRECTORY,
				NetImplYxt.getInstance().getVoteDirectory(mUserId, 10,
						mPageIndex), null, new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						List<YXTGetVoteList> voteList = JSON.parseArray(response,
								YXTGetVoteList.class);
						if (!ToolUtil.isListEmpty(voteList)) {
							// Appended to both mVoteList and the adapter so click positions still
							// match the rows.
							mVoteList.addAll(voteList);
							mVoteListAdapater.loadMore(voteList);
						}

						finishRefresh();
					}

					@Override
					public void onError(String errorMessage) {
						// Undoes the increment so the next pull-up asks for the same page again.
						mPageIndex--;
						finishRefresh();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the NIM chatting account is set to the literal "all".
		NIMClient.getService(MsgService.class).setChattingAccount(
				"all", SessionTypeEnum.None);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the chatting account to none when the screen leaves the foreground.
		NIMClient.getService(MsgService.class).setChattingAccount(
				MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

}
