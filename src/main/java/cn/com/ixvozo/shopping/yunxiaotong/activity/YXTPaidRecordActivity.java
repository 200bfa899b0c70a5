/*
 * Shows the signed-in parent's payment history. onCreate reads the upper-cased user id, binds the
 * views, then requests COST_HISTORY once. A long enough response is parsed into YXTPaidRecord
 * items and shown through YXTPaidRecordAdapter; a shorter one shows the empty-state layout.
 * onResume does not reload, so the list reflects the state when the screen was created.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTPaidRecord;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTPaidRecordAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

public class YXTPaidRecordActivity extends BaseActivityYxt{
	
	private ListView mPaidRecordListView;
	private LinearLayout mNonePaidRecordLinearLayout;

	private String mParentId = "";
	private List<YXTPaidRecord> mPaidRecordList;
	private YXTPaidRecordAdapter mPaidRecordAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paid_record);
		// 获取家长id
		mParentId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		initView();
		getData();
	}

	private void getData() {
		
		CloudClientYXT.doHttpRequest(
				getContext(), 
				ConstantYXT.COST_HISTORY, 
				NetImplYxt.getInstance().getPostStrWithCostHistory(mParentId), 
				null, 
				new JSONResultHandler() {  
					
					@Override
					public void onSuccess(String response) {
						
						// Responses shorter than six characters count as no records and are not
						// parsed; for example "[]" (length 2) shows the empty layout.
						if (response.length() < 6) {
							
							mPaidRecordListView.setVisibility(View.GONE);
							mNonePaidRecordLinearLayout.setVisibility(View.VISIBLE);
							
						} else {
							// Only a response of six or more characters is parsed here, and the
							// list it yields is handed to refreshView.
							mPaidRecordList = JSON.parseArray(response, YXTPaidRecord.class);
							refreshView();
						}
					}
					
					@Override
					public void onError(String errorMessage) {
						// Errors only show a toast; the list and empty layout are left as they
						// were.
						ToastManager.showToast(getContext(), errorMessage);
					}
				});
	}

	private void refreshView() {	
		
		// A new adapter is built around the parsed list each time refreshView runs.
		mPaidRecordAdapter = new YXTPaidRecordAdapter(getContext(), mPaidRecordList);
		mPaidRecordListView.setAdapter(mPaidRecordAdapter);
	}

	@Override
	protected void initView() {
		
		initBack();
		initTitle("缴费记录");
		mPaidRecordListView = (ListView) findViewById(R.id.lv_paid_record);
		mNonePaidRecordLinearLayout = (LinearLayout) findViewById(R.id.ll_null_paid);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same NIM chatting-account switch as the order list, reset again in onPause.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
				SessionTypeEnum.None);
	};
	
	
}
