package com.telvarex.amap;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;

/**
 * Draws a driving path (from the route search) on the map: one line through its steps, a marker at
 * each step's start when node icons are visible, and the start and end markers.
 */
public class DrivingRouteOverlay extends RouteOverlay {
	private DrivePath drivePath;

	public DrivingRouteOverlay(Context mContext) {
		super(mContext);
	}

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint target) {
		super(context);
		mAMap = amap;
		drivePath = path;
		startPoint = toLatLng(start);
		endPoint = toLatLng(target);
	}

	public void addToMap() {
		ArrayList<LatLng> line = new ArrayList<LatLng>();
		line.add(startPoint);
		for (DriveStep step : drivePath.getSteps()) {
			if (nodeIconVisible && step.getPolyline().size() > 0) {
				addMarker(toLatLng(step.getPolyline().get(0)), "", BitmapDescriptorFactory.HUE_AZURE);
			}
			for (LatLonPoint p : step.getPolyline()) {
				line.add(toLatLng(p));
			}
		}
		line.add(endPoint);
		addLine(line);
		addStartAndEndMarker();
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
