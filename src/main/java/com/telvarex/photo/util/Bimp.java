package com.telvarex.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked so far, shared between the album/camera screens and the screens that
 * send them; max counts the pictures taken into a grid.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	public static List<String> tempSelectPath = new ArrayList<String>();
}
