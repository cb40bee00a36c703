// Stand-in for the AMap search SDK (com.amap.api.services): one step (leg) of a driving path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {

	private List<LatLonPoint> polyline;
	private float distance;

	DriveStep(List<LatLonPoint> polyline, float distance) {
		this.polyline = polyline;
		this.distance = distance;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	/** metres */
	public float getDistance() {
		return distance;
	}
}
