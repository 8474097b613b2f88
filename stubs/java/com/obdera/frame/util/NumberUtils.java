package com.obdera.frame.util;

/** Stand-in for the frame's number parser: a whole number, 0 when the text is not one. */
public class NumberUtils {

	public static int parse(String text) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
