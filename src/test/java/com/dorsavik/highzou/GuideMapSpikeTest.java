package com.dorsavik.highzou;

import org.junit.Test;
import org.robolectric.Robolectric;
import android.app.Activity;
import com.amap.api.maps2d.*;
import com.amap.api.maps2d.model.*;

public class GuideMapSpikeTest extends AppTestBase {
	@Test
	public void map() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mv = new MapView(a);
		mv.onCreate(null);
		a.setContentView(mv);
		AMap m = mv.getMap();
		System.out.println("MAP " + m);
		m.getUiSettings().setZoomControlsEnabled(false);
		m.setMyLocationEnabled(true);
		m.setMyLocationStyle(new MyLocationStyle());
		Marker mk = m.addMarker(new MarkerOptions().position(new LatLng(30, 120)).title("x"));
		mk.showInfoWindow();
		m.addPolyline(new PolylineOptions().add(new LatLng(30,120), new LatLng(31,121)));
		m.clear();
		mv.onResume(); mv.onPause(); mv.onDestroy();
		System.out.println("MAP OK");
	}
}
