package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The JSON body of a non-text chat message: content, type (picture, voice, ...) and voice length.
 */
public class YxtMucMsgBody {

	private String content;
	private String type;
	private String length;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
