package cn.com.ixvozo.shopping.yunxiaotong.nim.location.model;

/**
 * One location fix as NimLocationManager reports it: the coordinates, when the fix has them, and
 * the address found for them ("" when none was found).
 */
public class NimLocation {

	private final boolean hasCoordinates;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	/** A fix without coordinates: no location could be had. */
	public NimLocation() {
		this(false, 0, 0, "");
	}

	public NimLocation(double latitude, double longitude, String addrStr) {
		this(true, latitude, longitude, addrStr);
	}

	private NimLocation(boolean hasCoordinates, double latitude, double longitude, String addrStr) {
		this.hasCoordinates = hasCoordinates;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public boolean hasCoordinates() {
		return hasCoordinates;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
