package com.obdera.frame.util;

import android.app.ActivityManager;
import android.view.View;

/** Stand-in for the frame's view helper; the touch area is widened by DisplayUtil. */
public class ViewUtil {

	public static void expandTouchArea(View view, int top, int bottom, int left, int right) {
		DisplayUtil.expandTouchArea(view, top, bottom, left, right);
	}

	/** Whether a toast would be seen now: the app's process is in the foreground. */
	public static boolean canShowToast() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
