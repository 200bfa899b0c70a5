package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * Today's punch settings for a user at a school: the start and end of the working day, the wifi
 * and the coordinates that count as in range, the server time, and today's punches so far
 * (null while not punched).
 */
public class YXTAttendenceConfig {

	private String wifiMac;
	private String wifiName;
	private double longitude;
	private double latitude;
	private String shangbanTime;
	private String xiabanTime;
	private String nowTime;
	private PunchData shangbanData;
	private PunchData xiabanData;

	public String getWifiMac() {
		return wifiMac;
	}

	public void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getShangbanTime() {
		return shangbanTime;
	}

	public void setShangbanTime(String shangbanTime) {
		this.shangbanTime = shangbanTime;
	}

	public String getXiabanTime() {
		return xiabanTime;
	}

	public void setXiabanTime(String xiabanTime) {
		this.xiabanTime = xiabanTime;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public PunchData getShangbanData() {
		return shangbanData;
	}

	public void setShangbanData(PunchData shangbanData) {
		this.shangbanData = shangbanData;
	}

	public PunchData getXiabanData() {
		return xiabanData;
	}

	public void setXiabanData(PunchData xiabanData) {
		this.xiabanData = xiabanData;
	}

	/**
	 * One punch: its record id, when it was made ("yyyy-MM-dd HH:mm:ss"), the wifi name or the
	 * address it was made at, and its status (0 normal, 1 late, 2 early, 3 outside).
	 */
	public static class PunchData {

		private int id;
		private String createTime;
		private String wifiName;
		private String address;
		private int status;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getWifiName() {
			return wifiName;
		}

		public void setWifiName(String wifiName) {
			this.wifiName = wifiName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
