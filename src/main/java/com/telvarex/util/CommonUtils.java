package com.telvarex.util;

import android.os.Environment;

public class CommonUtils {

	/** Whether external storage is mounted and writable. */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
