// Stand-in for the AMap location SDK (com.amap.api.location): a fix (an android.location.Location)
// with its city and adcode, or an error (error code not 0).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String city = "";
	private String adCode = "";
	private int errorCode = 0;
	private String errorInfo = "success";

	AMapLocation(Location fix, String city, String adCode) {
		super(fix);
		this.city = city;
		this.adCode = adCode;
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getAdCode() {
		return adCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
