// Part of the AMap stand-in (no AMap servers here): loads the place list that the stand-in ships,
// stubs/amap/places.txt (lines "name|district|adcode", read relative to the project directory),
// for Inputtips and for the location stand-in's city adcode. Not an AMap SDK class.
package com.amap.api.services.help;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlaceList {

	public static final String FILE = "stubs/amap/places.txt";

	/** Each entry is {name, district, adcode}. */
	public static List<String[]> load() throws IOException {
		List<String[]> places = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#") && line.split("\\|").length == 3) {
					places.add(line.split("\\|"));
				}
			}
		} finally {
			reader.close();
		}
		return places;
	}
}
