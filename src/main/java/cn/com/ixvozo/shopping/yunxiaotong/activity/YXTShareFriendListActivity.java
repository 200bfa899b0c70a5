/*
 * Lets the user pick a contact or a group and sends them either a share card built from URL and
 * title extras or a forward of a message passed in the intent. The title extra chooses the mode:
 * person mode shows groups as collapsible headers followed by their members, and group mode shows
 * one row per group team. A connectors request fills list and searchList and derives newList, the
 * rows the GridAdapter draws and the click listener indexes. Expanding a header, typing a search
 * or switching the teacher/parent tab rebuilds newList from those lists. A send through the NIM
 * message service closes the screen, while picking a student opens a parent list instead.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTConnectorInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTGroupInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.ShareAttachment;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTShareFriendListActivity extends BaseActivityYxt {
    
	/**
	 * Draws newList, so its positions are the same ones the item click listener reads back from
	 * newList.
	 */
	private GridAdapter connectorsAdapter;
	private GridView gridViewConnectors;
	/**
	 * imageURL, titleURL and contentTitle only go into a ShareAttachment when no message is being
	 * forwarded.
	 */
	private String imageURL;
	private String titleURL;
	
	/**
	 * Teacher/parent tab header, shown in place of the plain title for users who are both.
	 */
	private RelativeLayout identityTitle;
	private TextView titleTextView;
	private TextView  teacherIdentityTextView;
	private TextView  parentIdentityTextView;
	
	/**
	 * Every row from the last successful load, in server order; a non-empty search query filters
	 * this list.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * Rows on screen; getCount, getView and the click listener all index it, so each rebuild must
	 * be followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> newList;
	/**
	 * Copy of list taken on load; a cleared query and header clicks rebuild newList from it.
	 */
	private List<HashMap<String, String>> searchList;
	/**
	 * In person mode this is the expanded group's name; collapsing sets it to the string "null",
	 * and getView compares it to choose the arrow.
	 */
	private String current = "";//标识用户点击的item的name
	private String title;
	/**
	 * When non-null the screen forwards this message; when null it builds a share card from the
	 * URL extras.
	 */
	private IMMessage imMessage;
	private String contentTitle;

	private EditText mClearEditText;
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_member);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	//默认隐藏软键盘

		initView();
		
		initBack();
	}
	
	@Override
	protected void initView() {
		// title is read here and also decides person or group mode through isSendPerson.
		imageURL = this.getIntent().getStringExtra("imageurl");
		contentTitle = this.getIntent().getStringExtra("content_title");
		titleURL = this.getIntent().getStringExtra("titleurl");
		title = this.getIntent().getStringExtra("title");
		imMessage = (IMMessage)this.getIntent().getExtras().getSerializable("immessage");
		
		titleTextView = (TextView) findViewById(R.id.title);
		identityTitle = (RelativeLayout) findViewById(R.id.identity_title);
		teacherIdentityTextView = (TextView) findViewById(R.id.teacher_identity);
		parentIdentityTextView = (TextView) findViewById(R.id.parent_identity);
		// The user id is upper-cased before it is posted with the connectors request.
		String id = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		String type = GlobalDatasYxt.getUser(this).getFlag();
		// Users flagged Teacher who are also parents get the tab header, but both branches load
		// with the user's own flag, so the first list is the teacher view.
		if (GlobalDatasYxt.getUser(getContext()).getFlag().equals("Teacher")
				&& GlobalDatasYxt.getUser(getContext()).isIsparent()) {
			titleTextView.setVisibility(View.GONE);
			identityTitle.setVisibility(View.VISIBLE);
			getOnlineConnectors(id, type);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			identityTitle.setVisibility(View.GONE);
			titleTextView.setText(title);
			getOnlineConnectors(id, type);
		}
		list = new ArrayList<HashMap<String,String>>();
		searchList = new ArrayList<HashMap<String,String>>();
		newList = new ArrayList<HashMap<String,String>>();
		connectorsAdapter = new GridAdapter();
		gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
		gridViewConnectors.setAdapter(connectorsAdapter);
		gridViewConnectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Person mode rows are either group headers (flag "title") or contacts (flag
				// "member").
				if(isSendPerson()){
					// For contacts, pid holds the mobile number from the server and is used as the
					// P2P account.
					final String userJid = newList.get(position).get("pid");
					String userId = newList.get(position).get("userid");
					String flag = newList.get(position).get("flag");
					String groupname = newList.get(position).get("groupname");
					String type = newList.get(position).get("type");
					String name = newList.get(position).get("name");
					
					if ("member".equals(flag)) {
						// Students are not messaged directly: this opens the parent list with the
						// same share or forward payload, the student's name as title and its
						// userid, and this screen stays open.
						if (type.equals("Student")) {
							Intent intent = new Intent();
							intent.setClass(getContext(),
									YXTShareParentListActivity.class);

							if (imMessage == null) {
								intent.putExtra("imageurl", imageURL);
								intent.putExtra("content_title", contentTitle);
								intent.putExtra("titleurl", titleURL);
							} else {
								intent.putExtra("immessage", imMessage);
							}
							
							intent.putExtra("title", name);
							intent.putExtra("userid", userId);

							getContext().startActivity(intent);

						} else {
							// The share path wraps the URLs and title in a ShareAttachment custom
							// message; the forward path copies imMessage to the new session.
							if (imMessage == null) {
								IMMessage message;
								ShareAttachment attachment = new ShareAttachment(titleURL, imageURL,contentTitle,"");
								message = MessageBuilder.createCustomMessage(userJid, SessionTypeEnum.P2P, "分享", attachment);
								NIMClient.getService(MsgService.class).sendMessage(message, false);
								ToastManager.showToast(getContext(), "分享成功");
							} else {
								IMMessage message = MessageBuilder.createForwardMessage(imMessage, userJid, SessionTypeEnum.P2P);
								// createForwardMessage returns null for types it cannot forward;
								// returning here keeps the screen open so another choice can be
								// made.
								if (message == null) {
									ToastManager.showToast(getContext(), "该类型不支持转发");
									return;
								}
								NIMClient.getService(MsgService.class).sendMessage(message, false);
								ToastManager.showToast(getContext(), "转发成功");
								//用于刷新聊天页面
								Intent intent = new Intent("refreshMessageList.action");
								intent.putExtra("account", userJid);
								intent.putExtra("message", message);
								getContext().sendBroadcast(intent);
							}
							finish();
						}
					} else if ("title".equals(flag)) {
						// Header clicks toggle expansion. With searchList [A-header, a1, a2,
						// B-header, b1] and A expanded, clicking B gives [A-header, B-header, b1];
						// clicking B again sets current to "null" and leaves only [A-header,
						// B-header].
						if (current.equals(groupname)) {
							current = "null";
							newList.clear();
							for (int i = 0; i < searchList.size(); i++) {
								String f = searchList.get(i).get("flag");
								if ("title".equals(f)) {
									newList.add(searchList.get(i));
								}
							}
							connectorsAdapter.notifyDataSetChanged();
						} else {
							current = groupname;
							newList.clear();
							for (int i = 0; i < searchList.size(); i++) {
								String f = searchList.get(i).get("flag");
								String vTag = searchList.get(i)
										.get("groupname");

								if (groupname.equals(vTag)) {
									newList.add(searchList.get(i));
								} else if ("title".equals(f)) {
									newList.add(searchList.get(i));
								}
							}
							connectorsAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// Group mode: classJid is the group's team id and becomes the Team session
					// target.
					final String roomId = newList.get(position).get("classJid");
					if (imMessage == null) {
						IMMessage message;
						ShareAttachment attachment = new ShareAttachment(
								titleURL, imageURL, contentTitle, "");
						message = MessageBuilder.createCustomMessage(roomId,
								SessionTypeEnum.Team, "分享", attachment);
						NIMClient.getService(MsgService.class).sendMessage(
								message, false);
						ToastManager.showToast(getContext(), "分享成功");
					} else {
						IMMessage message = MessageBuilder.createForwardMessage(
								imMessage, roomId, SessionTypeEnum.Team);
						if (message == null) {
							ToastManager.showToast(getContext(), "该类型不支持转发");
							return;
						}
						NIMClient.getService(MsgService.class).sendMessage(message, false);
						ToastManager.showToast(getContext(), "转发成功");
						//用于刷新聊天页面
						Intent intent = new Intent("refreshMessageList.action");
						intent.putExtra("account", roomId);
						intent.putExtra("message", message);
						getContext().sendBroadcast(intent);
					}
					finish();

				}
			}
		});
	}
	
	/**
	 * 搜索框搜索
	 */
	private void initSearch() {
		mClearEditText = (EditText) findViewById(R.id.filter_edit);
		// Every edit rebuilds newList from scratch, so the shown rows always reflect the whole
		// current query.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newList.clear();
				// The text is read from the box itself rather than from s.
				String search = mClearEditText.getText().toString();
				// Clearing the box restores the first group as expanded, or in group mode every group
				// with a team id. A non-empty query filters
				// the flat list, so results lose the grouping.
				if ("".equals(search)) {
					if(!isSendPerson()){
						for (int i = 0; i < searchList.size(); i++) {
							if(!"".equals(searchList.get(i).get("classJid"))){
								newList.add(searchList.get(i));
							}
						}
					} else if(searchList.size() > 0){
						String groupname = searchList.get(0).get("groupname");
						current = groupname;
						for (int i = 0; i < searchList.size(); i++) {
							String fg = searchList.get(i).get("flag");
							String vTag = searchList.get(i).get("groupname");

							if (groupname.equals(vTag)) {
								newList.add(searchList.get(i));
							} else if ("title".equals(fg)) {
								newList.add(searchList.get(i));
							}
						}
					}
				} else {
					// A non-empty query is a case-sensitive contains match on name in person mode
					// or on groupname in group mode, and group rows with an empty team id are
					// skipped.
					for (int i = 0; i < list.size(); i++) {
						String name = "";
						if(isSendPerson()){
							name = list.get(i).get("name");
						} else {
							name = list.get(i).get("groupname");
						}
						if (name.contains(search) && (isSendPerson() || !"".equals(list.get(i).get("classJid")))) {
							newList.add(list.get(i));
						}
					}
				}
				connectorsAdapter.notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * "选择好友" gives person mode; "选择群" and any other title give group mode.
	 */
	private boolean isSendPerson(){
		if(title.equals("选择群")){
			return false;
		} else if(title.equals("选择好友")){
			return true;
		}
		return false;
	}
	
	/**
	 * Marks the teacher tab as selected and reloads with the user's own flag.
	 */
	public void teacherIdentity(View view) {
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape);
		parentIdentityTextView.setBackgroundResource(R.drawable.shape_r);
		teacherIdentityTextView.setTextColor(0xFF3E9EEF);
		parentIdentityTextView.setTextColor(Color.WHITE);
		String id = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		String type = GlobalDatasYxt.getUser(this).getFlag();
		getOnlineConnectors(id, type);
	}

	/**
	 * Marks the parent tab as selected and reloads with the same id but type "Parent".
	 */
	public void parentIdentity(View view) {
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape_left_f);
		parentIdentityTextView.setBackgroundResource(R.drawable.shape_right_t);
		teacherIdentityTextView.setTextColor(Color.WHITE);
		parentIdentityTextView.setTextColor(0xFF3E9EEF);
		String id = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		String type = "Parent";
		getOnlineConnectors(id, type);
	}
	
	/**
	 * 获取老师的下属成员及成员信息
	 */
	private void getOnlineConnectors(String id,String type) {
		// Posts id and type to the connectors endpoint; onSuccess replaces every row, while
		// onError leaves the previous rows as they were.
		CloudClientYXT.doHttpRequest(getContext(),
				ConstantYXT.GET_CONNECTORS, NetImplYxt.getInstance()
				.getPostStrWithConnectors(id, type),
				null,new JSONResultHandler() {

			@Override
			public void onSuccess(String response) {
				// All three lists are cleared first, so a reload after a tab switch replaces rows
				// instead of appending to them.
				searchList.clear();
				newList.clear();
				list.clear();
				String c_name = "";
				String c_classJid = "";

				List<YXTGroupInfo> data = JSON.parseArray(response, YXTGroupInfo.class);
			
				if (!ToolUtil.isListEmpty(data)) {
					// Person mode emits one header row with "0" placeholders per group, then one
					// member row per contactor; group mode emits one row per group with its name
					// and team id. Groups A (2 members) and B (1 member) give 5 rows in person
					// mode and 2 in group mode.
					for (int i = 0; i < data.size(); i++) {
						if(isSendPerson()){
							c_name = data.get(i).getGroupName();
							List<YXTConnectorInfo> connectors = data.get(i).getContactor();
							HashMap<String, String> m = new HashMap<String, String>();
							m.put("groupname", c_name);
							m.put("userid", "0");
							m.put("name", "0");
							m.put("pid", "0");
							m.put("headlogo", "0");
							m.put("flag", "title");
							m.put("type", "0");
							list.add(m);

							for (int j = 0; j < connectors.size(); j++) {
								HashMap<String, String> m_c = new HashMap<String, String>();
								m_c.put("groupname", c_name);
								m_c.put("userid", connectors.get(j).getUserId());
								m_c.put("name", connectors.get(j).getName());
								m_c.put("pid", connectors.get(j).getMobile());
								m_c.put("headlogo",connectors.get(j).getHeadLogo());
								m_c.put("flag", "member");
								m_c.put("type", connectors.get(j).getType());
								list.add(m_c);
							}
						} else {
							c_name = data.get(i).getGroupName();
							c_classJid = data.get(i).getGroupTid();
							HashMap<String, String> m = new HashMap<String, String>();
							m.put("groupname", c_name);
							m.put("classJid", c_classJid);
							list.add(m);
							
						}
					}
					
					searchList.addAll(list);
					// Default view expands the first group and shows the other headers collapsed;
					// get(0) cannot fail here because non-empty data adds at least one row in
					// either mode.
					if(isSendPerson()){
						String groupname = searchList.get(0).get("groupname");
						current = groupname;
						for (int i = 0; i < searchList.size(); i++) {
							String fg = searchList.get(i).get("flag");
							String vTag = searchList.get(i).get("groupname");

							if (groupname.equals(vTag)) {
								newList.add(searchList.get(i));
							} else if ("title".equals(fg)) {
								newList.add(searchList.get(i));
							}
						}
					} else {
						// Groups whose team id is empty are left out of the default group view.
						for (int i = 0; i < searchList.size(); i++) {
							if(!searchList.get(i).get("classJid").equals("")){
								newList.add(searchList.get(i));
							}
						}
					}
					// The search watcher is attached from here, so an empty response does not
					// attach one in this call.
					initSearch();
				}
				// With empty data all three lists stay cleared and the grid empties.
				connectorsAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String errorMessage) {
			}
		});
	}
	
	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Passing "all" mutes NIM's built-in message alerts while this screen is visible.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting to MSG_CHATTING_ACCOUNT_NONE on pause brings back the normal alerts.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
	
	final class GridAdapter extends BaseAdapter {
		public GridAdapter() {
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
			// Rows have no stable ids, so the position doubles as the id.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled views can move between header and contact rows, so each branch below sets
			// visibility, boldness, text size and arrow explicitly.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_connectors, null);
			}
			LinearLayout parent_ = (LinearLayout) convertView.findViewById(R.id.parent);
			CircleImageView img = (CircleImageView) convertView.findViewById(R.id.item_img);
			ImageView img_in = (ImageView) convertView.findViewById(R.id.img_in);
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			LinearLayout group = (LinearLayout) convertView.findViewById(R.id.group);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			
			if (isSendPerson()) {
				String groupname = newList.get(position).get("groupname");
				String connectorname = newList.get(position).get("name");
				String headlogo = newList.get(position).get("headlogo");
				String flag = newList.get(position).get("flag");

				if ("title".equals(flag)) {
					parent_.setBackgroundColor(Color.parseColor("#F9F9F8"));
					img.setVisibility(View.GONE);
					img_in.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					name.setText(groupname);
					name.getPaint().setFakeBoldText(true);
					name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					arrow.setVisibility(View.VISIBLE);
					// The expanded group shows a down arrow; collapsed groups show a left arrow.
					if (current.equals(groupname)) {
						arrow.setBackgroundResource(R.drawable.down_arrow);
					} else {
						arrow.setBackgroundResource(R.drawable.left_arrow);
					}

				} else {
					parent_.setBackgroundColor(Color.parseColor("#ffffffff"));
					img.setVisibility(View.VISIBLE);
					img_in.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
					// The avatar loads from REMOTE_HEADLOGO_URL plus headlogo, and the student
					// icon is used when headlogo is empty.
					if (!StringUtil.isEmpty(headlogo)) {
						BitmapImpl.getInstance().displayYxt(img,ConstantYXT.REMOTE_HEADLOGO_URL + headlogo,R.drawable.chat_student_ico);
					} else {
						img.setImageResource(R.drawable.chat_student_ico);
					}
					name.setText(connectorname);
					name.getPaint().setFakeBoldText(false);
					name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					arrow.setVisibility(View.GONE);
				}
			} else {
				// Group mode rows show only the group name, styled like a header but without an
				// arrow.
				String groupname = newList.get(position).get("groupname");
				img.setVisibility(View.GONE);
				img_in.setVisibility(View.GONE);
				group.setVisibility(View.GONE);
				name.setText(groupname);
				name.getPaint().setFakeBoldText(true);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				arrow.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
