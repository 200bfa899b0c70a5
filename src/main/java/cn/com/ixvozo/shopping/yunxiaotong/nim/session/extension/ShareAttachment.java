/*
 * Holds a shared link's url, logo, title and content, and writes them as JSON under the keys
 * CustomAttachParser reads for a share. Since no "types" key is ever written, the parser reads
 * this JSON back as a share.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 分享消息的附件：链接、图标、标题和内容
 */
public class ShareAttachment implements MsgAttachment {

	private String url;
	private String logo;
	private String title;
	private String content;

	public ShareAttachment(String url, String logo, String title, String content) {
		this.url = url;
		this.logo = logo;
		this.title = title;
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo() {
		return logo;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toJson(boolean send) {
		JSONObject data = new JSONObject();
		data.put("url", url);
		data.put("logo", logo);
		data.put("title", title);
		data.put("content", content);
		return data.toJSONString();
	}
}
