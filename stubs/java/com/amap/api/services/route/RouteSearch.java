// Stand-in for the AMap search SDK (com.amap.api.services), which asks AMap's servers: a driving
// route is computed here as the straight legs from -> each passed point -> to, one step per leg,
// its distance by the haversine formula, and delivered on the main thread with rCode 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		LatLonPoint from;
		LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		FromAndTo fromAndTo;
		List<LatLonPoint> passedByPoints;

		/**
		 * The mode, avoid polygons and avoid road are ignored in this stub; AMap's route search
		 * takes each of them into account.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedByPoints = passedByPoints;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(query.fromAndTo.from);
		// A null passedByPoints throws NullPointerException in this stub, unlike AMap, where null
		// simply means a route with no waypoints.
		points.addAll(query.passedByPoints);
		points.add(query.fromAndTo.to);
		List<DriveStep> steps = new ArrayList<DriveStep>();
		float total = 0;
		for (int i = 1; i < points.size(); i++) {
			float d = distance(points.get(i - 1), points.get(i));
			steps.add(new DriveStep(Arrays.asList(points.get(i - 1), points.get(i)), d));
			total += d;
		}
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(steps, total));
		final DriveRouteResult result = new DriveRouteResult(paths, query.fromAndTo.from, query.fromAndTo.to);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onDriveRouteSearched(result, 1000);
			}
		});
	}

	/** haversine, metres */
	private static float distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
