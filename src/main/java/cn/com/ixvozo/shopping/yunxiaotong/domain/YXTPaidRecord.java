/*
 * Holds one paid fee as a plain bean of title, name, logo, amount, order number, pay time and pay
 * way, each returned as its setter stored it.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A fee already paid. payWay 0 Alipay, 1 WeChat, 2 UnionPay, 3 offline.
 */
public class YXTPaidRecord {

	private String title;
	private String name;
	private String logo;
	private double amount;
	private String orderNo;
	private String payTime;
	/**
	 * payWay is 0 until set, which reads as Alipay; a value outside 0 to 3 is not rejected here.
	 */
	private int payWay;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}
}
