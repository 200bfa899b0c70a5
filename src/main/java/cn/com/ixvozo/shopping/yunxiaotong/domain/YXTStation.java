package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A station (area) the app works in; its code is sent with the news and course requests.
 */
public class YXTStation {

	private String stationCode;
	private String stationName;

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
}
