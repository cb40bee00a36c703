/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.util.PathUtil), which cannot be had here.
 * The image folder lies under the app's files folder (the temp folder before EMClient.init).
 */
package com.hyphenate.util;

import java.io.File;

import com.hyphenate.chat.EMClient;

public class PathUtil {
	private static PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		File base = EMClient.getInstance().getContext() != null
				? EMClient.getInstance().getContext().getFilesDir()
				: new File(System.getProperty("java.io.tmpdir"));
		return new File(base, "hyphenate/image");
	}
}
