/*
 * Shows a user's chat conversation list, built from two local database tables, and filters it from
 * a search box. On resume, or when the fragment is shown again, initViewAndData registers a
 * broadcast receiver and a badge listener, builds the adapter, runs query and asks the server for
 * each room's do-not-disturb setting. query rebuilds the static searchList: a fixed first "Action"
 * row, then pinned rows, then the rest. The search watcher refills searchList from chatViewList.
 * Every refresh ends in notifyDataSetChanged, called directly or posted through the static handler
 * from onActivityCreated, which must exist before query runs.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.ixvozo.library.base.ProgressBarFragment;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTBindActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.ConversationAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class YXTConversationFragment extends ProgressBarFragment implements YXTBadgeManager.OnCountChangeListener {

	/**
	 * Backing list of the adapter. It is static, so every instance of this fragment shares it, and
	 * both query and the search watcher put the "Action" row at index 0.
	 */
	private static List<YxtChatView> searchList;

	/**
	 * Conversations without the leading "Action" row; query ends by copying them out of
	 * searchList, and the search filter reads from this list.
	 */
	private List<YxtChatView> chatViewList;

	private List<YxtMessage> messageList;
	/**
	 * Static and replaced in each onActivityCreated; query sends message 0 to it so the adapter
	 * refresh runs on the thread that created it.
	 */
	private static Handler handler;
	private ConversationAdapter listAdapter;
	private EditText mClearEditText;
	private TextWatcher mSearchWatcher;
	private GridView gridViewlist;
	/**
	 * Mobile number of the logged-in user, which query, the receiver and onCountChanged pass as
	 * the key into the local tables.
	 */
	private static String userid;
	private String userId;
	// 广播
	private MessageSendReceiver outReceiver;

	/**
	 * If the logged-in user's flag equals USER_FLAG_NORMAL, ignoring case, opens YXTBindActivity
	 * first; the layout is inflated in every case.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//判断是否本地登录，之后是否绑定云校通登录
		if (getActivity() != null && GlobalDatasYxt.getUser(getActivity()) != null && (GlobalDatasYxt.getUser(getActivity()).getFlag()
				.equalsIgnoreCase(ConstantYXT.USER_FLAG_NORMAL))) {
			// 跳转绑定
			Intent intent = new Intent();
			intent.setClass(getActivity(), YXTBindActivity.class);
			startActivity(intent);
		}
		View view = inflater.inflate(R.layout.fragment_yxt_conversation, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both message codes do the same thing and refresh the adapter; query sends 0.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					listAdapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					listAdapter.notifyDataSetChanged();
				}
			}
		};


	}

	/**
	 * Runs on every resume and every time the fragment is shown again, so it re-creates the lists
	 * and adapter and reloads from the database each time. Any exception thrown inside the try
	 * block skips the remaining steps without reporting anything.
	 */
	void initViewAndData() {
		//设置是否为终端客户端
		GlobalDatasYxt.setCLIENT(false);

		try {
			// 注册广播接收
			if (outReceiver == null) {
				// One receiver instance is kept for the fragment's life so that onDestroy
				// unregisters the same object.
				outReceiver = new MessageSendReceiver();
			}
			getActivity().registerReceiver(outReceiver, new IntentFilter("newMessageSend.action"));

			gridViewlist = (GridView) getActivity().findViewById(R.id.conversationGridView);
			// searchList is created before the adapter so that the adapter, query and the search
			// filter all work on the same list object.
			searchList = new ArrayList<YxtChatView>();
			messageList = new ArrayList<YxtMessage>();
			chatViewList = new ArrayList<YxtChatView>();
			userid = GlobalDatasYxt.getUser(getActivity()).getMobile();
			userId = GlobalDatasYxt.getUser(getActivity()).getUserid().toUpperCase();
			// 初始化GridView数据
			listAdapter = new ConversationAdapter(getActivity(), searchList);
			gridViewlist.setAdapter(listAdapter);
			//注册Push计数回调
            YXTBadgeManager.getInstance().setListener(this);

			query(userid);
			// 初始化搜索框
			initSearch();
			//检查每个群是否免打扰
			checkRoomWetherDisturb();

		} catch (Exception e) {
		}

	}

	/**
	 * Parses each room id string stored on the user as a YXTRoomInfo JSON object; when it has both
	 * an id and a name, it asks the server for that room's do-not-disturb setting. The request
	 * uses the part of the id before the first "@" in upper case, so "abc@host" becomes "ABC", but
	 * the reply is stored under the full room id.
	 */
	private void checkRoomWetherDisturb() {
		String mobile=GlobalDatasYxt.getUser(getActivity()).getMobile();
		final String[] classIds = GlobalDatasYxt.getUser(getActivity())
				.getRoomIds();
		if (classIds!=null&& classIds.length > 0) {
			for (int i = 0; i < classIds.length; i++) {
				final YXTRoomInfo data = JSON.parseObject(classIds[i], YXTRoomInfo.class);
				if(data.getRoomId()!=null&&data.getRoomName()!=null) {
					String roomId = data.getRoomId().split("@")[0].toUpperCase();
					CloudClientYXT.doHttpRequest(getActivity(),
							ConstantYXT.GetDoNotDisturb,
							NetImplYxt.getInstance().getDisturb(mobile,roomId),
							null, new JSONResultHandler() {
								@Override
								public void onSuccess(String json) {
									YxtMessageResult b=JSON.parseObject(json, YxtMessageResult.class);
									// Only a status of 1 updates the database; content "0" stores
									// an empty string and any other content stores "on".
									if (b.getStatus()==1) {
										String disturb="";
										if(b.getContent().equals("0")){
											disturb="";
										}else{
											disturb="on";
										}
										YXTDBManager.getInstance(getActivity()).C_setDisturb(data.getRoomId(),disturb);
									}
								}

								@Override
								public void onError(String error) {
								}
							});
				}
			}
		}

	}

	/**
	 * 从数据库中取出上次退出app时存在的时间，这个时间包含最后一条消息，按照type分类群聊与个聊
	 *
	 * @param userid
	 */
	public void query(String userid) {

		// All three lists are emptied first so that repeated calls from the receiver, the badge
		// callback and resume do not pile up rows.
		messageList.clear();
		chatViewList.clear();
		searchList.clear();

		// Placeholder first row. Its empty chat item state keeps it out of the "ok" removal below,
		// so it stays at index 0.
		YxtChatView mAction = new YxtChatView();
		mAction.setMyname("Action");
		mAction.setChatItemState("");
		searchList.add(mAction);

		messageList = YXTDBManager.getInstance(getActivity()).M_query(userid);
		chatViewList = YXTDBManager.getInstance(getActivity()).C_query(userid);

		/*
		 * 从message库与chatView库中检查chatView记录，如果message库中数据多出chatView数据，则多出的会话记录会丢失
		 * 此处检查message库中记录数目大于chatView库，则在chatView库添加一条相同记录
		 */
		if (messageList.size() > chatViewList.size()) {
			// Runs only when the message table has more rows than the chat-view table. Each
			// message whose user id has no chat-view row for this mobile has its fields copied
			// into a new chat-view row, which is saved.
			for (int i = 0; i < messageList.size(); i++) {
				List<YxtChatView> repeatMsg = YXTDBManager.getInstance(getActivity())
						.C_groupInfo(GlobalDatasYxt.getUser(getActivity()).getMobile(),
								messageList.get(i).getUserid());
				if (repeatMsg.size() == 0) {
					YxtChatView messages = new YxtChatView();
					messages.myname = GlobalDatasYxt.getUser(getActivity()).getMobile();
					messages.userid = messageList.get(i).getUserid();
					messages.userName = messageList.get(i).getUserName();
					messages.nickName=messageList.get(i).getNickname();
					messages.msg = messageList.get(i).getMsg();
					messages.date = messageList.get(i).getDate();
					messages.type = messageList.get(i).getType();
					messages.top = messageList.get(i).getTop();
					messages.headlogo = messageList.get(i).getHeadlogo();
					messages.chatItemState = messageList.get(i).isChatItemState();
					messages.disturb=messageList.get(i).getDisturb();
					// 添加chatView表中
					YXTDBManager.getInstance(getActivity()).C_add(messages);
				}
			}

			// 更新数据源
			chatViewList.clear();
			// Read the table again so that the rows just added appear in the list.
			chatViewList = YXTDBManager.getInstance(getActivity()).C_query(userid);

              /*
			 * 1. 将置顶的项纳入到searchList
			 */
            for (int i = 0; i < chatViewList.size(); i++) {
                // Pinned rows move into searchList first, and i-- after the remove keeps the index
                // on the row that slid into place. For [A(top), B], A moves at i=0, i becomes -1,
                // then B is checked at i=0 and later added by addAll, giving [Action, A, B].
                if (chatViewList.get(i).getTop() != null
                        && chatViewList.get(i).getTop().equals("top")) {
                    searchList.add(chatViewList.get(i));
                    chatViewList.remove(i);
                    i--;
                }
            }
			searchList.addAll(chatViewList);

		} else {
			/*
			 * 1. 将置顶的项纳入到searchList
			 */
            for (int i = 0; i < chatViewList.size(); i++) {
                if (chatViewList.get(i).getTop() != null
                        && chatViewList.get(i).getTop().equals("top")) {
                    searchList.add(chatViewList.get(i));
                    chatViewList.remove(i);
                    i--;
                }
            }

			searchList.addAll(chatViewList);
		}


		for (int j = 0; j < searchList.size(); j++) {
			// Drops rows whose chat item state is "ok"; setting j to -1 restarts the scan from the
			// beginning after each removal.
			if ((searchList.get(j).isChatItemState()).equals("ok")) {
				searchList.remove(j);
				j = -1;
			}
		}
		// Copies everything except index 0, so the search filter can rebuild searchList with a
		// fresh "Action" row in front.
		chatViewList = new ArrayList<YxtChatView>(searchList.subList(1, searchList.size()));

		handler.sendEmptyMessage(0);
	}

	private void initSearch() {
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (EditText) getActivity().findViewById(R.id.filter_edit);
		// Removing the previous watcher stops repeated initViewAndData calls from stacking
		// listeners on the same field.
		mClearEditText.removeTextChangedListener(mSearchWatcher);
		mClearEditText.addTextChangedListener(mSearchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				searchList.clear();

				YxtChatView mAction = new YxtChatView();
				mAction.setMyname("Action");
				mAction.setChatItemState("");
				searchList.add(mAction);

				String search = mClearEditText.getText().toString();
				// An empty query restores every conversation. Otherwise only rows whose user name
				// contains the text, matched with case, are shown.
				if ("".equals(search)) {
					searchList.addAll(chatViewList);
				} else {
					for (int i = 0; i < chatViewList.size(); i++) {
						String name = chatViewList.get(i).getUserName();

						if (name.contains(search)) {
							searchList.add(chatViewList.get(i));
						}
					}
				}

				listAdapter.notifyDataSetChanged();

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

	@Override
	public void onResume() {
		super.onResume();
		// When the user is not logged in, or is logged in but still flagged USER_FLAG_NORMAL,
		// switches the tab host to tab 0 instead of loading conversations.
		if (getActivity() != null && GlobalDatasYxt.isLogin()) {
			//判断本地登录，之后是否云校通绑定
			if (GlobalDatasYxt.getUser(getActivity())!=null&&(GlobalDatasYxt.getUser(getActivity()).getFlag()
					.equalsIgnoreCase(ConstantYXT.USER_FLAG_NORMAL))) {
				YXTTabActivity.context.setCurrentTab(0);
			}else {
				initViewAndData();
			}
		} else {
			YXTTabActivity.context.setCurrentTab(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 注销广播
		if (outReceiver != null && getActivity() != null) {
			// Runs only when a receiver was created and the fragment is still attached.
			getActivity().unregisterReceiver(outReceiver);
		}
		//注销push计数回调
		YXTBadgeManager.getInstance().setListener(null);
	}

	@Override
    public void onCountChanged() {
        // A push count change reloads the whole list from the database.
        query(userid);
    }

	/**
	 * 发送信息更新chatview广播
	 *
	 *
	 */
	class MessageSendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A sent-message broadcast reloads the whole list from the database rather than
			// updating one row.
			if (intent.getAction()
					.equals("newMessageSend.action")) {
				// 直接刷新界面数据
				query(userid);
			}
		}
	}

    /**
     * 切换tab时刷新界面
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the fragment opens the bind screen for USER_FLAG_NORMAL users. Unlike
        // onResume, it runs initViewAndData for them as well.
        if(!hidden){
            //判断是否本地会话，之后是否绑定
            if (getActivity() != null && GlobalDatasYxt.getUser(getActivity()) != null && (GlobalDatasYxt.getUser(getActivity()).getFlag()
                    .equalsIgnoreCase(ConstantYXT.USER_FLAG_NORMAL))) {
                // 跳转绑定
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTBindActivity.class);
                startActivity(intent);
            }
            initViewAndData();
        }
    }

}
