package com.telvarex.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picked picture: a bitmap, a file path, or both. getBitmap decodes the file when only the
 * path was set.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
