// Stand-in for the AMap location SDK (com.amap.api.location): a device, not AMap's servers. It
// takes the fix from Android's LocationManager (last known gps, else network location), names the
// city with android.location.Geocoder (Address.getLocality, else getAdminArea), takes the city's
// adcode from the stand-in's place list (stubs/amap/places.txt), and delivers it to the listener on
// the main thread: at once on startLocation, then every interval until stopLocation (once only in
// once-mode). With no fix it delivers error 13, without location permission error 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.help.PlaceList;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

	private Context context;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable tick = new Runnable() {
		public void run() {
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
			listener.onLocationChanged(locate());
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stopLocation() {
		handler.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return new AMapLocation(12, "缺少定位权限");
		}
		if (fix == null) {
			return new AMapLocation(13, "定位失败，没有可用的定位信息");
		}
		String city = "";
		String adCode = "";
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
				for (String[] place : PlaceList.load()) {
					if (place[0].equals(city)) {
						adCode = place[2];
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new AMapLocation(fix, city == null ? "" : city, adCode);
	}
}
