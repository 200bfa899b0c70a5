package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The common answer of the school API: Status 1 carries Content, Status 0 carries Message.
 * Content is kept as text; callers parse it again with JSON.parseObject/parseArray.
 */
public class YxtMessageResult {

	private int Status;
	private String Content;
	private String Message;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}
}
