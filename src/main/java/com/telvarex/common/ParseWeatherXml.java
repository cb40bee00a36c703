/*
 * Loads a list of weather codes and labels from an XML resource, one map per item element.
 */
package com.telvarex.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dorsavik.highzou.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 天气代码表: reads res/xml/weather.xml into maps {"id": code, "val": label}.
 */
public class ParseWeatherXml {

	private Context context;

	public ParseWeatherXml(Context context) {
		this.context = context;
	}

	/**
	 * Walks the pull-parser events in document order and collects the id and val attributes of
	 * each <item> start tag; an absent attribute is stored as null. A parse error stops the walk
	 * and returns the items read so far, and each call parses the resource again.
	 */
	public List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.weather);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", parser.getAttributeValue(null, "id"));
					map.put("val", parser.getAttributeValue(null, "val"));
					list.add(map);
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the parser on both success and error.
			parser.close();
		}
		return list;
	}
}
