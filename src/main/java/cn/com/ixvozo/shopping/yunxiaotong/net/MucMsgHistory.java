/*
 * Pulls a chat room's history into the local database through two chained requests on a background
 * thread. The room's member list comes first, then messages since a per-user time kept in the
 * YxtTime table. Each message whose packet id is not yet stored goes to addMucMsgHistory on its
 * own thread. That method resolves sender name and logo from the collected members, inserts the
 * message and, for flagged messages, refreshes the chat-list row or clears the badge and saves an
 * open time. State is shared through static fields: the context is whichever one the latest call
 * set, and members accumulate across calls.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import android.content.Context;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.Savetime;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMucMsgBody;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMucMsgHistory;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtRoomMember;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtTime;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取群聊历史消息
 */
public class MucMsgHistory {
	/**
	 * Assigned before the worker thread starts and read by every thread this class spawns.
	 */
	private static Context mContext;
	/**
	 * Members from every successful member request are appended here and searched by jid in
	 * addMucMsgHistory. The list only grows in this class, so the earliest added entry for a jid
	 * is the one matched.
	 */
	private static List<YxtRoomMember> memberList = new ArrayList<YxtRoomMember>();
	/**
	 * Per-message scratch values written in the history loop. They are passed into
	 * addMucMsgHistory as parameters, so a thread that has started keeps the copies it was given.
	 */
	private static boolean repeat = false;
	private static boolean last = false;
	private static boolean first;
	private static String top;
	private static String disturb;
	private static boolean openTime;

	/**
	 * roomId is the full room id, used for local chat-list lookups, while requests use its
	 * uppercased part before the @. opentime lets the last new message trigger the badge clean-up.
	 * initialbinding picks an empty start time when no time is stored.
	 */
	public static void getMucMsgHistory(Context context, final String roomId,
			final String roomName, final boolean opentime, final boolean initialbinding) {
		mContext = context;
		openTime = opentime;
		new Thread() {
			@Override
			public void run() {
				// For example, room7@host becomes ROOM7; an id without @ is uppercased whole.
				final String roomid = roomId.split("@")[0].toUpperCase();
				// 第一步请求，获得群成员信息
				CloudClientYXT.doHttpRequest(
						mContext,
						ConstantYXT.GetRoomMember,
						NetImplYxt.getInstance().getRoomMember(
								roomid),
						null, new JSONResultHandler() {
							@Override
							public void onSuccess(final String response) {
								YxtMessageResult result = JSON.parseObject(response, YxtMessageResult.class);
								// Status 1 means Content holds a JSON array of members. Any other
								// status still continues to the history request, with no members
								// added.
								if (result.getStatus() == 1) {
									final String content = result.getContent();
									List<YxtRoomMember> data = JSON.parseArray(content,
											YxtRoomMember.class);
									if (!ToolUtil.isListEmpty(data)) {
										memberList.addAll(data);
									}
								}
								// 判断数据库中是否存在该用户的消息时间，如果存在从数据库中取出，如果不存在，则取系统当前时间并存入数据库
								final List<YxtTime> timelist = YXTDBManager
										.getInstance(mContext).T_query(
												GlobalDatasYxt
														.getUser(mContext)
														.getUserid());
								String time;
								if (timelist.size() == 0) {
									// 如果数据库中不存在当前用户的消息时间，判断初始绑定标志，true:说明当前用户还未使用云校通，所以将获取离线消息时请求参数中的时间置为空，服务器报依次进行返回
									// false;说明用户已经在使用云校通了，但是数据库表中没有当前用户的请求消息时间，则获取系统时间，作为当前时间存入数据库
									if (initialbinding) {
										time = "";
									} else {
										// The stored format is yyyy-MM-dd HH:mm:ss in the device's
										// default time zone, and the same string is sent as the
										// request time.
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										Date now = new Date(
												System.currentTimeMillis());
										String newtime = sdf.format(now);
										time = newtime;
									}
									YxtTime m = new YxtTime();
									m.setMyId(GlobalDatasYxt.getUser(
											mContext).getUserid());
									m.setTime(time);
									// Saved at once so later calls for this user read it back
									// instead of choosing again; this method never updates an
									// existing row.
									YXTDBManager.getInstance(mContext).T_add(
											m);
								} else {
									// When several rows come back, only the first row's time is
									// used.
									time = timelist.get(0).getTime();
								}
								final String mobile = GlobalDatasYxt.getUser(
										mContext).getMobile();
								//请求第二步，获得离线消息
								CloudClientYXT.doHttpRequest(
										mContext,
										ConstantYXT.GetMucMsgHistory,
										NetImplYxt.getInstance()
												.getMucMsgHistory(roomid,
														time, mobile), null,
										new JSONResultHandler() {
											@Override
											public void onSuccess(
													final String response) {
												YxtMessageResult result = JSON.parseObject(response, YxtMessageResult.class);
												// Only status 1 with a non-empty array goes on to be
												// processed; other replies end the chain silently.
												if (result.getStatus() == 1) {
													final String content = result.getContent();
													List<YxtMucMsgHistory> data = JSON.parseArray(content,
															YxtMucMsgHistory.class);
													if (!ToolUtil.isListEmpty(data)) {
														// Scans backward for the highest index whose packet
														// id is not yet stored, and stops at the first hit.
														// Example: with five messages where indices 3 and 4
														// are already stored, lastNew is 2. If all are
														// stored, it stays -1 and no message is marked last.
														int lastNew = -1;
														boolean added = false;
														for(int j=data.size()-1;j>=0&&lastNew<0;j--){
															if(YXTDBManager.getInstance(mContext).M_repeat(GlobalDatasYxt.getUser(mContext).getMobile(), data.get(j).getPacketID()).size()==0){
																lastNew = j;
															}
														}
														// Each index is checked against the database again
														// right before it is queued, so only messages still
														// absent at that moment are passed on.
														for(int i=0;i<data.size();i++){
															//查询群聊消息PacketID是否重复，如果重复，不做操作
															List<YxtMessage> repeatMsg = YXTDBManager
																	.getInstance(mContext).M_repeat(GlobalDatasYxt.getUser(mContext).getMobile(), data.get(i).getPacketID());
															// Duplicate packet ids are skipped. first and last
															// mark the first and last messages that are stored.
															if(repeatMsg.size()>0){
																repeat = true;
															}else{
																repeat = false;
															}
															//获取置顶和免打扰标识
															List<YxtChatView> chatView = YXTDBManager
																	.getInstance(mContext).C_groupInfo(GlobalDatasYxt.getUser(mContext).getMobile(), roomId);
															if(chatView.size()>0){
																top = chatView.get(0).getTop();
																disturb = chatView.get(0).getDisturb();
															}else{
																top = "";
																disturb = "";
															}
															// added flips after the first queued message, so
															// first is true only for that one. Duplicates before
															// it leave first true until a new message arrives.
															if(!added){
																first = true;
															}else{
																first = false;
															}
															if(!repeat){
																// last needs both the lastNew index and opentime, so
																// with opentime false no message triggers the badge
																// clean-up.
																if(i==lastNew && opentime){
																	last = true;
																}else{
																	last = false;
																}
																addMucMsgHistory(data.get(i),top,disturb,roomName,roomId,last,first);
																added = true;
															}
														}	
													}
												}
											}

											@Override
											public void onError(
													String errorMessage) {
											}
										});
							}

							@Override
							public void onError(String errorMessage) {
							}
						});
			}
		}.start();
	}

	/**
	 * Converts one history entry into a stored message on a new thread. Inside, first and last are
	 * the parameters, which shadow the static fields of the same name.
	 */
	protected static void addMucMsgHistory(
			final YxtMucMsgHistory yxtMucMsgHistory,
			final String top, final String disturb, final String roomName,
			final String roomIds, final boolean last, final boolean first) {
		// Each call gets its own thread, so inserts for the messages of one batch have no fixed
		// order among themselves.
		new Thread() {
			@Override
			public void run() {
				// 分解body
				String msg = null;
				String type = null;
				String tip = null;
				String body = yxtMucMsgHistory.getBody();
				// A body containing { is parsed as a JSON object giving content, type and length.
				// Any other body is taken as plain text, with type left null and an empty tip.
				if (body.contains("{")) {
					YxtMucMsgBody bodyInfo = JSON.parseObject(body,
							YxtMucMsgBody.class);
					msg = bodyInfo.getContent();
					type = bodyInfo.getType();
					tip = bodyInfo.getLength();
				} else {
					msg = body;
					tip = "";
				}
				/**
				 * 根据发送者ID，查找传递过来的群成员列表，获取其名字和logo
				 */
				String nickName = null;
				String headlogo = null;
				String memberjid = null;
				// Linear search by jid: a match copies name, logo and jid and stops, while each
				// miss before it resets them to empty strings. For example, a match at index 2
				// after misses at 0 and 1 keeps index 2's values. An empty member list leaves all
				// three null.
				for (int i = 0; i < memberList.size(); i++) {
					if (yxtMucMsgHistory.getNickName().equals(
							memberList.get(i).getJid())) {
						nickName = memberList.get(i).getName();
						headlogo = memberList.get(i).getLogo();
						memberjid = memberList.get(i).getJid();
						break;
					} else {
						nickName = "";
						headlogo = "";
						memberjid = "";
					}
				}
				/**
				 * 判断消息来源
				 */
				String from;
				String status;
				// 如果发送者id和登陆用户id一致，说明自己发送的消息
				if (yxtMucMsgHistory.getSender().equals(
						GlobalDatasYxt.getUser(mContext).getMobile())) {
					from = "OUT";
					status = "false";
				} else {
					from = "IN";
					status = "unread";
				}

				// 添加消息详情
				// 对应信息:myname登陆者姓名、节点id，userid接受者和发送者id,userName接受者和发送者姓名,msg信息内容,date时间,
				// type信息类型(图片、语音、文字),top置顶，tip语音时长,headlogo发送者头像,
				// status消息状态，messageId消息id，chatItemState消息未发送此项有值,nickname昵称,disturb是否是免打扰
				final YxtMessage m = new YxtMessage();
				m.myname = GlobalDatasYxt.getUser(mContext).getMobile();
				m.userid = roomIds;
				m.userName = roomName;
				m.msg = msg;
				m.date = yxtMucMsgHistory.getCreateDate();
				m.from = from;
				m.type = type;
				m.top = top;
				m.tip = tip;
				m.headlogo = headlogo;
				m.status = status;
				m.messageId = yxtMucMsgHistory.getPacketID();
				m.chatItemState = "";
				m.nickname = nickName;
				m.disturb = disturb;
				m.memberjid = memberjid;

				// Every call inserts the message; the steps below run only for the flagged ones.
				YXTDBManager.getInstance(mContext).M_add(m);

				// 添加到消息列表
				// 对应信息:myname登陆者姓名、节点id，userid接受者和发送者id,userName接受者和发送者姓名,msg信息内容,date时间,
				// nickname昵称 ,type信息类型(此值会随着消息体动态修改,top置顶，tip语音时长，chatItemState消息未发送此项有值,
				// disturb是否是免打扰)
				if (first) {
					final YxtChatView messages = new YxtChatView();
					List<YxtChatView> repeatMsg = YXTDBManager.getInstance(
							mContext).C_groupInfo(
							GlobalDatasYxt.getUser(mContext).getMobile(), roomIds);

					// An existing row is updated with this message's sender, text, date, type and
					// logo, and the update call is not given top or disturb. A missing row is
					// created with the top and disturb passed in.
					if (repeatMsg.size() != 0) {
						YXTDBManager.getInstance(mContext).C_upMessageData(
								roomIds, roomName,
								nickName, msg,
								yxtMucMsgHistory.getCreateDate(), type, headlogo,
								"");
					} else {
						messages.myname = GlobalDatasYxt.getUser(mContext)
								.getMobile();
						messages.userid = roomIds;
						messages.userName = roomName;
						messages.nickName = nickName;
						messages.msg = msg;
						messages.date = yxtMucMsgHistory.getCreateDate();
						messages.type = type;
						messages.top = top;
						messages.headlogo = headlogo;
						messages.chatItemState = "";
						messages.disturb = disturb;
						YXTDBManager.getInstance(mContext).C_add(messages);
					}
				}
				// 最后一条消息处理完后，若已接入云校通且需记录打开时间，则清除角标并保存时间
				if (last) {
					if (GlobalDatasYxt.isYXTAccessed()) {
						YXTBadgeManager.getInstance().clean();
						Savetime.savetime(
								"open",
								GlobalDatasYxt.getUser(mContext)
										.getUserid(), mContext);
					}
					
				}
			}
		}.start();
	}

}
