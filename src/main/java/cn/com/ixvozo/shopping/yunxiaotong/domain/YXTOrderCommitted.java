package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A fee order made for Alipay: its id, order number and amount.
 */
public class YXTOrderCommitted {

	private int id;
	private String orderNo;
	private double amount;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
