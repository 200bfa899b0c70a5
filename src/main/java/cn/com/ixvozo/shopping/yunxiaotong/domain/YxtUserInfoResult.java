package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The user-info answer read as a whole: Status 1 carries the user as Content.
 */
public class YxtUserInfoResult {

	private int Status;
	private YXTUserInfo Content;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

	public YXTUserInfo getContent() {
		return Content;
	}

	public void setContent(YXTUserInfo Content) {
		this.Content = Content;
	}
}
