/*
 * Converts a density-independent size to pixels using the application's display metrics.
 */
package com.telvarex.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Getdp2px {
	public int dp2px(int dp,Context context) {
		Resources resources = context.getApplicationContext().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics);
		// The cast truncates; for example, 3 dp at density 1.5 gives 4.5 px and returns 4.
		return (int) px;
	}

}
