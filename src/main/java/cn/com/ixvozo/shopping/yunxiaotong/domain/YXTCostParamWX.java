/*
 * Holds the values of a WeChat pay request as strings, one field per request parameter. The
 * accessors store and return them unchanged.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A fee order made for WeChat pay: the fields of the WeChat pay request.
 */
public class YXTCostParamWX {

	private String appid;
	private String mch_Id;
	private String prepay_id;
	private String nonce_str;
	/**
	 * timestamp is kept as text rather than a number, so it passes on in whatever form it arrived.
	 */
	private String timestamp;
	/**
	 * sign is stored as given; nothing here computes or checks it.
	 */
	private String sign;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMch_Id() {
		return mch_Id;
	}

	public void setMch_Id(String mch_Id) {
		this.mch_Id = mch_Id;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
