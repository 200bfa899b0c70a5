package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A fee item a parent has to pay for one child: the amount as text, the end date ("date time"),
 * and enableWxPay 1 when WeChat pay is offered besides Alipay.
 */
public class YXTCostProjectDetail {

	private String id;
	private String title;
	private String logo;
	private String studentId;
	private String studentName;
	private String amount;
	private String endTime;
	private int enableWxPay;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getEnableWxPay() {
		return enableWxPay;
	}

	public void setEnableWxPay(int enableWxPay) {
		this.enableWxPay = enableWxPay;
	}
}
