/*
 * Shows the paged notices of one child, named by the "name" and "studentId" extras, for the
 * logged-in user. initView reads the extras, sets the title, attaches the adapter over list and a
 * listener that opens the vote or message screen, then upper-cases both IDs. Pull-down sets the
 * page to 1 and clears list, and pull-up moves to the next page. getData fetches 10 notices per
 * page and appends them, stepping the page back if the request fails.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class YXTNoticeListByChildActivity extends BaseActivityYxt {

	/**
	 * Notices gathered across pages. The adapter and the click listener both index it by row
	 * position.
	 */
	private List<YXTNoticeInfo> list;
	private GridAdapter messageAdapter;
	private String userid;
	private String studentId;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_child);
		ViewUtils.inject(this);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		// The "studentId" extra must be present because it is upper-cased at the end of this
		// method. This runs from onCreate and again from onResume, so each call builds a fresh
		// list and adapter.
		name = getIntent().getStringExtra("name");
		studentId = getIntent().getStringExtra("studentId");
		list = new ArrayList<YXTNoticeInfo>();
		initTitle(name + "的通知");
		initBack();
		initPullRefreshView(true);
		messageAdapter = new GridAdapter();
		mListView.setAdapter(messageAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				if (list.get(position).getNoticeType().equals("VOTE")) {
					Intent intent = new Intent();
					intent.setClass(getContext(), YXTVoteDetailActivity.class);
					intent.putExtra("voteId", list.get(position)
							.getNotifyContent());
					intent.putExtra("userId", userid);
					intent.putExtra("notifyId", list.get(position).getNotifyID());
					getContext().startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getContext(), YXTMessageInfoActivity.class);
					intent.putExtra("time", list.get(position).getCreateTime());
					intent.putExtra("content", list.get(position)
							.getNotifyContent());
					intent.putExtra("type", list.get(position).getNoticeType());
					intent.putExtra("messageId",
							list.get(position).getNotifyID());
					// The message screen here also receives the child's studentId.
					intent.putExtra("studentId", studentId);
					intent.putExtra("status", list.get(position).getStatus());
					getContext().startActivity(intent);
				}
			}
		});

		// Upper-cased after the listener is attached. The listener reads userid only at click
		// time, so it sees the upper-cased value.
		userid = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		studentId = studentId.toUpperCase();
	}

	@Override
	protected void doPullDownRefresh() {
		pageIndex = 1;
		list.clear();
		getData();
	}

	private void getData() {
		// Asks for page pageIndex of this child's notices for this user, 10 per page.
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GET_MYMESSAGE,
				NetImplYxt.getInstance().getMessage(studentId, userid, pageIndex, 10), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {

						List<YXTNoticeInfo> info = JSON.parseArray(response,
								YXTNoticeInfo.class);
						// An empty page leaves list unchanged and only ends the refresh.
						if (!ToolUtil.isListEmpty(info)) {
							list.addAll(info);
							finishRefresh();
							messageAdapter.notifyDataSetChanged();
						} else {
							finishRefresh();
						}
					}

					@Override
					public void onError(String errorMessage) {
						// Example: a pull-up from page 2 to 3 fails, so pageIndex returns to 2 and
						// the next pull-up asks for page 3 again.
						pageIndex--;
						ToastManager.showToast(getContext(), errorMessage);
						finishRefresh();
					}
				});
	}

	@Override
	protected void doPullUpRefresh() {
		pageIndex += 1;
		getData();
	}

	/**
	 * Binds each list_my_notice row. The content text depends on the type (TEXT shows the content,
	 * VOTE shows the title, IMAGE and AUDIO show fixed prompts). Status "0" is shown as unread in
	 * red and "1" as read in black.
	 */
	final class GridAdapter extends BaseAdapter {

		public GridAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_my_notice, null);

			}
			TextView uid = (TextView) convertView.findViewById(R.id.time);
			TextView startTime = (TextView) convertView
					.findViewById(R.id.content);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			String time = list.get(position).getCreateTime();
			String content = list.get(position).getNotifyContent();
			String statusText = list.get(position).getStatus();
			String type = list.get(position).getNoticeType();
			uid.setText(time);
			if (type.equals("TEXT")) {
				startTime.setText(content);
			}
			if (type.equals("IMAGE")) {
				startTime.setText("您有一条图片通知");
			}
			if (type.equals("AUDIO")) {
				startTime.setText("您有一条语音通知");
			}
			if (type.equals("VOTE")) {
				startTime.setText(list.get(position).getTitle());
			}

			if (statusText.equals("0")) {
				status.setText("未读");
				status.setTextColor(Color.RED);
			}
			if (statusText.equals("1")) {
				status.setText("已读");
				status.setTextColor(Color.BLACK);
			}

			return convertView;
		}

	}

	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the view state on every resume, starting with an empty list.
		initView();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
}
