/*
 * Keeps every marker and polyline it adds to the AMap in two lists, so removeFromMap can take them
 * all off again and zoomToSpan can fit the camera around them. mAMap must be set before addLine,
 * addMarker or addStartAndEndMarker is called, since each adds through it; the last also needs
 * startPoint and endPoint.
 */
package com.telvarex.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Base of the route overlays: draws a route's lines and its start/end (and node) markers on an
 * AMap, removes them again and moves the camera over the whole route.
 */
public class RouteOverlay {
	protected Context mContext;
	protected AMap mAMap;
	protected LatLng startPoint;
	protected LatLng endPoint;
	protected boolean nodeIconVisible = true;
	protected ArrayList<Marker> markers = new ArrayList<Marker>();
	protected ArrayList<Polyline> polylines = new ArrayList<Polyline>();

	public RouteOverlay(Context context) {
		mContext = context;
	}

	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Polyline p : polylines) {
			p.remove();
		}
		// The lists are cleared after removal, so a second call does nothing and a later route
		// starts empty.
		markers.clear();
		polylines.clear();
	}

	public void zoomToSpan() {
		// Without both end points the camera stays where it is.
		if (startPoint == null || endPoint == null) {
			return;
		}
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		b.include(startPoint);
		b.include(endPoint);
		for (Polyline p : polylines) {
			// Each point of every stored line is included, so detours beyond start and end stay on
			// screen; the 50 is padding in pixels around the bounds.
			for (LatLng l : p.getPoints()) {
				b.include(l);
			}
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}

	protected void addLine(ArrayList<LatLng> points) {
		polylines.add(mAMap.addPolyline(new PolylineOptions().addAll(points).width(12).color(Color.parseColor("#3A7BD5"))));
	}

	protected void addMarker(LatLng point, String title, float hue) {
		markers.add(mAMap.addMarker(new MarkerOptions().position(point).title(title)
				.icon(BitmapDescriptorFactory.defaultMarker(hue))));
	}

	protected void addStartAndEndMarker() {
		addMarker(startPoint, "起点", BitmapDescriptorFactory.HUE_GREEN);
		addMarker(endPoint, "终点", BitmapDescriptorFactory.HUE_RED);
	}
}
