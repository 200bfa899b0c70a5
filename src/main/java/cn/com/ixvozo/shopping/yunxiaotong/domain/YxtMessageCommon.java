package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The JSON body of a received chat message: type (TEXT, IMAGE, AUDIO, WEB, ...), content, voice length,
 * the notice id of a notice message and the id of the activity or letter a system message points to.
 */
public class YxtMessageCommon {

	private String id;
	private String noticeid;
	private String type;
	private String content;
	private String length;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
