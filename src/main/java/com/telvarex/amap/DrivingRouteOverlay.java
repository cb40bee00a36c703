package com.telvarex.amap;

import android.content.Context;

/**
 * Declares no members of its own; the constructor only forwards the context to RouteOverlay.
 */
public class DrivingRouteOverlay extends RouteOverlay {

	public DrivingRouteOverlay(Context mContext) {
		super(mContext);
	}
}
