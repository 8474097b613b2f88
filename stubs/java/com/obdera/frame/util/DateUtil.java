package com.obdera.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the frame's date formatter: the request time format yyyy-MM-dd HH:mm:ss. */
public class DateUtil {

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** The date, or null when the text does not follow the pattern. */
	public static Date parse(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** The day (yyyy-MM-dd) of a time in the request format; other text comes back as it is. */
	public static String toDateText(String time) {
		Date date = parse(time, "yyyy-MM-dd HH:mm:ss");
		return date == null ? time : format(date, "yyyy-MM-dd");
	}
}
