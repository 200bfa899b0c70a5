/*
 * Holds one letter and the school's answer in a single flat record: the writer's head image, name
 * and date and the letter text, then the status, and then the school's logo and name with the
 * reply date and text. Nothing here clears or checks the reply fields against status, so callers
 * read status before showing them.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One letter to the principal with its writer and, once replied (status 1; 0 awaits a reply),
 * the school's reply.
 */
public class YXTMailBox {

	private String headLogo;
	private String userName;
	private String createDate;
	private String mailContent;
	/**
	 * status is a plain int; values other than 0 and 1 are kept as given.
	 */
	private int status;
	private String schoolLogo;
	private String schoolName;
	private String replyDate;
	/**
	 * replyDate and replyContent are set independently of status and of each other; setting one
	 * changes nothing else.
	 */
	private String replyContent;

	public String getHeadLogo() {
		return headLogo;
	}

	public void setHeadLogo(String headLogo) {
		this.headLogo = headLogo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSchoolLogo() {
		return schoolLogo;
	}

	public void setSchoolLogo(String schoolLogo) {
		this.schoolLogo = schoolLogo;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
