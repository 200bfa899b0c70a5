/*
 * Bundles an order number and amount with the Alipay settings it is paid with, as a plain bean;
 * every getter returns the value last passed to its setter, and nothing here checks, formats or
 * combines them.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * An order made for Alipay: order number, amount and the Alipay account settings.
 */
public class YXTOrderBack {

	private String orderNo;
	/**
	 * amount is a double, so a value such as 0.1 is kept as the nearest binary fraction; it stays
	 * 0.0 until set.
	 */
	private double amount;
	private String aliPayNotifyurl;
	private String alipayPartner;
	private String alipayAccount;
	/**
	 * The two key fields are plain Strings, stored and returned as given; this class does no
	 * signing or parsing with them.
	 */
	private String alipayPrivateKey;
	private String alipayPublicKey;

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
}
