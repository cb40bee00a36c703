/*
 * Shows a map with a marker at the destination given by the end_point_lat and end_point_lon
 * extras, locates the device once and then asks the route search for a driving route from there to
 * the destination. The location listener starts that search with this activity as its listener.
 * onDriveRouteSearched replaces the marker with an overlay of the first path and puts the path's
 * length in the title. The title follows each stage: locating, then the distance, or the plain
 * title after a failure. MapView needs the activity's lifecycle calls forwarded, which the
 * lifecycle overrides below do.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.telvarex.amap.DrivingRouteOverlay;

import java.util.ArrayList;

/**
 * 导航：the driving way from the current location to the point of the extras end_point_lat /
 * end_point_lon (doubles), drawn on the map.
 */
public class RouteActivity extends Activity implements RouteSearch.OnRouteSearchListener {
	private MapView mapView;
	private AMap aMap;
	private LatLonPoint endPoint;
	private AMapLocationClient locationClient;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}
		});
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// A missing extra defaults to 0, so the destination falls back to latitude 0 and longitude
		// 0.
		endPoint = new LatLonPoint(getIntent().getDoubleExtra("end_point_lat", 0), getIntent().getDoubleExtra("end_point_lon", 0));
		LatLng end = new LatLng(endPoint.getLatitude(), endPoint.getLongitude());
		aMap.addMarker(new MarkerOptions().position(end).title("终点"));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 12));
		title.setText("正在定位...");

		locationClient = new AMapLocationClient(getApplicationContext());
		// Once-location mode requests a single fix, which in turn starts a single route search.
		locationClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// A non-zero error code means there is no fix; the user sees the client's error
				// text and no route is searched.
				if (location.getErrorCode() != 0) {
					title.setText("导航");
					Toast.makeText(RouteActivity.this, location.getErrorInfo(), Toast.LENGTH_SHORT).show();
					return;
				}
				RouteSearch routeSearch = new RouteSearch(RouteActivity.this);
				routeSearch.setRouteSearchListener(RouteActivity.this);
				// Driving query with mode 0, no waypoints, no areas to avoid and no road to avoid.
				routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
						new LatLonPoint(location.getLatitude(), location.getLongitude()), endPoint), 0,
						new ArrayList<LatLonPoint>(), null, ""));
			}
		});
		locationClient.startLocation();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only result code 1000 with at least one path counts as a result; anything else resets
		// the title and shows the no_result string.
		if (rCode == 1000 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			// Clearing removes the destination marker added in onCreate before the route overlay
			// is drawn.
			aMap.clear();
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(this, aMap, result.getPaths().get(0),
					result.getStartPos(), result.getTargetPos());
			overlay.setNodeIconVisibility(false);
			overlay.addToMap();
			overlay.zoomToSpan();
			// The path distance is divided by 1000 to give kilometres with one decimal, so 12345
			// becomes 12.3.
			title.setText(String.format("全程约%.1f公里", result.getPaths().get(0).getDistance() / 1000));
		} else {
			title.setText("导航");
			Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only driving routes are requested, so the bus and walk callbacks do nothing.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationClient.onDestroy();
		mapView.onDestroy();
	}
}
