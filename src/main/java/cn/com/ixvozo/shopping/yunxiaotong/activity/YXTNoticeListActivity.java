/*
 * Shows a paged list of notices for the logged-in user, with the source chosen by the user's role
 * flag. A teacher who is also a parent gets a two-way switch, and the local flag picks which of
 * two queries getflag runs. Parent mode first fetches the user's children. Two or more children
 * fill a child list whose rows open the per-child screen; exactly one child loads that child's
 * notices into the shared notice list. Pull-down sets pageIndex to 1 and clears newList before
 * fetching, pull-up increments pageIndex, and a failed notice request decrements it again. newList
 * is shared by both notice queries, the notice adapter and its click listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTChildList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTNoticeListActivity extends BaseActivityYxt {
	/**
	 * Replaced by showadapter(0). The notice callbacks call notifyDataSetChanged on it, so
	 * showadapter(0) must run before the first notice page arrives.
	 */
	private NoticeListAdapter NoticeListAdapter;
	private ChildListAdapter ChildListAdapter;
	/**
	 * One map per child with the keys "name" and "studentId". setChildView fills it, and
	 * ChildListAdapter and the child click listener read it by row position.
	 */
	private List<HashMap<String, String>> childrenInfo;
	/**
	 * Notices gathered across pages in server order. A row position is an index into this list.
	 */
	private List<YXTNoticeInfo> newList;
	private String userId;
	private String studentId;
	private TextView teacherIdentityTextView, parentIdentityTextView;
	private RelativeLayout identityTitle;
	/**
	 * One-based page number, sent with a fixed page size of 10.
	 */
	private int pageIndex;
	/**
	 * Consulted only in getflag, and only when the user is a teacher whose isIsparent is true.
	 * USER_FLAG_PARENT selects showParent; any other value selects showTeacher.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ViewUtils.inject(this);
		flag = ConstantYXT.USER_FLAG_PARENT;//永远从家长模式进入
	}

	@Override
	protected void initView() {
		// Upper-cased once here and sent to both notice queries and to the vote screen.
		userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		childrenInfo = new ArrayList<HashMap<String, String>>();
		newList = new ArrayList<YXTNoticeInfo>();
		identityTitle = (RelativeLayout) findViewById(R.id.identity_title);
		// Only a teacher who is also a parent sees the identity_title switch. The parent, student
		// and normal roles, and a plain teacher, hide it and get the fixed title instead. A flag
		// matching none of the four leaves both the bar and the title unchanged.
		if (GlobalDatasYxt.getUser(getContext()).getFlag()
				.equals(ConstantYXT.USER_FLAG_TEACHER)) {
			// The teacher_identity view gets the parent label and the parent_identity view gets
			// the teacher label. This matches the handlers: teacherIdentity switches to parent
			// mode and parentIdentity switches to teacher mode.
			if (GlobalDatasYxt.getUser(getContext()).isIsparent()) {
				identityTitle.setVisibility(View.VISIBLE);
				teacherIdentityTextView = (TextView) findViewById(R.id.teacher_identity);
				teacherIdentityTextView.setText("家长身份");
				parentIdentityTextView = (TextView) findViewById(R.id.parent_identity);
				parentIdentityTextView.setText("老师身份");
			} else {
				identityTitle.setVisibility(View.GONE);
				initTitle("我的通知");
			}
		} else if (GlobalDatasYxt.getUser(getContext()).getFlag()
				.equals(ConstantYXT.USER_FLAG_PARENT)) {
			identityTitle.setVisibility(View.GONE);
			initTitle("我的通知");
		} else if (GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_STUDENT)) {
			identityTitle.setVisibility(View.GONE);
			initTitle("我的通知");
		} else if (GlobalDatasYxt.getUser(getContext()).getFlag()
				.equals(ConstantYXT.USER_FLAG_NORMAL)) {
			identityTitle.setVisibility(View.GONE);
			initTitle("我的通知");
		}

		initPullRefreshView(true);
	}

	@Override
	protected void doPullDownRefresh() {
		// Resetting the page and clearing the old notices before getflag keeps page 1 from being
		// appended after stale rows.
		pageIndex = 1;
		newList.clear();
		getflag();
	}

	/**
	 * Teachers who are also parents are routed by flag. Plain teachers and students get the
	 * teacher notice query, and parents get showParent. For the normal role no request is sent and
	 * only the refresh is ended; a flag matching none of these sends nothing.
	 */
	private void getflag() {
		if (GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_TEACHER)) {
			if (GlobalDatasYxt.getUser(getContext()).isIsparent()) {
				if (flag.equals(ConstantYXT.USER_FLAG_PARENT)) {
					showParent();
				} else {
					showTeacher();
				}
			} else {
				showTeacher();
			}

		} else if (GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_PARENT)) {
			showParent();
		} else if (GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_STUDENT)) {
			showTeacher();
		} else if (GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_NORMAL)) {
			finishRefresh();
		}
	}

	@Override
	protected void doPullUpRefresh() {
		// If this page fails, the error callback undoes the increment, so the next pull-up asks
		// for the same page again.
		pageIndex++;
		getflag();
	}

	private void showTeacher() {
		// A new notice adapter and click listener are installed when the first page is requested,
		// so pull-ups keep the list position.
		if (pageIndex <= 1) {
			showadapter(0);
		}
		// Requests page pageIndex of the teacher notices for userId, 10 per page, and parses the
		// response as a JSON array of YXTNoticeInfo.
		CloudClientYXT.doHttpRequest(
				this,
				ConstantYXT.GET_TeactherNotice,
				NetImplYxt.getInstance().getTeacherNotice(userId,
						pageIndex, 10), null, new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {

						List<YXTNoticeInfo> list = JSON.parseArray(response,
								YXTNoticeInfo.class);
						// A non-empty page is appended. An empty page clears the list only when it
						// is page 1, so an empty page 3 leaves pages 1 and 2 on screen.
						if (!ToolUtil.isListEmpty(list)) {
							newList.addAll(list);
							NoticeListAdapter.notifyDataSetChanged();
						} else {
							if (pageIndex <= 1) {
								newList.clear();
							}
							NoticeListAdapter.notifyDataSetChanged();
						}
						finishRefresh();
					}

					@Override
					public void onError(String errorMessage) {
						// Example: a pull-up moves the page from 2 to 3 and fails, so pageIndex
						// goes back to 2.
						pageIndex--;
						ToastManager.showToast(getContext(), errorMessage);
						finishRefresh();
					}
				});

	}

	/**
	 * Type 0 installs a new NoticeListAdapter over newList; type 1 installs a ChildListAdapter
	 * over childrenInfo. Either one replaces the ListView's adapter and item listener, and any
	 * other value changes nothing.
	 */
	private void showadapter(int type) {
		if (type == 0) {// 显示通知列表
			NoticeListAdapter = new NoticeListAdapter();
			mListView.setAdapter(NoticeListAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// For VOTE notices, notifyContent carries the vote id, sent as voteId. Every
					// other type opens the message screen with the time, content, type, id and
					// status.
					if (newList.get(position).getNoticeType().equals("VOTE")) {
						Intent intent = new Intent();
						intent.setClass(getContext(), YXTVoteDetailActivity.class);
						intent.putExtra("voteId", newList.get(position)
								.getNotifyContent());
						intent.putExtra("userId", userId);
						intent.putExtra("notifyId", newList.get(position)
								.getNotifyID());
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getContext(), YXTMessageInfoActivity.class);
						intent.putExtra("time",
								newList.get(position).getCreateTime());
						intent.putExtra("content",
								newList.get(position).getNotifyContent());
						intent.putExtra("type",
								newList.get(position).getNoticeType());
						intent.putExtra("messageId",
								newList.get(position).getNotifyID());
						intent.putExtra("status",
								newList.get(position).getStatus());
						getContext().startActivity(intent);
					}
				}
			});
		} else if (type == 1) {// 显示孩子列表
			ChildListAdapter = new ChildListAdapter();
			mListView.setAdapter(ChildListAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// This local studentId shadows the field and comes from the tapped child's
					// map.
					String name = childrenInfo.get(position).get("name");
					String studentId = childrenInfo.get(position).get(
							"studentId");
					Intent intent = new Intent();
					intent.setClass(getContext(),
							YXTNoticeListByChildActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("studentId", studentId);
					intent.putExtra("TAP", "TAP");
					getContext().startActivity(intent);
				}
			});
		}

	}
	/**
	 * Fetches the user's children, and the result decides between the child list and one child's
	 * notices. pageIndex is not sent with this request. On error the progress bar is hidden and the refresh ends.
	 */
	private void showParent() {
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GET_MYCHILDs,
				NetImplYxt.getInstance().getMyChild(userId), null,
				new JSONResultHandler() {
					@Override
					public void onSuccess(String jsonString) {
						setProgressBarVisibility(View.GONE);
						setChildView(jsonString);
					}

					@Override
					public void onError(String errorMessage) {
						setProgressBarVisibility(View.GONE);
						finishRefresh();
					}
				});
	}

	/**
	 * Parses the children list. An empty or unparsed list leaves the screen as it was. Two or more
	 * children switch to the child list. Exactly one child loads that child's notices into
	 * newList.
	 */
	protected void setChildView(String response) {
		List<YXTChildList> list = JSON.parseArray(response, YXTChildList.class);
		if (!ToolUtil.isListEmpty(list)) {
			if (list.size() > 1) {// 如果用户有多个孩子
				// The child adapter is installed first and the map list is cleared before
				// refilling, so repeated refreshes do not duplicate children.
				showadapter(1);
				childrenInfo.clear();
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", list.get(i).getName());
					map.put("studentId", list.get(i).getUserId());
					childrenInfo.add(map);
				}
				finishRefresh();
				ChildListAdapter.notifyDataSetChanged();
			} else if (list.size() == 1) {// 如果用户只有一个孩子
				// A new notice adapter is set only on page 1, so pull-ups append into the adapter
				// that is already showing.
				if (pageIndex <= 1) {
					showadapter(0);
				}
				// Kept upper-cased in the field. The request pairs this child with userId and asks
				// for page pageIndex, 10 per page.
				studentId = list.get(0).getUserId().toUpperCase();
				CloudClientYXT.doHttpRequest(this,
						ConstantYXT.GET_MYMESSAGE,
						NetImplYxt.getInstance().getMessage(studentId,
								userId, pageIndex, 10), null,
						new JSONResultHandler() {

							@Override
							public void onSuccess(String response) {

								List<YXTNoticeInfo> list = JSON.parseArray(
										response, YXTNoticeInfo.class);
								// Unlike the teacher query, an empty page here never clears
								// newList. The callers that start at page 1 have already cleared
								// it.
								if (!ToolUtil.isListEmpty(list)) {
									newList.addAll(list);
									NoticeListAdapter.notifyDataSetChanged();
								} else {
									NoticeListAdapter.notifyDataSetChanged();
								}
								finishRefresh();
							}

							@Override
							public void onError(String errorMessage) {
								pageIndex--;
								ToastManager.showToast(
										YXTNoticeListActivity.this, errorMessage);
								finishRefresh();
							}
						});
			}
		}
	}

	/**
	 * Restyles both tabs and switches to parent mode. Because the flag is set before fetching,
	 * later pull refreshes, which go through getflag, stay in this mode.
	 */
	public void teacherIdentity(View v) {
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape);
		parentIdentityTextView.setBackgroundResource(R.drawable.shape_r);
		teacherIdentityTextView.setTextColor(0xff3e9eef);
		parentIdentityTextView.setTextColor(0xffffffff);
		flag = ConstantYXT.USER_FLAG_PARENT;
		pageIndex = 1;
		newList.clear();
		showParent();
	}

	/**
	 * Restyles the tabs the other way, makes the list visible, and switches to teacher mode
	 * starting again from page 1.
	 */
	public void parentIdentity(View v) {
		teacherIdentityTextView
				.setBackgroundResource(R.drawable.shape_left_f);
		parentIdentityTextView.setBackgroundResource(R.drawable.shape_right_t);
		teacherIdentityTextView.setTextColor(0xffffffff);
		parentIdentityTextView.setTextColor(0xff3e9eef);
		mListView.setVisibility(View.VISIBLE);
		flag = ConstantYXT.USER_FLAG_TEACHER;
		pageIndex = 1;
		newList.clear();
		showTeacher();
	}


	/**
	 * Reads newList directly. The count is the list size and the item id is the row position.
	 */
	final class NoticeListAdapter extends BaseAdapter {
		public NoticeListAdapter() {
		}

		@Override
		public int getCount() {
			return newList.size();
		}

		@Override
		public Object getItem(int position) {
			return newList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A view is inflated only when there is none to reuse. The child views are looked up
			// again on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_my_notice, null);

			}
			TextView uid = (TextView) convertView.findViewById(R.id.time);
			TextView startTime = (TextView) convertView
					.findViewById(R.id.content);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			String time = newList.get(position).getCreateTime();
			String content = newList.get(position).getNotifyContent();
			String statusText = newList.get(position).getStatus();
			String type = newList.get(position).getNoticeType();
			uid.setText(time);
			// TEXT shows the content and VOTE shows the title. IMAGE and AUDIO show fixed prompts
			// saying the user has an image or a voice notice. For any other type, the text is not
			// set in this call.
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
				startTime.setText(newList.get(position).getTitle());
			}

			// Status "0" is shown as unread in red and "1" as read in black. Other values leave
			// the status view as it was.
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

	/**
	 * Shows only each child's name from childrenInfo. The item id is the row position.
	 */
	final class ChildListAdapter extends BaseAdapter {
		public ChildListAdapter() {
		}

		@Override
		public int getCount() {
			return childrenInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return childrenInfo.get(position);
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
						R.layout.list_item_notice, null);

			}
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			name.setText(childrenInfo.get(position).get("name"));
			return convertView;
		}

	}

	/**
	 * Returns the activity itself, which is used to start screens and show toasts.
	 */
	@Override
	protected Context getContext() {
		return this;
	}
	/**
	 * Sets the NIM chatting account to "all" while the screen is visible. initView and initBack
	 * then run again on every resume, which recreates childrenInfo and newList and reapplies the
	 * role layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NIMClient.getService(MsgService.class).setChattingAccount("all",
				SessionTypeEnum.None);
		initView();
		initBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Resets the chatting account to MSG_CHATTING_ACCOUNT_NONE, undoing the setting made in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(
				MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

}
