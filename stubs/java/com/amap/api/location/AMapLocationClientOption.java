// Stand-in for the AMap location SDK (com.amap.api.location): the client's options. Only the
// interval and once-mode change what the stand-in does; the rest are accepted.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	long interval = 2000;
	boolean onceLocation = false;

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	/**
	 * The mode, GPS-first, timeout, address, sensor, Wi-Fi scan and cache settings are ignored in
	 * this stub, whereas the AMap SDK applies each of them.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long timeout) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean wifiScan) {
		return this;
	}

	public AMapLocationClientOption setLocationCacheEnable(boolean cacheEnable) {
		return this;
	}
}
