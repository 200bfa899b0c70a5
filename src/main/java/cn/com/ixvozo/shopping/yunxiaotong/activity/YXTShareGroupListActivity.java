/*
 * Lists the chat groups the current user can share into, and sends either a new share card or a
 * forwarded message to the group that is tapped. onCreate calls initView, which reads the payload
 * from the intent, starts getOnlineConnectors and wires the grid click. The request callback
 * refills three lists: list holds every group, searchList holds a copy, and newList holds the
 * entries with a non-empty tid, which is what GridAdapter shows. initSearch attaches the text
 * filter only after a non-empty result. A user flagged "Teacher" who is also a parent gets an
 * identity switch whose two handlers fetch the groups again under the user's own flag or under
 * "Parent".
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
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

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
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

public class YXTShareGroupListActivity extends BaseActivityYxt {
	private GridView gridViewConnectors;
    private GridAdapter connectorsAdapter;

	private EditText mClearEditText;

	private List<HashMap<String, String>> list;
	private List<HashMap<String, String>> searchList;
	private List<HashMap<String, String>> newList;

	private TextView titleTextView, teacherIdentityTextView, parentIdentityTextView;

	private RelativeLayout identityTitle;

	private String imageURL, contentTitle, titleURL, title;
	private IMMessage imMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_share_member);
		ViewUtils.inject(this);
		initView();
		initBack();
	}

	@Override
	protected void initView() {
		imageURL = getIntent().getStringExtra("imageurl");
		contentTitle = getIntent().getStringExtra("content_title");
		titleURL = getIntent().getStringExtra("titleurl");
		title = getIntent().getStringExtra("title");
		// immessage picks the mode. Null means a new share card is built from imageurl,
		// content_title and titleurl. Non-null means that message is forwarded. The title extra is
		// used only as the visible heading.
		imMessage = (IMMessage) getIntent().getExtras().getSerializable("immessage");

		titleTextView = (TextView) findViewById(R.id.title);
		identityTitle = (RelativeLayout) findViewById(R.id.identity_title);
		teacherIdentityTextView = (TextView) findViewById(R.id.teacher_identity);
		parentIdentityTextView = (TextView) findViewById(R.id.parent_identity);

		// The id is upper-cased before it is posted. The type is the user's stored flag, so the
		// first list loaded always matches the user's own role.
		String id = GlobalDatasYxt.getUser(YXTShareGroupListActivity.this).getUserid().toUpperCase();
		String type = GlobalDatasYxt.getUser(YXTShareGroupListActivity.this).getFlag();
		// 如果老师是家长
		if (GlobalDatasYxt.getUser(getContext()).getFlag().equals("Teacher")
				&& GlobalDatasYxt.getUser(getContext()).isIsparent()) {
			// Dual-role users see the identity switch in place of the plain title. Both branches
			// fetch with the same id and type.
			titleTextView.setVisibility(View.GONE);
			identityTitle.setVisibility(View.VISIBLE);
			getOnlineConnectors(id, type);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			identityTitle.setVisibility(View.GONE);
			titleTextView.setText(title);
			getOnlineConnectors(id, type);
		}

		// These lists are created after the request is started. The success callback clears and
		// fills all three, so they must exist before it runs.
		list = new ArrayList<HashMap<String, String>>();
		searchList = new ArrayList<HashMap<String, String>>();
		newList = new ArrayList<HashMap<String, String>>();

        connectorsAdapter = new GridAdapter();
        
        gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
        gridViewConnectors.setAdapter(connectorsAdapter);
		gridViewConnectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position indexes newList, the filtered list the adapter shows, not list. Its
				// "classJid" value is the group tid used as the Team session id.
				String roomId = newList.get(position).get("classJid");

				if (imMessage == null) {
					// The last ShareAttachment argument is passed as an empty string. The card is
					// sent as a custom Team message with "分享" as its text.
					ShareAttachment s = new ShareAttachment(titleURL, imageURL, contentTitle, "");
					IMMessage message = MessageBuilder.createCustomMessage(roomId, SessionTypeEnum.Team, "分享", s);
					NIMClient.getService(MsgService.class).sendMessage(message, false);
					ToastManager.showToast(getContext(), "分享成功");
				} else {

					IMMessage message = MessageBuilder.createForwardMessage(imMessage, roomId, SessionTypeEnum.Team);
					// createForwardMessage yields null for message types it cannot forward. The
					// early return skips finish(), so the user stays on the list.
					if (message == null) {
						ToastManager.showToast(getContext(), "该类型不支持转发");
						return;
					}

					NIMClient.getService(MsgService.class).sendMessage(message, false);
					ToastManager.showToast(getContext(), "转发成功");
					// Tells listeners that a message was sent to roomId by broadcasting the
					// account and the sent message under "refreshMessageList.action".
					Intent intent = new Intent("refreshMessageList.action");
					intent.putExtra("account", roomId);
					intent.putExtra("message", message);
					getContext().sendBroadcast(intent);
				}
				// Reached after either kind of send, so one tap shares or forwards to exactly one
				// group and then closes the screen.
				finish();
			}
		});

	}

	/**
	 * Binds the filter box to newList. It is called from the success callback, after list and
	 * searchList have been filled.
	 */
	private void initSearch() {
		mClearEditText = (EditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// newList is rebuilt from scratch on every keystroke. Groups with an empty tid are
				// always left out. Empty text restores the rest of searchList. Otherwise the result
				// is a case-sensitive substring match on groupname over list, so "2" matches both
				// "Class 2" and "Class 12".
				newList.clear();
				String str = mClearEditText.getText().toString();
				if ("".equals(str)) {
					if (searchList.size() > 0) {
						for (int i = 0; i < searchList.size(); i++) {
							if (!"".equals(searchList.get(i).get("classJid"))) {
								newList.add(searchList.get(i));
							}

						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						String name = list.get(i).get("groupname");
						if (name.contains(str) && !"".equals(list.get(i).get("classJid"))) {
							newList.add(list.get(i));
						}
					}
				}
				connectorsAdapter.notifyDataSetChanged();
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
	 * Takes a View so it can act as a click handler. It restyles the two identity tabs, giving the
	 * teacher tab the shape background and blue text, then reloads the groups with the user's
	 * stored flag.
	 */
	public void teacherIdentity(View v) {
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape);
		parentIdentityTextView.setBackgroundResource(R.drawable.shape_r);
		teacherIdentityTextView.setTextColor(0xff3e9eef);
		parentIdentityTextView.setTextColor(0xffffffff);

		String id = GlobalDatasYxt.getUser(YXTShareGroupListActivity.this).getUserid().toUpperCase();
		String type = GlobalDatasYxt.getUser(YXTShareGroupListActivity.this).getFlag();

		getOnlineConnectors(id, type);
	}

	/**
	 * Mirror of teacherIdentity. It swaps the tab styling and always fetches with the fixed type
	 * "Parent" for the same upper-cased user id.
	 */
	public void parentIdentity(View v) {
		teacherIdentityTextView.setBackgroundResource(R.drawable.shape_left_f);
		parentIdentityTextView.setBackgroundResource(R.drawable.shape_right_t);
		teacherIdentityTextView.setTextColor(0xffffffff);
		parentIdentityTextView.setTextColor(0xff3e9eef);

		String id = GlobalDatasYxt.getUser(YXTShareGroupListActivity.this).getUserid().toUpperCase();
		String type = "Parent";

		getOnlineConnectors(id, type);
	}

	/**
	 * 获取群组
	 */
	private void getOnlineConnectors(String id, String type) {

		// Posts id and type to GET_CONNECTORS. The reply is parsed as a JSON array of
		// YXTGroupInfo.
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_CONNECTORS,
				NetImplYxt.getInstance().getPostStrWithConnectors(id, type), null, new JSONResultHandler() {
					@Override
					public void onSuccess(String jsonString) {

						// All three lists are cleared first, so switching identity replaces the
						// grid instead of appending to it. For example, a reply with two groups,
						// one having an empty tid, leaves 2 in list, 2 in searchList and 1 in
						// newList.
						searchList.clear();
						newList.clear();
						list.clear();
						List<YXTGroupInfo> l = JSON.parseArray(jsonString, YXTGroupInfo.class);

						// On an empty or null reply the lists stay cleared. The notify below still
						// runs, so the grid empties.
						if (!ToolUtil.isListEmpty(l)) {
							for (int i = 0; i < l.size(); i++) {
								String name = l.get(i).getGroupName();
								String classJid = l.get(i).getGroupTid();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("groupname", name);
								map.put("classJid", classJid);
								list.add(map);
							}
							searchList.addAll(list);

							for (int i = 0; i < searchList.size(); i++) {
								if (!searchList.get(i).get("classJid").equals("")) {
									newList.add(searchList.get(i));
								}
							}
							initSearch();
						}
						connectorsAdapter.notifyDataSetChanged();

					}

					// Failures are ignored. Whatever the grid showed before stays on screen.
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
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Renders newList. Item ids are simply positions, so they shift whenever the filter changes.
	 */
	final class GridAdapter extends BaseAdapter  {
		
        public GridAdapter(){
        	super();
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

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycles convertView when one is given and inflates list_item_connectors only when
			// none is.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_connectors, null);
			}

            CircleImageView img = (CircleImageView)convertView.findViewById(R.id.item_img);
            ImageView imgIn = (ImageView)convertView.findViewById(R.id.img_in);
            TextView name = (TextView)convertView.findViewById(R.id.item_name);

            LinearLayout group = (LinearLayout)convertView.findViewById(R.id.group);
            
            ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow);
            String groupname = newList.get(position).get("groupname");
            
            // Groups show only their name. The image, the in-indicator, the group block and the
            // arrow are all hidden, and the name is drawn in fake bold at 16sp.
            img.setVisibility(View.GONE);
            imgIn.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            
			name.setText(groupname);
            TextPaint paint = name.getPaint();
            paint.setFakeBoldText(true);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            arrow.setVisibility(View.GONE);

			
			return convertView;
		}
	}


}
