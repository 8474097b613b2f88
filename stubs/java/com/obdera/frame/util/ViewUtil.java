package com.obdera.frame.util;

import android.view.View;

/** Stand-in for the frame's view helper; the touch area is widened by DisplayUtil. */
public class ViewUtil {

	public static void expandTouchArea(View view, int top, int bottom, int left, int right) {
		DisplayUtil.expandTouchArea(view, top, bottom, left, right);
	}
}
