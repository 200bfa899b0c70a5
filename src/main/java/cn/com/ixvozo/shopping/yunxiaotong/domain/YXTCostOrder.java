/*
 * Carries one fee payment line: who pays, for which student, which item, how many and at what
 * amount, plus a remark. Each value is kept exactly as it is set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One fee item to pay, sent by NetImplYxt.getPostStrWithCostOrder.
 */
public class YXTCostOrder {

	private String parentId;
	private String studentId;
	private String itemId;
	private int count;
	/**
	 * amount stays a string, so no number parsing or rounding happens here, and nothing ties it to
	 * count.
	 */
	private String amount;
	private String remark;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
