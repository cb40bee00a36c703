package com.telvarex.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorsavik.highzou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 系统工具：版本号、图片显示选项
 */
public class SystemHelper {

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
