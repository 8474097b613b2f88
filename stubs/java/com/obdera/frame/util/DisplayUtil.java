package com.obdera.frame.util;

import android.content.Context;

/** Stand-in for the frame's display helper: keeps the screen density for dp conversions. */
public class DisplayUtil {

	private static float density = 1f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(float dp) {
		return (int) (dp * density + 0.5f);
	}
}
