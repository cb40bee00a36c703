/*
 * Static helpers that turn millisecond timestamps into a minute difference, a day count, leftover
 * seconds, an age label and formatted date strings. Each method first divides its input by 1000 to
 * work in seconds.
 */
package com.telvarex.util;

import java.text.SimpleDateFormat;

public class TimeUtils {

	private static final String TIME_FORMAT_CN = "yyyy年MM月dd日 HH:mm:ss";
	private static final String TIME_FORMAT_CN2 = "MM月dd日 HH:mm:ss";
	/**
	 * Minute difference of two millisecond timestamps, truncated; for example, 150000 and 0 give
	 * 150 s, so 2.
	 */
	public static long convertTimeToFormatDis(long timeStamp1, long timeStamp2) {
		long harf = (timeStamp1/1000) - (timeStamp2/1000);
		return harf/60;
	}
	
	public static long get_day(long timeStamp) {
		long x = (timeStamp/1000);

		// Splits the seconds into units; for example, 90061000 ms is 90061 s, giving 1 day, 1
		// hour, 1 minute and 1 second.
		long day = x / (60 * 60 * 24);
		long hour = (x  - (day * 24 * 60 * 60)) / (3600);
		long minute = (x - (day * 24 * 60 * 60) - (hour * 60 * 60)) / 60;
		long second = (x - (day * 24 * 60 * 60) - (hour * 60 * 60) - (minute * 60));

		if (second >= 60) {
			minute += (second % 60) / 60;
		}

		if (minute >= 60) {
			hour += (minute % 60) / 60;
		}
		// Negative input is clamped to 0 days.
		if (day <= 0)
			day = 0;
		return day;
	}
	
	/**
	 * Returns the leftover seconds below a full minute, clamped at 0; for 90061000 ms that is 1.
	 */
	public static long get_minute(long timeStamp) {
		long x = (timeStamp/1000);

		long day = x / (60 * 60 * 24);
		long hour = (x  - (day * 24 * 60 * 60)) / (3600);
		long minute = (x - (day * 24 * 60 * 60) - (hour * 60 * 60)) / 60;
		long second = (x - (day * 24 * 60 * 60) - (hour * 60 * 60) - (minute * 60));

		if (second >= 60){
			minute += (second %60)/60;
			second=second%60;
		}

		if (minute >= 60) {
			hour += (minute % 60) / 60;
		}
		if (second < 0)
			second = 0;
		return second;
	}
	
	public static String convertTimeToFormat(long timeStamp) {
		long curTime = System.currentTimeMillis()/1000;
		long time = curTime - (timeStamp / 1000);

		// Ages from 1 to 29 days yield a day count with a suffix, and ages from 360 days on yield
		// 360-day years; any other age, including one under a day, returns an empty string.
		if (time >= 86400 && time < 2592000) {
			return (time / 3600 / 24) + ";天";
		} else if (time >= 31104000) {
			return (time / 3600 / 24 / 30 / 12) + ";年";
		}

		return "";
	}
	
	public static String getTime1(long timeStamp){        
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String date = sdf.format(new java.util.Date(timeStamp/1000));
        return date;
    }
	
	public static String getTime2(long timeStamp){        
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_CN2);
        String date = sdf.format(new java.util.Date(timeStamp/1000));
        return date;
    }
	
	public static String getTime3(long timeStamp){        
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_CN);
        String date = sdf.format(new java.util.Date(timeStamp/1000));
        return date;
    }
	
	
	
}
