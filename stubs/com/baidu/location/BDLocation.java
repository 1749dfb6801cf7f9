/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one fix as
 * the stand-in LocationClient reports it, with the SDK's location type codes. Only the members the
 * app calls.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeOffLineLocationFail = 67;
	public static final int TypeOffLineLocationNetworkFail = 68;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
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
