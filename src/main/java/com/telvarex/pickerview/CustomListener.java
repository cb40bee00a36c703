package com.telvarex.pickerview;

import android.view.View;

/**
 * Called once with the view inflated from a picker's custom layout, so the caller can wire
 * up its own buttons.
 */
public interface CustomListener {
	void customLayout(View v);
}
