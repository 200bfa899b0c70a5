/*
 * Shows the signed-in user's contacts as a grid grouped into collapsible sections, loaded from the
 * server through getOnlineConnectors. Each response is flattened into one "title" map per group
 * followed by one "member" map per contact. list holds every row, searchList holds the same rows
 * after a load, and newList holds only the rows GridAdapter currently draws: every title plus the
 * members of the expanded group, or the name matches while searching. Tapping a title expands or
 * collapses its group, tapping a member opens YXTLinkmanInfoActivity, and users flagged Teacher
 * who are also parents get a toggle that reloads the grid for either role.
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
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTConnectorInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTGroupInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.nim.main.activity.TeamListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.SessionHelper;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nim.uikit.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.session.module.input.InputPanel;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTLinkmanListActivity extends BaseActivityYxt{

	/**
	 * newList holds the same map objects as searchList and list, so a row is never copied, only
	 * referenced from several lists.
	 */
	private List<HashMap<String, String>> list; // 存储全部
	private List<HashMap<String, String>> searchList; //搜索用
	private List<HashMap<String, String>> newList; //存储当前要展示的列表
	private GridView gridViewConnectors;
	private GridAdapter gridAdapter;
	/**
	 * Groupname of the expanded section; the title click handler sets it to the string "null" when
	 * every section is collapsed, and getView compares it to pick each title's arrow.
	 */
	private String current = "";
	private TextView title;
	private EditText mClearEditText;
	private  TextView teacherIdentityTextView;
	private  TextView parentIdentityTextView;
	private RelativeLayout identityTitle;
	/**
	 * Sent as the "flag" extra when a member is opened; it is "teacher" or "parent" from the
	 * toggle, or otherwise the user's own flag.
	 */
	private String identity = "teacher";
	/**
	 * Incremented for each getOnlineConnectors call so a response can tell whether a newer request
	 * has been made since it was sent.
	 */
	private int requestSeq = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkman);
		ViewUtils.inject(this);
		// Keeps the soft keyboard hidden on entry even though the screen contains the search
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		initBack();
	}
	@Override
	protected void initView() {
		TextView groupText = (TextView) findViewById(R.id.group_text);
		groupText.setVisibility(TextView.VISIBLE);
		groupText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamListActivity.start(getContext(),131074);
			}
		});
		title = (TextView) findViewById(R.id.title);
		identityTitle = (RelativeLayout) findViewById(R.id.identity_title);
		teacherIdentityTextView = (TextView) findViewById(R.id.teacher_identity);
		parentIdentityTextView = (TextView) findViewById(R.id.parent_identity);
		list = new ArrayList<HashMap<String, String>>();
		searchList = new ArrayList<HashMap<String, String>>();
		newList = new ArrayList<HashMap<String, String>>();
		String id = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		String type = GlobalDatasYxt.getUser(this).getFlag();
		
		// Only a user whose flag is "Teacher" and who is also a parent sees the two-role toggle;
		// both branches load with the user's own flag, so that user starts as "teacher".
		if(GlobalDatasYxt.getUser(getContext()).getFlag().equals("Teacher")&&GlobalDatasYxt.getUser(getContext()).isIsparent()){
			title.setVisibility(View.GONE);
			identityTitle.setVisibility(View.VISIBLE);
			getOnlineConnectors(id, type);
		}else{
			title.setVisibility(View.VISIBLE);
			identityTitle.setVisibility(View.GONE);
			title.setText("联系人");
			identity = GlobalDatasYxt.getUser(getContext()).getFlag();
			getOnlineConnectors(id, type);
		}
		// The adapter reads newList directly, so later changes to newList only need
		// notifyDataSetChanged.
		gridAdapter   = new GridAdapter();
		gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
		gridViewConnectors.setAdapter(gridAdapter);
		gridViewConnectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				// position indexes newList, the rows on screen, so the map read here matches the
				// tapped cell after collapsing or filtering.
				String ReceiveId = 	newList.get(position).get("pid");
				String ReceiveUserId = 	newList.get(position).get("userid");
				String ReceiveName = newList.get(position).get("name");
				String flag = newList.get(position).get("flag");
				String groupname = newList.get(position).get("groupname");
				if("member".equals(flag)) {
					System.out.println("当前flag："+flag);
					Intent intent = new Intent();
					intent.setClass(getContext(), YXTLinkmanInfoActivity.class);
					// "pid" holds the contact's mobile number (see getOnlineConnectors), so it
					// travels as "userId", while "userid" travels as "userInfoId".
					intent.putExtra("userId", ReceiveId);
					intent.putExtra("userInfoId", ReceiveUserId);
					intent.putExtra("userName", ReceiveName);
					intent.putExtra("USERID", GlobalDatasYxt.getUser(YXTLinkmanListActivity.this.getContext()).getMobile());
					intent.putExtra("flag", identity);
					startActivity(intent);
					YXTLinkmanListActivity.this.overridePendingTransition(
							R.anim.activity_slide_in_from_right,
							R.anim.activity_slide_out_from_left);
				}else if("title".equals(flag)){
					System.out.println("当前flag："+flag);
					// Example: searchList is [A title, a1, a2, B title, b1] with A expanded.
					// Tapping A again leaves [A title, B title]; tapping B instead gives [A title,
					// B title, b1].
					if(current.equals(groupname)){
						// A literal "null" string, not null, so current.equals calls elsewhere
						// keep working.
						current = "null";
						newList.clear();
						for (int i = 0; i < searchList.size(); i++) {
							String f = searchList.get(i).get("flag");
							if("title".equals(f)){
								newList.add(searchList.get(i));
							}
						}
						gridAdapter.notifyDataSetChanged();
					}else{
						current = groupname;
						newList.clear();
						for (int i = 0; i < searchList.size(); i++) {
							String f = searchList.get(i).get("flag");
							String vTag = searchList.get(i).get("groupname");
							// A row is kept if it belongs to the tapped group or is any group's
							// title, so section headers stay in their original order.
							if(groupname.equals(vTag)){
								newList.add(searchList.get(i));
							}else if("title".equals(f)){
								newList.add(searchList.get(i));
							}
						}
						gridAdapter.notifyDataSetChanged();
					}
				}
				
			}  
		});  
	}
	
	/**
	 * 搜索框输入响应
	 */
	private void initSearch() {
		// Called from the load callback, so the field is found and the listener attached only
		// after data has arrived.
		mClearEditText = (EditText) findViewById(R.id.filter_edit);
		/** 搜索框监听 */
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// newList is rebuilt from scratch on each change of the text.
				newList.clear();
				String search = mClearEditText.getText().toString();
				// Clearing the search returns to the post-load layout: the first group expanded
				// and every other group shown only by its title.
				if("".equals(search)){
					if(searchList.size() > 0){
						String groupname = searchList.get(0).get("groupname");
						current = groupname;
						for (int i = 0; i < searchList.size(); i++) {
							String fg = searchList.get(i).get("flag");
							String vTag = searchList.get(i).get("groupname");
							if(groupname.equals(vTag)){
								newList.add(searchList.get(i));
							}else if("title".equals(fg)){
								newList.add(searchList.get(i));
							}
						}
					}
				}else{
					// Non-empty text is matched with String.contains over list, case-sensitive,
					// and results appear flat without group titles. Title rows carry the name "0",
					// so only the text "0" matches them.
					for (int i = 0; i < list.size(); i++) {
						String name = list.get(i).get("name");
						if(name.contains(search)){
							newList.add(list.get(i));
						}
					}
				}
				gridAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Draws each newList row in one of two styles, a bold section header or a contact cell with an
	 * avatar.
	 */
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
			return position;
		}

		@SuppressLint("NewApi")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so both branches below must set every child's visibility and
			// text style or a reused cell keeps the previous row's look.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_connectors, null);
			}
			LinearLayout parentView = (LinearLayout) convertView.findViewById(R.id.parent);
			CircleImageView img = (CircleImageView) convertView.findViewById(R.id.item_img);
			ImageView img_in = (ImageView) convertView.findViewById(R.id.img_in);
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			LinearLayout group = (LinearLayout) convertView.findViewById(R.id.group);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);

			String groupname = newList.get(position).get("groupname");
			String connectorname = newList.get(position).get("name");
			String pid = newList.get(position).get("pid");
			String headlogo = newList.get(position).get("headlogo");
			String flag = newList.get(position).get("flag");
			String isShow = newList.get(position).get("isShow");
			final String classJid = newList.get(position).get("classJid");
			//判断是否为title，若是则显示title，否则显示联系人
			if ("title".equals(flag)) {
				parentView.setBackgroundColor(Color.parseColor("#F9F9F8"));
				img.setVisibility(View.GONE);
				img_in.setVisibility(View.GONE);
				// The group button appears only on titles whose group id is non-empty; its click
				// stores the current context, user id and group id in static fields of the chat UI
				// classes before starting the team session.
				if(classJid != null && !classJid.equals("")){
				    group.setVisibility(View.VISIBLE);
				    group.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			                TeamMessageActivity.mContext = getContext();
			                TeamMessageActivity.userId = GlobalDatasYxt.getUser(getContext()).getUserid();
			                TeamMessageActivity.sessionId = classJid;
							RecentContactsFragment.isListItem = false;
							InputPanel.myId = GlobalDatasYxt.getUser(getContext()).getUserid();
							InputPanel.sessionId = classJid;
							InputPanel.mContext = getContext();
							MsgViewHolderText.sessionId = classJid;
							SessionHelper.startTeamSession(getContext(), classJid);
						}
					});   
				}else{
				    group.setVisibility(View.GONE);
				}
				name.setText(groupname);
				name.getPaint().setFakeBoldText(true);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				arrow.setVisibility(View.VISIBLE);
				// A down arrow marks the expanded group and a left arrow each collapsed one.
				if(current.equals(groupname)){
					arrow.setBackgroundResource(R.drawable.down_arrow);
				}else{
					arrow.setBackgroundResource(R.drawable.left_arrow);
				}
			}else{
				parentView.setBackgroundColor(Color.parseColor("#ffffffff"));
				img.setVisibility(View.VISIBLE);
				img_in.setVisibility(View.VISIBLE);
				group.setVisibility(View.GONE);
				if (!StringUtil.isEmpty(headlogo)) {
					String imgURL = "";
					// Without an STS token yet, a YXTOSS is constructed and the OSS URL used. With
					// a token, isOss 0 selects the fixed head-logo URL plus the file name, 1
					// selects the OSS URL, and any other value leaves imgURL empty.
					if (YXTOSS.stsToken == null) {
						new YXTOSS(getContext());
						imgURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + headlogo);
					} else {
						if (YXTOSS.stsToken.getIsOss() == 0) {
							imgURL = ConstantYXT.REMOTE_HEADLOGO_URL + headlogo;
						} else if (YXTOSS.stsToken.getIsOss() == 1) {
							imgURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + headlogo);
						}
					}
					BitmapImpl.getInstance().displayYxt(img, imgURL, R.drawable.chat_student_ico);
				} else {
					// Contacts with no head logo get the default student icon, which is also the
					// placeholder while a remote image loads.
					img.setImageResource(R.drawable.chat_student_ico);
				}
				name.setText(connectorname);
			    name.getPaint().setFakeBoldText(false);
			    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			    arrow.setVisibility(View.GONE);
			}
			// Runs after both branches, so for a student user this hides the group button even on
			// titles that set it visible above.
			if (GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_STUDENT)) {
				group.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * 教师|家长身份切换
	 */
	
	public void teacherIdentity(View view){
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape);
	    parentIdentityTextView.setBackgroundResource(R.drawable.shape_r);
	    teacherIdentityTextView.setTextColor(0xff3e9eef);
	    parentIdentityTextView.setTextColor(0xffffffff);
	    identity = "teacher";
	    String id = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		String type = GlobalDatasYxt.getUser(this).getFlag();
		getOnlineConnectors(id, type);
	}
	
	public void parentIdentity(View view){
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape_left_f);
	    parentIdentityTextView.setBackgroundResource(R.drawable.shape_right_t);
	    teacherIdentityTextView.setTextColor(0xffffffff);
	    parentIdentityTextView.setTextColor(0xff3e9eef);
	    identity = "parent";
	    String id = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		// The role sent is fixed to "Parent", unlike the teacher toggle, which sends the user's
		// stored flag.
		String type = "Parent";
		getOnlineConnectors(id, type);
	}
	
	
	/**
	 * 获得在线联系人列表
	 */
	private void getOnlineConnectors(String id, String type) {

		// The lists are emptied before the request, so rows from the previous role cannot mix with
		// the new ones.
		list.clear();
		searchList.clear();
		newList.clear();
		// Each call takes a new number, captured here for its own callback to compare against
		// requestSeq.
		final int seq = ++requestSeq;
		CloudClientYXT
				.doHttpRequest(
						this,
						ConstantYXT.GET_CONNECTORS,
						NetImplYxt.getInstance().getPostStrWithConnectors(id,type),
						null, new JSONResultHandler() {
							@Override
							public void onSuccess(String response) {
								// If the toggle was pressed again before this response arrived,
								// requestSeq has moved on and this older result is dropped.
								if (seq != requestSeq) {
									return;
								}
								List<YXTGroupInfo> data = JSON.parseArray(
										response, YXTGroupInfo.class);
								// A null or empty result leaves all three lists empty and skips
								// initSearch.
								if (!ToolUtil.isListEmpty(data)) {
									for (int i = 0; i < data.size(); i++) {
										String c_name = data.get(i).getGroupName();
										List<YXTConnectorInfo> connectors = data.get(i).getContactor();
										String c_classJid = data.get(i).getGroupTid();
											// Title rows fill the member-only keys with "0" and
											// keep the group id in "classJid" for the group chat
											// button.
											HashMap<String, String> m = new HashMap<String, String>();
											m.put("groupname", c_name);
											m.put("userid", "0");
											m.put("name", "0");
											m.put("pid", "0");
											m.put("headlogo", "0");
											m.put("flag", "title");
											m.put("isShow", "1");
											m.put("classJid", c_classJid);
										list.add(m);
										for (int j = 0; j < connectors.size(); j++) {
											//存储联系人组信息到map
											HashMap<String, String> m_c = new HashMap<String, String>();
											m_c.put("groupname", c_name);
											m_c.put("userid", connectors.get(j).getUserId());
											m_c.put("name", connectors.get(j).getName());
											// The mobile number is stored under "pid", and it is
											// what the member click sends onward.
											m_c.put("pid", connectors.get(j).getMobile());
											m_c.put("headlogo", connectors.get(j).getHeadLogo());
											m_c.put("flag", "member");
											m_c.put("isShow", "1");
											m_c.put("classJid", "");
											list.add(m_c);
										}
									}
									searchList.addAll(list);
									// Index 0 is always a title here because every group adds its
									// title before its members and data is non-empty.
									String groupname = searchList.get(0).get("groupname");
									current = groupname;
									// Same filter as the title click: the first group's rows plus
									// every other group's title.
									for (int i = 0; i < searchList.size(); i++) {
										String fg = searchList.get(i).get("flag");
										String vTag = searchList.get(i).get("groupname");
										if(groupname.equals(vTag)){
											newList.add(searchList.get(i));
										}else if("title".equals(fg)){
											newList.add(searchList.get(i));
										}
									}
									gridAdapter.notifyDataSetChanged();
									// Because this runs on each successful load, each reload adds
									// one more text listener to the same field.
									initSearch();
								}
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
        // Sets the chatting account to "all" while the screen is in the foreground; onPause resets
        // it to MSG_CHATTING_ACCOUNT_NONE, so the setting lasts only while this screen is showing.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	protected void onPause() {
		super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
	/**
	 * Holds four strings that are set only through the constructor.
	 */
	public class Msg{
		String userId;
		String userName;
		String msg;
		String time;
		
		public Msg(String userId,String userName,String msg,String time) {
			this.userId = userId;
			this.userName = userName;
			this.msg = msg;
			this.time = time;
		}
	}

}
