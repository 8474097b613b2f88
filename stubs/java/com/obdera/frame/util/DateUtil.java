package com.obdera.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the frame's date formatter: the request time format yyyy-MM-dd HH:mm:ss. */
public class DateUtil {

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
