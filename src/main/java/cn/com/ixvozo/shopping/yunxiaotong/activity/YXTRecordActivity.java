/*
 * Lists the current user's on-demand courses in pages of 10 and plays a chosen session. initView
 * starts a background request for the user's domain and sets up the pull-to-refresh list. Pulling
 * down reloads page 1, and pulling up appends the next page through RecordListAdapter. Each course
 * row embeds its own RecordDetailAdapter that lists the course's sessions, and the row can be
 * expanded or collapsed, with that state kept on the YXTRecord itself. Tapping a session checks
 * the network and opens VODActivity with the session number, its token and the domain, which is
 * null until the domain request returns and empty after it fails.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.net.CheckNetWork;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRecord;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRecordInfo;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.playerdemo.VODActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class YXTRecordActivity extends BaseActivityYxt {

	private RecordListAdapter recordListAdapter;
	private String domain;
	/**
	 * Page most recently requested, starting at 1; doPullDownRefresh resets it and doPullUpRefresh
	 * advances it.
	 */
	private int pageIndex;
	/**
	 * Holds only the last page parsed from a response; the adapter keeps its own accumulated copy
	 * of the rows.
	 */
	private List<YXTRecord> recordLists;
	private String userId;
	/**
	 * Label shown on a row's toggle while its course is expanded; contentClose is shown while it
	 * is collapsed.
	 */
	private String contentOpen = "收起课次";
	private String contentClose = "展开学习";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		ViewUtils.inject(this);
		initView();
		initTitle("我的点播");
		initBack();
	}

	@Override
	protected void initView() {
		recordLists = new ArrayList<YXTRecord>();
		initPullRefreshView(true);
		// The domain request runs asynchronously, so rows can be shown and tapped before domain is
		// set.
		getDomin();
		recordListAdapter = new RecordListAdapter(this);
		mListView.setAdapter(recordListAdapter);
	}

	/**
	 * 根据userId来获取domin
	 */
	private void getDomin() {

		String userId = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();

		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetDomin,
				NetImplYxt.getInstance().getDomin(userId), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						// The raw response body is kept as the domain and is later passed to
						// VODActivity as the "domain" extra.
						domain = response;
					}

					@Override
					public void onError(String errorMessage) {
						ToastManager
								.showToast(getContext(), errorMessage);
						// After a failure domain is empty rather than null, and the list still
						// loads on its own.
						domain = "";
					}
				});
	}

	@Override
	protected void doPullDownRefresh() {
		// A pull-down always restarts from page 1 with a page size of 10.
		pageIndex = 1;
		recordLists.clear();
		userId = GlobalDatasYxt.getUser(getContext()).getUserid()
				.toUpperCase();

		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetMyRecord,
				NetImplYxt.getInstance().getMyRecord(userId, pageIndex, 10), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						recordLists = JSON.parseArray(response,
								YXTRecord.class);
						// 第一项默认展开
						if (!recordLists.isEmpty()) {
							recordLists.get(0).setIsShow(true);
						}
						// loadData replaces the adapter's rows, so pages loaded earlier are
						// dropped on refresh.
						recordListAdapter.loadData(recordLists);
						// finishRefresh is called on both success and error, so the refresh
						// indicator always stops.
						finishRefresh();
					}

					@Override
					public void onError(String errorMessage) {
						ToastManager.showToast(YXTRecordActivity.this,
								errorMessage);
						finishRefresh();
					}
				});

	}

	@Override
	protected void doPullUpRefresh() {
		// The page is advanced before the request. On error it is stepped back, so a failed load
		// of page 3 leaves pageIndex at 2 and the next pull-up asks for page 3 again.
		pageIndex++;
		userId = GlobalDatasYxt.getUser(getContext()).getUserid()
				.toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetMyRecord,
				NetImplYxt.getInstance().getMyRecord(userId, pageIndex, 10), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						recordLists = JSON.parseArray(response,
								YXTRecord.class);
						// loadMore appends, so pages build up in the adapter in the order their
						// responses arrive.
						recordListAdapter.loadMore(recordLists);
						finishRefresh();
					}

					@Override
					public void onError(String errorMessage) {
						pageIndex--;
						ToastManager.showToast(YXTRecordActivity.this,
								errorMessage);
						finishRefresh();
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected void onResume() {
		super.onResume();
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the chatting-account setting made in onResume, so it applies only while this
		// screen is in front.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
	public class RecordListAdapter extends BaseAdapter {
		/**
		 * The adapter's own list, filled by copying in loadData and loadMore, so reassigning
		 * recordLists in the activity does not change what is shown.
		 */
		private List<YXTRecord> recordList = new ArrayList<YXTRecord>();

		private boolean isShow = true;
		private Context mContext;

		public RecordListAdapter(Context context) {
			this.mContext = context;
		}

		public void loadData(List<YXTRecord> dataList) {
			recordList.clear();
			recordList.addAll(dataList);
			notifyDataSetChanged();
		}

		public void loadMore(List<YXTRecord> dataList) {
			recordList.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int position) {
			return recordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Recycled rows are reused, so every view below is rebound for the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_record, null);
			}
			ImageView courseImg = (ImageView) convertView
					.findViewById(R.id.item_img);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.title);
			TextView txtLimitTime = (TextView) convertView
					.findViewById(R.id.limit_time);
			TextView txtCount = (TextView) convertView
					.findViewById(R.id.count);
			LinearLayout lySwitch = (LinearLayout) convertView
					.findViewById(R.id.switch_ly);
			final TextView txtOpen = (TextView) convertView
					.findViewById(R.id.open_txt);
			final ImageView imgOpen = (ImageView) convertView
					.findViewById(R.id.open_img);
			final ListView list = (ListView) convertView
					.findViewById(R.id.course_detail_listview);
			final TextView line = (TextView) convertView
					.findViewById(R.id.line);
			String courseImgURL = "";
			// Image URL choice: with no STS token a YXTOSS is created and the OSS path under
			// Resource/Upload/TitleImage/ is used. With isOss 0 the image name is appended to
			// TITLE_IMAGE_URL, with isOss 1 the OSS path is used, and any other value leaves the
			// URL empty.
			if (YXTOSS.stsToken == null) {
				new YXTOSS(getContext());
				courseImgURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + recordList.get(position).getImageUrl());
			} else {
				if (YXTOSS.stsToken.getIsOss() == 0) {
					courseImgURL = ConstantYXT.TITLE_IMAGE_URL
							+ recordList.get(position).getImageUrl();
				} else if (YXTOSS.stsToken.getIsOss() == 1) {
					courseImgURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + recordList.get(position).getImageUrl());
				}
			}
			BitmapImpl.getInstance().displayYxt(courseImg, courseImgURL,
					R.drawable.default_img);
			txtTitle.setText(recordList.get(position).getName());
			txtLimitTime.setText(recordList.get(position)
					.getRecordLimitTime());
			// 将课次转成String类
			txtCount.setText("" + recordList.get(position).getCount());

			// 绑定点播列表adapter
			RecordDetailAdapter recordDetailAdapter = new RecordDetailAdapter();
			list.setAdapter(recordDetailAdapter);
			recordDetailAdapter.loadData(recordList.get(position)
					.getRecordList());

			// 是否现实列表
			if (recordList.get(position).isShow()) {
				txtOpen.setText(contentOpen);
				imgOpen.setImageResource(R.drawable.up_icon);
				line.setVisibility(View.VISIBLE);
				list.setVisibility(View.VISIBLE);
			} else {
				txtOpen.setText(contentClose);
				imgOpen.setImageResource(R.drawable.down_icon);
				line.setVisibility(View.GONE);
				list.setVisibility(View.GONE);
			}

			// The listener is replaced on each bind, so it always toggles the record at the row's
			// current position. It updates the views and the record's flag together so the two
			// stay in step.
			lySwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (recordList.get(position).isShow()) {
						txtOpen.setText(contentClose);
						imgOpen.setImageResource(R.drawable.down_icon);
						line.setVisibility(View.GONE);
						list.setVisibility(View.GONE);
						recordList.get(position).setIsShow(false);
					} else {
						txtOpen.setText(contentOpen);
						imgOpen.setImageResource(R.drawable.up_icon);
						line.setVisibility(View.VISIBLE);
						list.setVisibility(View.VISIBLE);
						recordList.get(position).setIsShow(true);
					}
				}
			});

			return convertView;
		}

	}

	public class RecordDetailAdapter extends BaseAdapter {
		private List<YXTRecordInfo> recordInfo = new ArrayList<YXTRecordInfo>();

		public void loadData(List<YXTRecordInfo> dataList) {
			recordInfo.clear();
			recordInfo.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return recordInfo.size();
		}

		@Override
		public YXTRecordInfo getItem(int position) {
			return recordInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi") @Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_record_info, null);
			}
			RelativeLayout rlSwitch = (RelativeLayout) convertView
					.findViewById(R.id.record_rl);
			TextView txtNumber = (TextView) convertView
					.findViewById(R.id.number);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.title);
			// Numbers start at 1: position + 1 is added as ints before the dot is joined, so
			// position 0 shows "1." rather than "01.".
			txtNumber.setText(position + 1 + ".");
			txtTitle.setText(recordInfo.get(position).getSubject());

			rlSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Status 0 only shows a no-network toast, and 1 opens the player directly. Any
					// other value asks first and shows the number as a generation, so 4 gives
					// "4G".
					int status = CheckNetWork.getNetWorkStatus(getContext());
					if (status == 0) {
						ToastManager.showToast(getContext(),
								"您当前没有网络");
					} else if (status == 1) {

						// VODActivity receives the session number, the session token as "vodPwd",
						// and the activity's current domain.
						Intent intent = new Intent();
						intent.setClass(getContext(), VODActivity.class);
						intent.putExtra("number", recordInfo.get(position)
								.getNumber());
						intent.putExtra("vodPwd", recordInfo.get(position)
								.getToken());
						intent.putExtra("domain", domain);
						startActivity(intent);

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setMessage("您当前处于" + status + "G网络,是否进入");
						builder.setTitle("提示");

						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										// Uses the same extras as the direct path above, but
										// builds them only after the user confirms.
										Intent intent = new Intent();
										intent.setClass(getContext(),
												VODActivity.class);
										intent.putExtra("number",
												recordInfo.get(position)
														.getNumber());
										intent.putExtra("vodPwd",
												recordInfo.get(position)
														.getToken());
										intent.putExtra("domain", domain);
										startActivity(intent);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alertDialog = builder.create();
						// Touches outside the dialog do not close it, so the user has to answer
						// with a button or the back key.
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();

					}

				}
			});
			return convertView;
		}

	}

}
