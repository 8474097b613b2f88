package com.obdera.frame.util;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/** Stand-in for the frame's exit helper: finishes the screen and ends the process. */
public class AppExitUtil {

	public static void exit(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Process.killProcess(Process.myPid());
	}
}
