/*
 * Holds a notice's content, type and related id, and writes them back as JSON under the same three
 * keys that CustomAttachParser reads.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 通知消息的附件：内容、通知类型（AddMail、ReplyMail、NewActivity、Activity、ActivityReply、FriendCircle、
 * Notice、PayItem）和相关记录的 id（可为空）
 */
public class NoticeAttachment implements MsgAttachment {

	private String content;
	private String types;
	private String id;

	public NoticeAttachment(String content, String types, String id) {
		this.content = content;
		this.types = types;
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public String getTypes() {
		return types;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toJson(boolean send) {
		JSONObject data = new JSONObject();
		data.put("content", content);
		data.put("types", types);
		data.put("id", id);
		return data.toJSONString();
	}
}
