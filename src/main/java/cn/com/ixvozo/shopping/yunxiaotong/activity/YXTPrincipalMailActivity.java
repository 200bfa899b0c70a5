/*
 * Shows the mails the current user has sent to one school's principal mailbox and lets the user
 * send a new one. initView reads the user id and the school id passed in the intent, loads all of
 * the user's mails, and keeps only those for that school in list, which GridAdapter renders. send
 * posts the typed text and, on success, puts a local copy of the new mail at the top of the grid
 * without reloading from the server. Both ids are upper-cased before use, so school ids are
 * matched without regard to case.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTXiaozhang;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class YXTPrincipalMailActivity extends BaseActivityYxt {

	Button btnSubmit;
	EditText content;
	private List<YXTXiaozhang> list;
	private List<YXTXiaozhang> newList;
	private GridView gridViewMsgs;
	private GridAdapter msgAdapter;
	private String schoolid;
	private String userid;
	private String mailcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal_mail);
		// These views are looked up by id before initView runs, because send reads content and the
		// mail list depends on nothing else.
		btnSubmit = (Button) findViewById(R.id.submit_btn);
		content = (EditText) findViewById(R.id.content);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		initTitle("校长信箱");
		initBack();
		userid = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		// The launching intent must carry a "school" extra, since the next line upper-cases it and
		// needs a non-null value.
		schoolid = getIntent().getStringExtra("school");
		schoolid = schoolid.toUpperCase();
		// Both lists start empty so the adapter reports a count of zero until the request returns.
		list = new ArrayList<YXTXiaozhang>();
		newList = new ArrayList<YXTXiaozhang>();
		msgAdapter = new GridAdapter();
		gridViewMsgs = (GridView) findViewById(R.id.gridview_xiaozhang);
		gridViewMsgs.setAdapter(msgAdapter);
		CloudClientYXT.doHttpRequest(getContext(),
				ConstantYXT.GET_XIAOZHANG,
				NetImplYxt.getInstance().getPostStrWithGetXiaozhang(userid), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						List<YXTXiaozhang> data = JSON.parseArray(response,
								YXTXiaozhang.class);
						// An empty or missing response leaves the grid as it was instead of
						// clearing it.
						if (!ToolUtil.isListEmpty(data)) {
							list.clear();
							newList.clear();
							for (int i = 0;i < data.size();i++){
								// Each mail's school id is upper-cased before the match, so a
								// lower-case id from the server still matches the upper-cased
								// schoolid.
								if (schoolid.equals(data.get(i).getSchoolid().toUpperCase())){
									list.add(data.get(i));
									// newList keeps the loaded mails, plus any sent later, so
									// send() can rebuild list from it after a successful post.
									newList.add(data.get(i));
								}
							}
							msgAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(String errorMessage) {
						// On failure only the progress bar is hidden; the grid keeps whatever it
						// already showed.
						setProgressBarVisibility(View.GONE);
					}
				});
	}

	public void send(View v) {
		mailcontent = content.getText().toString();
		// getText().toString() does not return null, so in effect this rejects only an empty
		// string; text made only of spaces is still sent.
		if (mailcontent != null && !"".equals(mailcontent)){
			CloudClientYXT.doHttpRequest(getContext(),
					ConstantYXT.SEND_XIAOZHANG,
					NetImplYxt.getInstance().getPostStrWithSendXiaozhang(userid, schoolid, mailcontent), null,
					new JSONResultHandler() {

						@Override
						public void onSuccess(String response) {
							showToast(response);
							// list is rebuilt from newList each time: the mail just sent goes
							// first, then the earlier sent and loaded ones. The new item has no
							// reply, so getView hides its reply and school views.
							list.clear();
							YXTXiaozhang xz = new YXTXiaozhang();
							xz.setMailcontent(mailcontent);
							list.add(xz);
							// With earlier mails A and B, sending C gives list [C, A, B] and
							// newList [C, A, B]; sending D next gives [D, C, A, B] in both.
							list.addAll(newList);
							newList.add(0, xz);
							msgAdapter.notifyDataSetChanged();
							// The input is cleared only after a successful post, so the text is
							// still there to retry if the post fails.
							content.setText("");
						}

						@Override
						public void onError(String errorMessage) {
							setProgressBarVisibility(View.GONE);
							ToastManager.showToast(getContext(),
									errorMessage);
						}
					});
		}else {
			showToast("请填写内容！");
				}
	}

	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	public void onResume() {
		super.onResume();
		// While this screen is in front the chatting account is set to "all"; onPause sets it back
		// to none, so the two calls must stay paired.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}
	@Override
	public void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}


	final class GridAdapter extends BaseAdapter {
		public GridAdapter() {

		}

		public int getCount() {
			// The grid reads list directly, so every change to list must be followed by
			// notifyDataSetChanged.
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so each visibility below is set in both branches to clear state
			// left by the previous mail.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_xiaozhang, null);
			}
			TextView usercontent = (TextView) convertView.findViewById(R.id.usercontent);
			TextView xiaozhangcontent = (TextView) convertView.findViewById(R.id.xiaozhangcontent);
			TextView school = (TextView) convertView.findViewById(R.id.school);
			// A mail with no reply, such as one just added by send, shows only the user's text.
			if (list.get(position).getReplycontent() == null){
				xiaozhangcontent.setVisibility(View.GONE);
				school.setVisibility(View.GONE);
			}else {
				school.setVisibility(View.VISIBLE);
				xiaozhangcontent.setVisibility(View.VISIBLE);
				xiaozhangcontent.setText(list.get(position).getReplycontent());
			}
			usercontent.setText(list.get(position).getMailcontent());

			return convertView;
		}
	}

}
