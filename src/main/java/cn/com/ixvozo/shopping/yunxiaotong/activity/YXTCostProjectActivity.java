/*
 * Lists the current user's cost items, fetched from the cost-detail endpoint on create and again
 * on every resume. A response under six characters switches to the empty-state layout. Otherwise
 * the response is parsed as a JSON array, and a fresh CostProjectDetailAdapter replaces the old
 * one, whose receiver is unregistered first and again in onDestroy. While the screen is visible it
 * sets the chatting account in the NIM message service, and it clears the account on pause.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCostProjectDetail;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.CostProjectDetailAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

public class YXTCostProjectActivity extends BaseActivityYxt {
	private ListView mCostListView;
	private LinearLayout mNoneCostLinearLayout;
	private String mParentId = "";

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_project);

		// The uppercased user id is the parent id sent with every request and handed to each
		// adapter.
		mParentId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();

		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so the first showing sends two requests, and
		// whichever answers last sets the adapter.
		getData();
		//设置当前没有会话在
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	protected void onPause() {
		super.onPause();

		//设置当前没有会话在
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

	@Override
	protected void onDestroy() {
		if (mCostDetailAdapter != null) {
			mCostDetailAdapter.unregisterReceiver();
		}
		super.onDestroy();
	}

	private List<YXTCostProjectDetail> mCostProjectDetail;
	private CostProjectDetailAdapter mCostDetailAdapter;
	private void getData(){
		String url = ConstantYXT.COST_DETAIL;
		String param = NetImplYxt.getInstance().getPostStrWithCostListDetail(mParentId);
		CloudClientYXT.doHttpRequest(getContext(), url, param, null, new JSONResultHandler() {
			@Override
			public void onSuccess(String response) {

				// Short bodies such as [] or null, of length 2 and 4, count as no items and hide
				// the list.
				if (response.length() < 6) {
					mCostListView.setVisibility(View.GONE);
					mNoneCostLinearLayout.setVisibility(View.VISIBLE);
				}else{
					mCostListView.setVisibility(View.VISIBLE);
					mNoneCostLinearLayout.setVisibility(View.GONE);
					mCostProjectDetail = JSON.parseArray(response,YXTCostProjectDetail.class);
					refreshView();
				}
			}

			@Override
			public void onError(String errorMessage) {
				// On error the views are left as they were, so a list shown earlier stays on
				// screen.
				ToastManager.showToast(YXTCostProjectActivity.this.getContext(), errorMessage);
			}
		});
	}


	private void refreshView(){
		// Unregistering before replacing keeps only the current adapter's receiver registered
		// across repeated refreshes.
		if (mCostDetailAdapter != null) {
			mCostDetailAdapter.unregisterReceiver();
		}
		mCostDetailAdapter = new CostProjectDetailAdapter(getContext(),mCostProjectDetail,mParentId,this);
		mCostListView.setAdapter(mCostDetailAdapter);
	}

	@Override
	protected void initView() {
		initTitle("缴费项目");
		initBack();
		initRightButton("缴费记录",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YXTCostProjectActivity.this,YXTPaidRecordActivity.class);
				startActivity(intent);
			}
		});
		mCostListView = (ListView) findViewById(R.id.lv_cost_project);
		mNoneCostLinearLayout = (LinearLayout) findViewById(R.id.ll_null_cost);
	}
}
