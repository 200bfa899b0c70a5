/*
 * Runs the chat session of the stored user: XMPP login, contact loading, message and connection
 * listeners, group rooms and logout. loginOpenfire works on a worker thread. It logs in through
 * the shared XmppConnectionTool connection, asks for contacts over HTTP and broadcasts push tags
 * and alias. From the HTTP callback it calls setXmppConnectionListener, which refreshes the
 * roster, adds listeners, sends presence and starts joinGroup. A SASL login failure triggers
 * account registration, whose result comes back through handler, and handler logs in again on
 * success. One static instance holds the context, and quitYXT tears the session down and clears
 * that instance.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.MyConnectionListener;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.Savetime;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtConnectors;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtConnectorsCate;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.MucMsgHistory;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.smack.PersonPacketListener;
import cn.com.ixvozo.shopping.yunxiaotong.smack.XmppConnectionTool;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class YXTOpenFireLoginManager {
	static Context context;
	String userMobile;
	String password;
	/**
	 * Contacts from the HTTP contact request, one map per contact with name, pid and headlogo
	 * keys; handed to the chat listener.
	 */
	private List<HashMap<String, String>> connectorsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Roster entries as maps with name and pid keys, refilled by updateRoster and shared with the
	 * chat listener.
	 */
	private List<HashMap<String, String>> rosterList = new ArrayList<HashMap<String, String>>();
	/**
	 * Kept from loginOpenfire so a retry after registration and the room history loading use the
	 * same value.
	 */
	private boolean initialBinding;
	Handler mHandler;
	static YXTOpenFireLoginManager loginManager;
	private MultiUserChat multiUserChat;
	private MultiUserChatManager multiUserChatManager;
	private PersonPacketListener chatListener;
	public final String TAG = "YXTOpenFireLoginManager";
	/**
	 * Timeout retries used when joining rooms; loginOpenfire resets it, so all rooms together get
	 * at most one retry per login.
	 */
	private int connectionTimes;
	/**
	 * Rooms iterated by joinGroup so far; joinMultiUserChat compares it with the room id count to
	 * flag the last room.
	 */
	private int number = 0;

	/**
	 * A new instance is built when none exists or quitYXT cleared the static context; otherwise
	 * the given context is ignored and the first one kept.
	 */
	public static YXTOpenFireLoginManager getInstance(Context mcontext) {
		if (loginManager == null || context == null) {
			loginManager = new YXTOpenFireLoginManager(mcontext);
		}
		return loginManager;
	}

	private YXTOpenFireLoginManager(Context context) {
		super();
		YXTOpenFireLoginManager.context = context;
	}

	/**
	 * Push tags and alias are cleared, the message listener removed, the connection closed and
	 * badges zeroed only for users whose flag is not Normal (the users loginOpenfire logs in).
	 * Savetime is then called with "off". For every user, including none stored, the stored user
	 * is cleared and logout broadcasts are sent.
	 */
	public void quitYXT() {
		System.gc();
		GlobalDatasYxt.setUserQuit(true);
		if (GlobalDatasYxt.getUser(context) != null) {
			boolean isNormal = "Normal".equalsIgnoreCase(GlobalDatasYxt
					.getUser(context).getFlag());
			if (!isNormal) {
				// 清空推送数据
				String tag = "";
				String alia = "";

				Intent tagIntent = new Intent();
				tagIntent.setAction("jpush_set_tags");
				tagIntent.putExtra("tag", tag);
				context.sendBroadcast(tagIntent);

				Intent aliaIntent = new Intent();
				aliaIntent.setAction("jpush_set_alias");
				aliaIntent.putExtra("alia", alia);
				context.sendBroadcast(aliaIntent);

				System.out.println("---断开链接---");

				if (chatListener != null) {
					XmppConnectionTool.getConnection().removeAsyncStanzaListener(chatListener);
					YXTBadgeManager.getInstance().clean();
				}
				XmppConnectionTool.closeConnection();
				YXTBadgeManager.noticeNumber(0);
				Savetime.savetime("off",GlobalDatasYxt.getUser(context).getUserid(), context);
			}
		}
		GlobalDatasYxt.clearUser(context);
		context.sendBroadcast(new Intent("action_logout_yxt"));
		Intent intent = new Intent("onAction");
		intent.putExtra("msg", "action_logout");
		context.sendBroadcast(intent);
		// Clearing the static context and instance makes the next getInstance build a fresh
		// manager instead of reusing this one.
		context = null;
		loginManager = null;
		connectorsList = null;
		rosterList = null;

	}

	/**
	 * 初始化，连接数据，登录openfire，并获取连系人列表
	 */
	public void loginOpenfire(boolean initialBinding) {
		// Resetting the counter gives this login its single timeout retry when joining rooms.
		connectionTimes = 0;
		this.initialBinding = initialBinding;
		YxtUser yxtUser = GlobalDatasYxt.getUser(context);
		// Users whose flag equals the normal flag, ignoring case, never log in to chat; with no
		// stored user nothing happens either.
		if (yxtUser != null &&
				!yxtUser.getFlag().equalsIgnoreCase(
						ConstantYXT.USER_FLAG_NORMAL
				)) {
			this.userMobile = yxtUser.getMobile();
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// getConnection has already tried to reopen a dropped connection, so this
						// branch runs whenever that reopen succeeded.
						if (XmppConnectionTool.getConnection().isConnected()) {
							// login到xmpp
							GlobalDatasYxt.setUserQuit(false);
							// Logs in with the mobile number, the same fixed password used at
							// registration, and resource YXT.
							XmppConnectionTool.getConnection().login(
									userMobile,
									"123456",
									"YXT"
							);

							// 取出联系人
							String id = GlobalDatasYxt.getUser(context)
									.getUserid().toUpperCase();
							String type = GlobalDatasYxt.getUser(context)
									.getFlag();

							// Contacts are requested asynchronously with the upper-cased user id
							// and the flag; listener setup waits for this callback and runs on
							// success and error alike.
							CloudClientYXT.doHttpRequest(
									context,
									ConstantYXT.GET_CONNECTORS,
									NetImplYxt
											.getInstance()
											.getPostStrWithConnectors(id, type),
									null,
									new JSONResultHandler() {
								@Override
								public void onSuccess(String jsonString) {
									List<YxtConnectorsCate> conlist = JSON
											.parseArray(jsonString,
													YxtConnectorsCate.class);
									// Each category holds its contacts as a nested JSON string
									// parsed a second time; two categories of three contacts each
									// append six maps.
									if (!ToolUtil.isListEmpty(conlist)) {
										for (int i = 0; i < conlist.size(); i++) {
											String c = conlist.get(i)
													.getContactor();
											List<YxtConnectors> list = JSON
													.parseArray(
															c,
															YxtConnectors.class
													);
											for (int j = 0; j < list.size(); j++) {
												HashMap<String, String> frinendList = new HashMap<String, String>();
												frinendList.put(
														"name",
														list.get(j)
																.getName()
												);
												frinendList.put(
														"pid",
														list.get(j).getJid()
												);
												frinendList.put(
														"headlogo",
														list.get(j)
																.getHeadlogo()
												);
												connectorsList
														.add(frinendList);
											}
										}
									}
									setXmppConnectionListener();
								}
								@Override
								public void onError(String errorMessage) {
									setXmppConnectionListener();
								}
							});
							// 推送设置Tags和Alias
							String tag = GlobalDatasYxt.getUser(context)
									.getFlag();
							Set<String> tagSet = new LinkedHashSet<String>();
							tagSet.add(tag);

							String alia = GlobalDatasYxt.getUser(context)
									.getMobile();
							Intent tagIntent = new Intent();
							tagIntent.setAction("jpush_set_tags");
							tagIntent.putExtra("tag", tag);
							context.sendBroadcast(tagIntent);

							Intent aliaIntent = new Intent();
							aliaIntent.setAction("jpush_set_alias");
							aliaIntent.putExtra("alia", alia);
							context.sendBroadcast(aliaIntent);

							GlobalDatasYxt.IS_ACCESS = true;
						} else {
							// Reached only if getConnection could not connect; one more open is
							// tried, and on success loginOpenfire starts over on a new worker
							// thread.
							XmppConnectionTool.openConnection();
							if (XmppConnectionTool.getConnection().isConnected()) {
								loginOpenfire(YXTOpenFireLoginManager.this.initialBinding);
							}
						}
					} catch (XMPPException e) {
						// On SASL failure an account is registered on its own thread, which
						// reports 1 for success or 2 for failure through handler; other XMPP
						// errors report 3.
						if (e instanceof SASLErrorException) {
							System.out.println("---登录openfire失败---");
							// 登录失败时尝试注册账号
							Thread t = new Thread(new Runnable() {
								@Override
								public void run() {
									// Registration is skipped if the connection has meanwhile
									// become authenticated.
									if (!XmppConnectionTool.getConnection()
											.isAuthenticated()) {
										if (XmppConnectionTool.regist(
												userMobile, "123456")) {
											handler.sendEmptyMessage(1);
										} else {
											handler.sendEmptyMessage(2);
										}
									}
								}
							});
							t.start();
						} else {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					} catch (SmackException.AlreadyLoggedInException e) {
						// Caught before the general SmackException, of which it is a subtype, so a
						// repeated login is only printed and shows no failure toast.
						e.printStackTrace();
					} catch (SmackException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			});
			thread.start();
		}// end -----yxtUser != null----------------
	}// end -----loginOpenfire-----------------------------

	/**
	 * Order matters: the roster is refreshed before the chat listener is built with rosterList,
	 * listeners are added before presence is sent, and rooms are joined last.
	 */
	void setXmppConnectionListener() {
		// 设置上线模式
		Presence presence = new Presence(Presence.Type.available);
		// 更新花名册
		updateRoster();

		System.out.println("---创建聊天监听器---");
		chatListener = new PersonPacketListener(context, userMobile,
				connectorsList, rosterList
		);

		// Only Message stanzas reach the chat listener.
		StanzaFilter filter = new StanzaTypeFilter(org.jivesoftware.smack.packet.Message.class);
		XmppConnectionTool.getConnection().addAsyncStanzaListener(chatListener, filter);

		// 注册连接监听器
		MyConnectionListener connectionListener = new MyConnectionListener(
				context
		);
		XmppConnectionTool.getConnection().addConnectionListener(
				connectionListener
		);

		try {
			// The connection config turns off automatic presence, so this stanza is what shows the
			// user online; on failure the connection is only reopened.
			XmppConnectionTool.getConnection().sendStanza(presence);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			XmppConnectionTool.openConnection();
		}

		join();
	}

	public void join() {
		new Thread(joinGroup).start();
	}

	/**
	 * Runs on its own thread from join. Each stored room id string is JSON for one room, and rooms
	 * lacking an id or a name are skipped. The nickname is the user name, "+", then the mobile,
	 * e.g. "A+100".
	 */
	Runnable joinGroup = new Runnable() {
		@Override
		public void run() {
			// 加入群
			String id = GlobalDatasYxt.getUser(context).getMobile();
			String name = GlobalDatasYxt.getUser(context).getName() + "+" + id;

			String[] xx = GlobalDatasYxt.getUser(context).getRoomIds();
			if (xx != null && xx.length > 0) {
				for (int i = 0; i < xx.length; i++) {
					// number grows before the null check, so skipped rooms still count toward the
					// last-room comparison.
					number++;
					YXTRoomInfo data = JSON.parseObject(xx[i],
							YXTRoomInfo.class
					);
					if (null != data.getRoomId() && null != data.getRoomName()) {

						joinMultiUserChat(name, data.getRoomId(), null,
								data.getRoomName()
						);
					}
				}
			}
		}

		// Joins one room and reports the outcome by toast or log. It then passes the room to
		// MucMsgHistory with openTime set for the last room. It returns null when no connection
		// exists or an XMPP error occurs.
		public MultiUserChat joinMultiUserChat(String user,
				String roomsName, String password, String rname) {
			if (XmppConnectionTool.getConnection() == null) {
				return null;
			}
			try {
				// 使用XMPPConnection创建一个MultiUserChatManager
				multiUserChatManager = MultiUserChatManager
						.getInstanceFor(XmppConnectionTool.getConnection());
				multiUserChat = multiUserChatManager
						.getMultiUserChat(roomsName);

				// 加入时不获取历史消息
				DiscussionHistory history = new DiscussionHistory();
				// Zero seconds of history means the server sends no past messages on joining.
				history.setSeconds(0);
				try {
					if (XmppConnectionTool.getConnection().isConnected()) {
						multiUserChat.join(user, password, history,
								SmackConfiguration
										.getDefaultPacketReplyTimeout());
					}
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
					// 超时只重试一次
					if (e.getMessage().split("\\.")[0]
							.equals("No response received within reply timeout")) {
						if (connectionTimes == 0) {
							connectionTimes = 1;
							joinMultiUserChat(user, roomsName, password, rname);
						}
					}
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				// Checked after a timeout or disconnect too, so every outcome ends in a log line
				// or a toast.
				if (multiUserChat.isJoined()) {
					Log.e("lixiaoming", "会议室【" + roomsName + "】加入成功........");
				} else {
					ToastManager.showToast(context, rname + "加入失败！");
				}
				boolean openTime = false;
				// openTime is true only when number equals the stored room count, e.g. for the
				// third of three rooms.
				if (number == GlobalDatasYxt.getUser(context).getRoomIds().length) {
					openTime = true;
				}
				MucMsgHistory.getMucMsgHistory(context, roomsName, rname,
						openTime, initialBinding
				);
			} catch (XMPPException e) {
				e.printStackTrace();
				Log.i("MultiUserChat", "会议室【" + roomsName + "】加入失败........");
				// A conflict error means the nickname is already taken in the room, so a
				// nickname-specific toast is shown.
				if (e.getMessage().equals("XMPPError: conflict - cancel")) {
					ToastManager.showToast(context, "无法加入群聊天，您的昵称重名请修改");
				} else {
					ToastManager.showToast(context, rname + "加入失败！");
				}
				return null;
			}
			return multiUserChat;
		}
	};
	/**
	 * Receives results from the login and registration threads. 1 marks the user logged in, stores
	 * the user again and retries login. 2 does nothing. 3, sent for connection and login errors,
	 * shows a retry toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				// 设置登录状态为true
				GlobalDatasYxt.setLogin(true);

				YxtUser user = GlobalDatasYxt.getUser(context);
				GlobalDatasYxt.setUser(context, user);
				// 注册成功后登录
				loginOpenfire(initialBinding);
			} else if (msg.what == 2) {
			} else if (msg.what == 3) {
				ToastManager.showToast(context, "聊天服务器登录失败，请稍后重试");
			}
		}
	};

	/**
	 * 查询花名册
	 */
	public List<HashMap<String, String>> updateRoster() {
		// Clears and refills rosterList in place so the chat listener holding the same list sees
		// the update; the list is recreated if quitYXT set it to null.
		Calendar cal = Calendar.getInstance();
		int i = 0;
		if (rosterList != null) {
			rosterList.clear();
		} else {
			rosterList = new ArrayList<HashMap<String, String>>();
		}
		Roster roster = Roster.getInstanceFor(XmppConnectionTool.getConnection());
		// 获取好友列表
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry rosterEntry : entries) {
			i++;
			HashMap<String, String> m_c = new HashMap<String, String>();
			String friendName = rosterEntry.getName();
			String friendID = rosterEntry.getUser();
			m_c.put("name", friendName);
			m_c.put("pid", friendID);
			rosterList.add(m_c);
		}
		return rosterList;

	}

	public PersonPacketListener getChatListener() {
		return chatListener;
	}

	public void setChatListener(PersonPacketListener chatListener) {
		this.chatListener = chatListener;
	}

}
