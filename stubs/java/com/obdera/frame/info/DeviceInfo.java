package com.obdera.frame.info;

import android.content.Context;
import android.os.Build;

/** Stand-in for the frame's device description. */
public class DeviceInfo {

	public static String getInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}
}
