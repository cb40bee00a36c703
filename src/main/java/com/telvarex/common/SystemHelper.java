/*
 * Gathers helpers for reading the app version name, building the shared image display options, and
 * downloading a bitmap from a URL.
 */
package com.telvarex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorsavik.highzou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 系统工具：版本号、图片显示选项、分享缩略图的网络图片
 */
public class SystemHelper {

	/**
	 * Returns "" when the package manager cannot find this package.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Builds a new options object on each call, using one placeholder for loading, empty URIs and
	 * failures, and caching in memory and on disk.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** Reads an image from the network and closes the stream; an answer that is no image throws. */
	public static Bitmap decodeRemoteBitmap(URL u) throws IOException {
		// This blocks on network I/O, so callers must run it off the main thread.
		InputStream in = u.openStream();
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode; turning that into an
			// IOException gives callers one failure path.
			if (b == null) {
				throw new IOException("image decode failed");
			}
			return b;
		} finally {
			// Closes the stream even when decoding throws.
			in.close();
		}
	}
}
