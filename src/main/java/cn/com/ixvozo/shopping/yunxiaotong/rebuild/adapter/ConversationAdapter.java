/*
 * Builds each row of the conversation list. A row whose myname is "Action" becomes the activity
 * entry. A row whose userid matches one of the logged-in user's RoomIds becomes a group row, the
 * system sender becomes a notice row, and any other row becomes a friend row. Every branch sets
 * every view and the click listener, because convertView is reused across rows of different kinds.
 * Unread counts come from the local message database on each getView call, and the click builds
 * the chat intent for the row's kind.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTActionListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YxtClientActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YxtGroupChatActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.smack.TimeRender;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 会话列表（消息标签）：第一行是固定的“校园活动”入口（myname 为 "Action" 的占位行），其余每行是一个
 * 好友或班级群的最后一条消息和未读条数。群行的 userid 是登录者某个班级群的 RoomId，点开群聊，其余点开单聊；
 * 系统消息的会话以只读方式打开（flag "sender"）。
 */
public class ConversationAdapter extends BaseAdapter {

	/** 系统消息的发送者 */
	private static final String SYSTEM_SENDER = "sender@im.chat-service.example";

	private final Context context;
	private final List<YxtChatView> list;

	public ConversationAdapter(Context context, List<YxtChatView> list) {
		this.context = context;
		// The list is kept by reference, so changes by the caller appear after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_conversation, parent, false);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.conversation_head);
		TextView name = (TextView) convertView.findViewById(R.id.conversation_name);
		TextView date = (TextView) convertView.findViewById(R.id.conversation_date);
		TextView msg = (TextView) convertView.findViewById(R.id.conversation_msg);
		TextView unread = (TextView) convertView.findViewById(R.id.conversation_unread);

		final YxtChatView row = list.get(position);
		// The entry row clears the date and hides the unread badge, so a reused view shows nothing
		// left over from an earlier conversation row.
		if ("Action".equals(row.myname)) {
			head.setImageResource(R.drawable.inform_icon);
			name.setText(R.string.chat_action_entry);
			msg.setText(R.string.chat_action_entry_sub);
			date.setText("");
			unread.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, YXTActionListActivity.class));
				}
			});
			return convertView;
		}

		// Checked before the system sender, so a room id is always treated as a group.
		final String roomName = roomName(row.userid);
		final boolean system = SYSTEM_SENDER.equals(row.userid);
		if (roomName != null) {
			head.setImageResource(R.drawable.school_icon);
			name.setText(roomName);
		} else if (system) {
			head.setImageResource(R.drawable.chat_notice_ico);
			name.setText(R.string.chat_system_name);
		} else {
			// The default head is set first, so a reused view never keeps another friend's logo
			// when this row has none.
			head.setImageResource(R.drawable.y_you);
			if (row.headlogo != null && !row.headlogo.equals("")) {
				BitmapImpl.getInstance().displayYxt(head, ConstantYXT.REMOTE_HEADLOGO_URL + row.headlogo, R.drawable.y_you);
			}
			name.setText(row.userName);
		}
		String text = text(row);
		// Group rows prefix the last message with its sender's nickname, as in "nick: text".
		if (roomName != null && row.nickName != null && !row.nickName.equals("")) {
			text = row.nickName + ": " + text;
		}
		msg.setText(text);
		date.setText(shortDate(row.date));
		// Runs a database query for this conversation on every getView call.
		int count = unreadCount(row);
		unread.setText(String.valueOf(count));
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Every chat page receives row.myname as USERID; group and single chats differ
				// only in the extras below.
				intent.putExtra("USERID", row.myname);
				if (roomName != null) {
					intent.setClass(context, YxtGroupChatActivity.class);
					intent.putExtra("groupId", row.userid);
					intent.putExtra("groupName", roomName);
					intent.putExtra("top", row.top);
					intent.putExtra("disturb", row.disturb);
				} else {
					intent.setClass(context, YxtClientActivity.class);
					intent.putExtra("userId", row.userid);
					intent.putExtra("userName", row.userName);
					intent.putExtra("yourhead", row.headlogo);
					if (system) {
						intent.putExtra("flag", "sender");
					}
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/** 登录者班级群里 RoomId 为 userid 的群名；不是群时为 null */
	private String roomName(String userid) {
		// Each room string is parsed as JSON on every call. No RoomIds, or a null userid, gives
		// null, so the row is not treated as a group.
		String[] rooms = GlobalDatasYxt.getUser(context).getRoomIds();
		if (rooms != null) {
			for (String room : rooms) {
				YXTRoomInfo info = JSON.parseObject(room, YXTRoomInfo.class);
				if (userid != null && userid.equals(info.getRoomId())) {
					return info.getRoomName();
				}
			}
		}
		return null;
	}

	/** 最后一条消息：文字照原样，图片、语音、链接显示为类型 */
	private String text(YxtChatView row) {
		if ("IMAGE".equals(row.type)) {
			return context.getString(R.string.chat_msg_image);
		} else if ("AUDIO".equals(row.type)) {
			return context.getString(R.string.chat_msg_audio);
		} else if ("WEB".equals(row.type)) {
			return context.getString(R.string.chat_msg_web);
		}
		return row.msg == null ? "" : row.msg;
	}

	/** 今天的消息只显示时刻，更早的只显示日期 */
	private static String shortDate(String date) {
		if (date == null) {
			return "";
		}
		// For a stored time "yyyy-MM-dd HH:mm:ss", a date part equal to today gives the first five
		// characters of the time, so "12:30:45" becomes "12:30". Any other date gives the date
		// part, and a string with no space is returned whole.
		String[] parts = date.split(" ");
		if (parts.length == 2 && parts[0].equals(TimeRender.getToday())) {
			return parts[1].length() >= 5 ? parts[1].substring(0, 5) : parts[1];
		}
		return parts[0];
	}

	/** 这个会话里收到而还没看的消息条数 */
	private int unreadCount(YxtChatView row) {
		int count = 0;
		// Counts the messages between myname and userid whose status is "unread"; other statuses
		// are not counted.
		for (YxtMessage m : YXTDBManager.getInstance(context).M_query(row.myname, row.userid)) {
			if ("unread".equals(m.getStatus())) {
				count++;
			}
		}
		return count;
	}
}
