package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A gate pass: the QR code text and until when it is valid ("yyyy-MM-dd HH:mm:ss"), with the
 * gate device (serial number, address, port) and the card number to register on it.
 */
public class YXTUserAccess {

	private String qrCodeStr;
	private String validTime;
	private String deviceSN;
	private String deviceIP;
	private int devicePort;
	private String cardNo;

	public String getQrCodeStr() {
		return qrCodeStr;
	}

	public void setQrCodeStr(String qrCodeStr) {
		this.qrCodeStr = qrCodeStr;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
