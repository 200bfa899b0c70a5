package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A letter to a school's principal, as its writer sees it; replycontent stays null until the
 * principal replies.
 */
public class YXTXiaozhang {

	private String schoolid;
	private String mailcontent;
	private String replycontent;

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getMailcontent() {
		return mailcontent;
	}

	public void setMailcontent(String mailcontent) {
		this.mailcontent = mailcontent;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}
}
