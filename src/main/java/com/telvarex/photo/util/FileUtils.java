package com.telvarex.photo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * Shrinking and saving of camera pictures.
 */
public class FileUtils {
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/highzou/";

	/** The whole-number factor (at least 1) that brings old width and height within the new ones. */
	public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
		return Math.max(1, Math.max(oldWidth / newWidth, oldHeight / newHeight));
	}

	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/** Saves the bitmap as SDPATH/picName.JPEG and returns that file. */
	public static File saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		dir.mkdirs();
		File f = new File(dir, picName + ".JPEG");
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}
}
