/*
 * Shows one chat group's details: its name, up to four member avatars, and buttons for pinning and
 * do-not-disturb, plus actions to open the full member list, open the chat history, or clear local
 * history. initView starts two independent requests. One reads the server's do-not-disturb flag,
 * writes it into the local group row (creating the row if there is none), then calls checktop to
 * style both buttons from that row. The other fills headList, which the grid adapter reads
 * directly. The click handlers flip the local "top" or "on" values and restyle the button, but
 * only do-not-disturb is also sent to the server; cleanChat sets mark so that Back reopens the tab
 * screen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtGroup;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtRoomMember;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天群详细信息
 * 
 */
@SuppressLint("NewApi")
public class YxtGroupInfoActivity extends BaseActivityYxt {

	/* 成员的ID */
	private String userId;

	/* 聊天群的ID */
	private String groupId;
	/**
	 * Taken from the launching Intent and only displayed in the header text.
	 */
	private String groupName;
	/**
	 * The current user's mobile number, sent with roomId when reading and writing the
	 * do-not-disturb setting.
	 */
	private String mobile;

	/* 显示群成员的头像 */
	private GridView gridView;
	/**
	 * Reads headList directly, so each change to headList needs notifyDataSetChanged afterwards.
	 */
	private MyGridViewAdapter adapter;
	/* 群成员头像list */
	private List<YxtRoomMember> headList = new ArrayList<YxtRoomMember>();
	/**
	 * Arrow that is shown only when the group has more than four members.
	 */
	private ImageView more;

	/* 群专属账号 */
	private String roomId;

	/* 是否设置置顶 */
	private Button setTop;

	/* 是否设置消息免打扰 */
	private Button setDisturb;
	/**是否已清除聊天记录，如果是返回时跳转到主页面*/
	boolean mark=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.y_group_info);
		// xUtils注入控件
		ViewUtils.inject(this);

		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {

		initTitle("群信息");
		initBack();

		userId = GlobalDatasYxt.getUser(getContext()).getUserid();
		// 获取聊天群ID
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		more = (ImageView) findViewById(R.id.more);
		
		TextView name = (TextView) findViewById(R.id.groupname);
		name.setText(groupName);

		/* 按钮的显示设置 */
		setTop = (Button) findViewById(R.id.chat_top);
		setDisturb = (Button) findViewById(R.id.message_on);

		mobile = GlobalDatasYxt.getUser(this).getMobile();
		roomId = groupId.split("@")[0].toUpperCase();
		CloudClientYXT.doHttpRequest(this,
				ConstantYXT.GetDoNotDisturb,
				NetImplYxt.getInstance().getDisturb(
						mobile, roomId),
				null, new JSONResultHandler() {

					@Override
					public void onSuccess(String result) {
						// The response envelope: status 1 marks success, and content carries the
						// payload.
						YxtMessageResult back = JSON.parseObject(result,
								YxtMessageResult.class);
						if (back.getStatus() == 1) {
							// Server "0" maps to the local off value "", and any other content
							// maps to "on".
							String disturb = back.getContent().equals("0") ? ""
									: "on";
							/* 查看这个主键所对应的消息是否已经被保存到表格中了 */
							List<YxtGroup> msgs = YXTDBManager.getInstance(
									YxtGroupInfoActivity.this).G_query(groupId);
							// With no local row, a new one is inserted with top cleared, so
							// checktop finds a row afterwards.
							if (msgs.size() == 0) {
								// 消息不存在
								YxtGroup m = new YxtGroup();
								m.setMyId(userId);
								m.setGroupid(groupId);
								m.setTop("");
								m.setDisturb(disturb);
								YXTDBManager.getInstance(
										YxtGroupInfoActivity.this).G_add(m);
							} else {
								// An existing row gets the flag through both G_setDisturb and
								// C_setDisturb, the same pair the toggle handler writes.
								YXTDBManager.getInstance(getContext())
										.G_setDisturb(groupId, disturb);
								YXTDBManager.getInstance(getContext())
										.C_setDisturb(groupId, disturb);
							}

							// Styling runs only after the row is written and only on status 1;
							// otherwise the buttons keep their layout default.
							checktop();
						}
					}

					@Override
					public void onError(String error) {
					}
				});

		// The adapter is attached before the member request so the grid redraws when results
		// arrive.
		adapter = new MyGridViewAdapter(this);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);

		CloudClientYXT.doHttpRequest(this,
				ConstantYXT.GetRoomMember,
				NetImplYxt.getInstance().getRoomMember(roomId), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String result) {
						YxtMessageResult back = JSON.parseObject(result,
								YxtMessageResult.class);
						if (back.getStatus() == 1) {
							String content = back.getContent();
							List<YxtRoomMember> data = JSON.parseArray(content,
									YxtRoomMember.class);

							// An empty or missing list leaves headList and the arrow unchanged.
							if (!ToolUtil.isListEmpty(data)) {

								/* 群成员人数大于4时 显示箭头 */
								if (data.size() > 4) {
									more.setVisibility(View.VISIBLE);

									for (int i = 0; i < 4; i++) {
										headList.add(data.get(i));
									}
								} else {
									more.setVisibility(View.GONE);
									headList.addAll(data);
								}

								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onError(String error) {
					}
				});

	}

	// 群成员头像的适配器
	public class MyGridViewAdapter extends BaseAdapter {
		/** 当前上下文 */
		private Context mContext;

		/**
		 * The context is used only to obtain a LayoutInflater for new rows.
		 */
		public MyGridViewAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return headList.size();
		}

		public Object getItem(int position) {
			return headList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row is inflated once and its child views are cached in a ViewHolder tag;
			// recycled rows reuse that holder instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_group_head, null, false);
				holder = new ViewHolder();

				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			/* 加载头像 */
			BitmapImpl.getInstance().displayYxt(holder.image,
					ConstantYXT.REMOTE_HEADLOGO_URL+headList.get(position).getLogo(),
					R.drawable.y_you);

			holder.name.setText(headList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			private ImageView image;
			private TextView name;
		}
	}

	/* 设置置顶和免打扰的样式 */
	private void checktop() {

		/* 查看这个主键所对应的消息是否已经被保存到表格中了 */
		List<YxtGroup> msgs = YXTDBManager.getInstance(this).G_query(groupId);

		if (msgs.get(0).getTop().equals("top")) {
			setTop.setBackground(getResources().getDrawable(
					R.drawable.open_button));
		} else {
			setTop.setBackground(getResources().getDrawable(
					R.drawable.close_button));
		}

		if (msgs.get(0).getDisturb().equals("on")) {
			setDisturb.setBackground(getResources().getDrawable(
					R.drawable.open_button));
		} else {
			setDisturb.setBackground(getResources().getDrawable(
					R.drawable.close_button));
		}

	}

	/* 聊天群所有成员的列表 */
	public void gotoGroupList(View view) {
		Intent it = new Intent();
		it.setClass(this, YxtGroupMembersActivity.class);
		it.putExtra("groupId", groupId);
		startActivity(it);
	}

	/* 聊天群的聊天记录 */
	public void gotoChatRecord(View view) {

		Intent it = new Intent();
		it.putExtra("groupId", groupId);
		it.setClass(this, YXTChatRecordActivity.class);
		startActivity(it);
	}

	/**
	 * Flips the local pin flag, "top" to "" and anything else to "top", in both tables and
	 * restyles the button. With no local row nothing happens, and the pin is never sent to the
	 * server.
	 */
	public void setTop(View view) {

		/* 查看这个主键所对应的消息是否已经被保存到表格中了 */
		List<YxtGroup> msgs = YXTDBManager.getInstance(this).G_query(groupId);

		if (msgs.size() != 0) {

			/* 看表中的群ID所对应的Top值 */
			if (msgs.get(0).getTop().equals("top")) {

				YXTDBManager.getInstance(getContext()).G_setTop(groupId, "");
				YXTDBManager.getInstance(getContext()).C_setTop(groupId, "");

				setTop.setBackground(getResources().getDrawable(
						R.drawable.close_button));

			} else {
				YXTDBManager.getInstance(getContext())
						.G_setTop(groupId, "top");
				YXTDBManager.getInstance(getContext()).C_setTop(groupId, "top");

				setTop.setBackground(getResources().getDrawable(
						R.drawable.open_button));
			}
		}
	}

	/**
	 * Flips the local flag the same way setTop does, then sends the new value; both callbacks
	 * ignore the response.
	 */
	public void setDisturb(View view) {
		/* 查看这个主键所对应的消息是否已经被保存到表格中了 */
		List<YxtGroup> msgs = YXTDBManager.getInstance(this)
				.G_query(groupId);
		// Local "on" and "" are sent to the server as "1" and "0", the reverse of the mapping in
		// initView. With no local row, disturb stays null and no request is sent.
		String disturb=null;

		if (msgs != null && msgs.size() != 0) {
			
			/* 看表中的群ID所对应的免打扰值 */
			if (msgs.get(0).getDisturb().equals("on")) {

				YXTDBManager.getInstance(getContext()).G_setDisturb(groupId, "");
				YXTDBManager.getInstance(getContext())
						.C_setDisturb(groupId, "");

				setDisturb.setBackground(getResources().getDrawable(
						R.drawable.close_button));
				disturb="0";
			} else {
				YXTDBManager.getInstance(getContext()).G_setDisturb(groupId,
						"on");
				YXTDBManager.getInstance(getContext()).C_setDisturb(groupId,
						"on");
				setDisturb.setBackground(getResources().getDrawable(
						R.drawable.open_button));
				disturb="1";
			}
		}
		if (disturb == null) {
			return;
		}
		CloudClientYXT.doHttpRequest(this,
				ConstantYXT.SetDoNotDisturb,
				NetImplYxt.getInstance().setDisturb(
						mobile, roomId,disturb),
				null, new JSONResultHandler() {

					@Override
					public void onSuccess(String result) {
					}

					@Override
					public void onError(String error) {
					}
				});
		
	}

	/* 清除聊天群的聊天记录 */
	public void cleanChat(View view) {

		YXTDBManager.getInstance(this).M_deleteGroup(groupId);
		YXTDBManager.getInstance(this).C_deleteGroup(groupId);

		showToast("清除数据成功");
		mark=true;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(mark){
				Intent intent = new Intent();
				intent.setClass(this, YXTTabActivity.class);
				startActivity(intent);
			}
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
