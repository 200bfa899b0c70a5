/*
 * Describes one course order as a plain bean: number, amount, creation time, Alipay settings of
 * the same shape as YXTOrderBack, and the list of ordered courses. Getters return exactly what
 * setters stored; nothing validates the fields or ties them to each other.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A course order of the user: number, amount, creation time ("date time"), the courses ordered and
 * the Alipay account settings it is paid with.
 */
public class YXTOrderList {

	private String orderNo;
	/**
	 * amount is kept as given and is not computed from orderList here, so it can differ from the
	 * sum of the course prices.
	 */
	private double amount;
	/**
	 * createTime stays text; splitting it on its single space yields the date part and the time
	 * part.
	 */
	private String createTime;
	private String aliPayNotifyurl;
	private String alipayPartner;
	private String alipayAccount;
	private String alipayPrivateKey;
	private String alipayPublicKey;
	/**
	 * setOrderList keeps the caller's list itself and getOrderList returns that same list, so
	 * changes through either reference show in both; it is null until set.
	 */
	private List<YXTCourseInfo> orderList;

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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAliPayNotifyurl() {
		return aliPayNotifyurl;
	}

	public void setAliPayNotifyurl(String aliPayNotifyurl) {
		this.aliPayNotifyurl = aliPayNotifyurl;
	}

	public String getAlipayPartner() {
		return alipayPartner;
	}

	public void setAlipayPartner(String alipayPartner) {
		this.alipayPartner = alipayPartner;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getAlipayPrivateKey() {
		return alipayPrivateKey;
	}

	public void setAlipayPrivateKey(String alipayPrivateKey) {
		this.alipayPrivateKey = alipayPrivateKey;
	}

	public String getAlipayPublicKey() {
		return alipayPublicKey;
	}

	public void setAlipayPublicKey(String alipayPublicKey) {
		this.alipayPublicKey = alipayPublicKey;
	}

	public List<YXTCourseInfo> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<YXTCourseInfo> orderList) {
		this.orderList = orderList;
	}
}
