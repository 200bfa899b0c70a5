/*
 * Turns the attachment JSON of a custom message into either a NoticeAttachment or a
 * ShareAttachment.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件的解析：带通知类型（types）的是通知消息，其余是分享消息
 */
public class CustomAttachParser implements MsgAttachmentParser {

	@Override
	public MsgAttachment parse(String attach) {
		JSONObject data = JSON.parseObject(attach);
		// Only the presence of the "types" key decides the kind, not its value. Any object without
		// that key is read as a share, and fields it lacks are left null.
		if (data.containsKey("types")) {
			return new NoticeAttachment(data.getString("content"), data.getString("types"), data.getString("id"));
		}
		return new ShareAttachment(data.getString("url"), data.getString("logo"), data.getString("title"),
				data.getString("content"));
	}
}
