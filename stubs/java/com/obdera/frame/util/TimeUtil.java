package com.obdera.frame.util;

/** Stand-in for the frame's time formatter: seconds as mm:ss, or HH:mm:ss from one hour on. */
public class TimeUtil {

	public static String formatTime(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}
