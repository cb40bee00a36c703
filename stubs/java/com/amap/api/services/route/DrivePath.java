// Stand-in for the AMap search SDK (com.amap.api.services): a driving path, as a list of steps.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {

	private List<DriveStep> steps;
	private float distance;

	DrivePath(List<DriveStep> steps, float distance) {
		this.steps = steps;
		this.distance = distance;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}

	/** metres */
	public float getDistance() {
		return distance;
	}
}
