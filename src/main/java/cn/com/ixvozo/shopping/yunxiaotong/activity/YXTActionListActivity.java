/*
 * Shows a paged list of activity items for the logged-in user, 10 per page, and opens
 * YXTActionDetailActivity for a tapped row. mUserId is the user's id in upper case. It is read
 * once in onCreate and sent with every list request and to the detail screen. Pull-down replaces
 * the list with page 1, pull-up appends the next page, and onRestart repeats the pull-down, so
 * returning from another screen reloads the list. A publish button that opens
 * YXTPublishActionActivity appears only when the user's flag equals USER_FLAG_TEACHER, ignoring
 * case.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTActionListAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 云校通活动列表
 *
 */
public class YXTActionListActivity extends BaseActivityYxt{

	private YXTActionListAdapter mActionListAdapter;
	/**
	 * Last page requested; pull-up increments it before the request and rolls it back on error.
	 */
	private int mPageIndex;
	private String mUserId;
	/**
	 * Rows are looked up here by tapped position, so this list is replaced or extended together
	 * with the adapter.
	 */
	private List<YXTActionList> mActionList = new ArrayList<YXTActionList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_list);
		// The id is upper-cased once here and reused for every request and for the detail screen.
		mUserId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		initView();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        doPullDownRefresh();
    }

    @Override
	protected void initView() {
        initBack();
        // initPullRefreshView runs before mListView is used below.
        initPullRefreshView(true);
        initTitle("活动列表");

        mActionListAdapter = new YXTActionListAdapter(getContext(), mActionList);
        mListView.setAdapter(mActionListAdapter);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();
                YXTActionList actionItemContent = mActionList.get(position);
                // The tapped item goes to the detail screen as Gson JSON, so that screen can skip
                // fetching it; the id is also sent separately as a string.
                final String actionContent = gson.toJson(actionItemContent);
                Intent intent = new Intent();
                intent.setClass(getContext(),YXTActionDetailActivity.class);
                intent.putExtra("ActionContent",actionContent);
                intent.putExtra("Id",mActionList.get(position).getId()+"");
                intent.putExtra("UserId",mUserId);
                startActivity(intent);
            }
        });
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        // Only teachers get the publish button; for everyone else it is hidden.
        if(ConstantYXT.USER_FLAG_TEACHER.equalsIgnoreCase(GlobalDatasYxt.getUser(getContext()).getFlag())){
            btnRight.setVisibility(View.VISIBLE);
            initRightButton("发布", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), YXTPublishActionActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            btnRight.setVisibility(View.GONE);
        }
	}

	@Override
    protected Context getContext() {
        return this;
    }

	@Override
    protected void doPullDownRefresh() {
        mPageIndex = 1;
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_ACTION_LIST,
                NetImplYxt.getInstance().getActionDirectory(mUserId, mPageIndex, 10), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                List<YXTActionList> actionList = JSON.parseArray(response,YXTActionList.class);
                // A null or empty first page keeps the rows already shown instead of clearing
                // them.
                if(!ToolUtil.isListEmpty(actionList)){
                    // The field is replaced rather than cleared, and the same new list is given to
                    // the adapter.
                    mActionList = actionList;
                    mActionListAdapter.loadData(mActionList);
                }
                finishRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(getContext(), errorMessage);
                finishRefresh();
            }
        });
    }

    @Override
    protected void doPullUpRefresh() {
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_ACTION_LIST,
                NetImplYxt.getInstance().getActionDirectory(mUserId,++mPageIndex,10), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                List<YXTActionList> pullUpList = JSON.parseArray(response, YXTActionList.class);
                // A null or empty page leaves the rows unchanged.
                if (!ToolUtil.isListEmpty(pullUpList)) {
                    mActionList.addAll(pullUpList);
                    mActionListAdapter.loadMore(pullUpList);
                }
                finishRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                // Undoes the pre-increment so the next pull-up asks for the same page again.
                mPageIndex--;
                ToastManager.showToast(getContext(), errorMessage);
                finishRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this list is visible, NIM is told the chatting account is "all"; onPause resets it
        // to MSG_CHATTING_ACCOUNT_NONE.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }
}
