/*
 * Fades in an image the first time a given URI finishes loading into an ImageView, and remembers
 * that URI so later loads show it without animation.
 */
package com.telvarex.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static, so it is shared by every listener instance; the synchronized wrapper lets loader
	 * threads add entries concurrently. It gains one entry per distinct URI that was animated.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only animates when a bitmap was produced and the target is an ImageView; the second load
		// of the same URI skips the 500 ms fade.
		if (loadedImage != null && view instanceof ImageView && !displayedImages.contains(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
			displayedImages.add(imageUri);
		}
	}
}
