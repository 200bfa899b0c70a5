package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The answer of an upload: Status 1 carries Content (the stored file names as a JSON array, as
 * text), Status 0 carries Message.
 */
public class YXTUploadResult {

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
