/*
 * Turns each incoming chat or group-chat message into a stored message, a conversation row, a
 * broadcast and a badge update. processPacket ignores stanzas without a body and takes the sender
 * id from the address part before '/'. For group chats it also derives the member address and the
 * nickname, skips message ids that are already stored, and reads the group's top and disturb
 * settings. The display name is looked up by 'pid' in cList, then in rList, with a fallback to the
 * upper-cased text before '@'. The body is parsed as JSON, and a notice id triggers a server
 * read-status call. Every database call and the broadcast use the static context that the
 * constructor sets.
 */
package cn.com.ixvozo.shopping.yunxiaotong.smack;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageCommon;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * 个人及群组消息监听器，接收消息并入库
 */
public class PersonPacketListener implements StanzaListener {

	/**
	 * Static, so the context passed to the most recently constructed listener serves every
	 * instance.
	 */
	public static Context c;
	private List<YxtMessage> repeatMsg;
	private List<YxtChatView> chatView;
	private String name;// userid
	private String top;
	private String disturb;
	/**
	 * repeat, top and disturb hold values for one message and are reassigned in each processPacket
	 * call before they are read.
	 */
	private boolean repeat = false;

	/**
	 * cList is searched first for the sender's name and head logo; rList is searched after it for
	 * the name alone.
	 */
	private List<HashMap<String, String>> cList;
	private List<HashMap<String, String>> rList;

	public PersonPacketListener(Context c, String name, List<HashMap<String, String>> l, List<HashMap<String, String>> r) {
		super();
		this.name = name;
		PersonPacketListener.c = c;
		this.cList = l;
		this.rList = r;
	}

	// 消息提示音
	@SuppressWarnings("unused")
	private void startAlarm() {
		// Plays the system default ringtone once; any exception is printed and swallowed.
		try {

			Uri notifyUri = getSystemDefultRingtoneUri();
			if (notifyUri != null) {
				MediaPlayer mMediaPlayer = MediaPlayer.create(c, notifyUri);
				mMediaPlayer.setLooping(false);
				try {

					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
					}
					mMediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Uri getSystemDefultRingtoneUri() {
		return Settings.System.DEFAULT_RINGTONE_URI;
	}

	public List<HashMap<String, String>> getcList() {
		return cList;
	}

	public void setcList(List<HashMap<String, String>> cList) {
		this.cList = cList;
	}

	public List<HashMap<String, String>> getrList() {
		return rList;
	}

	public void setrList(List<HashMap<String, String>> rList) {
		this.rList = rList;
	}

	@Override
	public void processPacket(Stanza packet) {

		Message message = (Message) packet;
		if (message.getBody() != null) {
			String form = message.getFrom();
			System.out.println("from:" + form);// 发送人
			// The sender address without its resource part serves as the conversation id.
			String userId = form.split("/")[0];// 每条信息中发送人ID
			// 对群组消息特殊处理
			String memberJid = "";
			if (Message.Type.groupchat == message.getType()) {
				// The group resource must look like "nick+member", or memberJid stays empty. For
				// example, "Tom+u1" gives the memberJid "u1@" plus CHAT_HOST and the nickName
				// "Tom".
				String[] resource = form.split("/");
				memberJid = resource.length > 1 ? resource[1] : "";
				String[] member = memberJid.split("\\+");
				memberJid = member.length > 1 ? member[1] + "@" + ConstantYXT.CHAT_HOST : "";
			}
			String messageId = message.getStanzaId();

			String nickName = "";
			// 接收消息checkGroup
			if (Message.Type.groupchat == message.getType()) {
				// The nickname is the resource text before '+'. With no '+' the whole resource is
				// kept, and with no '/' it stays empty.
				nickName = form.split("/").length > 1 ? form.split("/")[1] : "";
				if (nickName.split("\\+")[0] != null) {
					nickName = nickName.split("\\+")[0];
				}

				// A non-empty result from M_repeat means this message id is already stored for
				// this user, so the message is skipped.
				repeatMsg = YXTDBManager.getInstance(c).M_repeat(name, messageId);
				if (repeatMsg.size() == 0) {
					repeat = false;

				} else {
					repeat = true;

				}
				// 群组置顶以及免打扰状态
				chatView = YXTDBManager.getInstance(c).C_groupInfo(name, userId);
				// If no conversation is stored for the group, both settings stay empty.
				if (chatView.size() > 0) {
					top = chatView.get(0).getTop();
					disturb = chatView.get(0).getDisturb();
				} else {
					top = "";
					disturb = "";
				}
			} else {
				// Direct messages are never checked for duplicates.
				disturb = "";
				top = "";
				repeat = false;
			}

			String headlogo = "";
			String userName = "";
			if (userName.equals("")) {
				// Names come from cList first. rList is tried only when cList is non-empty and has
				// no match.
				if (cList != null && cList.size() != 0) {
					for (int i = 0; i < cList.size(); i++) {
						String id = cList.get(i).get("pid");
						if (id.equals(userId)) {
							userName = cList.get(i).get("name");
							headlogo = cList.get(i).get("headlogo");
							break;
						}
					}
					// 查看好友表
					if ("".equals(userName)) {
						for (int i = 0; i < rList.size(); i++) {
							String id = rList.get(i).get("pid");
							if (id.equals(userId)) {
								userName = rList.get(i).get("name");
								break;
							}
						}
					}
					// 没找到名字，取@前面部分作为名字
					if ("".equals(userName)) {
						// Fallback name: for example, 'ab12' before the '@' becomes 'AB12'.
						userName = form.split("@")[0].toUpperCase();
					}
				} else {
					userName = form.split("@")[0].toUpperCase();
				}
			}

			if (!repeat) {
				// 接收到的信息JSON
				String body = message.getBody();
				DelayInformation extension = (DelayInformation) message.getExtension("x", "jabber:x:delay");
				// 离线消息
				String time;
				// A delay stamp keeps the message's original send time. Otherwise the receive time
				// is recorded as yyyy-MM-dd HH:mm:ss.
				DelayInformation info = DelayInformation.from(packet);
				if (info != null) {
					Date date = info.getStamp();
					time = TimeRender.getDate(date);
					System.out.println("离线消息时间：" + time);
				} else {
					if (nickName.equals("")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 获取当前时间
						Date now = new Date(System.currentTimeMillis());
						String newtime = sdf.format(now);
						time = newtime;
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 获取当前时间
						Date now = new Date(System.currentTimeMillis());
						String newtime = sdf.format(now);
						time = newtime;
					}
					System.out.println("在线消息时间" + time);
				}

				// 解析JSON
				YxtMessageCommon result = JSON.parseObject(body, YxtMessageCommon.class);
				// A body that parses to null stores nothing and sends no broadcast.
				if (result != null) {

					if (result.getNoticeid() != null) {
						// Both ids are upper-cased before the read-status call with status 0; the
						// response is ignored on success and on error.
						String noticeid = result.getNoticeid().toUpperCase();
						String userid = GlobalDatasYxt.getUser(c).getUserid().toUpperCase();
						// 设置每条已读状态值
						CloudClientYXT.doHttpRequest(c, ConstantYXT.change_status, NetImplYxt.getInstance().setStatus(noticeid, userid, 0), null, new JSONResultHandler() {
							@Override
							public void onSuccess(String response) {

							}

							@Override
							public void onError(String errorMessage) {
							}

						});
					}

					String content = result.getContent();
					String type = result.getType();
					String tip = result.getLength() + "";

					String activityId = null;
					System.out.println("收到信息content：" + content);
					System.out.println("收到信息type：" + type);
					System.out.println("收到信息tip：" + tip);
					// Only this sender's messages get the system label, an empty nickname and an
					// activityId from the payload id; all others keep activityId null.
					if (userId.equals("sender@im.chat-service.example")) {
						userName = "系统消息";
						nickName = "";
						activityId = result.getId();
					}

					// Group messages store an empty userName and rely on nickName to identify the
					// member.
					if (Message.Type.groupchat == message.getType()) {
						userName = "";
					}

					YxtMessage m = new YxtMessage();
					m.myname = name;
					m.userid = userId;
					m.userName = userName;
					m.msg = content;
					m.date = time;
					m.from = "IN";
					m.type = type;
					m.top = "";
					m.tip = tip;
					m.headlogo = headlogo;
					// Every stored incoming message starts as unread and is marked IN.
					m.status = "unread";
					m.messageId = messageId;
					m.chatItemState = "";
					m.nickname = nickName;
					m.disturb = "";
					m.activityId = activityId;
					m.body = body;
					m.memberjid = memberJid;
					YXTDBManager.getInstance(c).M_add(m);
					System.out.println("【收到来自" + userName + "的新消息】：" + content);

					// 会话列表中已存在则更新，否则新增
					List<YxtChatView> repeatMsg = YXTDBManager.getInstance(c).C_groupInfo(name, userId);
					if (repeatMsg.size() != 0) {
						YXTDBManager.getInstance(c).C_upMessageData(userId, userName, nickName, content, time, type, headlogo, "");

					} else {
						YxtChatView messages = new YxtChatView();
						messages.myname = name;
						messages.userid = userId;
						messages.userName = userName;
						messages.nickName = nickName;
						messages.msg = content;
						messages.date = time;
						messages.type = type;
						messages.top = top;
						messages.headlogo = headlogo;
						messages.chatItemState = "";
						messages.disturb = disturb;
						messages.activityId = activityId;
						messages.body = body;
						YXTDBManager.getInstance(c).C_add(messages);
					}
					// Receivers must register for 'newMessage.action' and read the message under
					// the 'message' key.
					Intent intent = new Intent("newMessage.action");
					Bundle bundle = new Bundle();
					bundle.putSerializable("message", m);
					intent.putExtras(bundle);
					c.sendBroadcast(intent);

					// The badge count for this sender grows by one for each stored message.
					YXTBadgeManager.getInstance().updateCountOneByOne(userId);
				}
			}
		}
	}

}
