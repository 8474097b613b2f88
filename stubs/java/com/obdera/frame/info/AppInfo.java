package com.obdera.frame.info;

import android.content.Context;

import com.obdera.frame.util.AppInfoUtil;

/** Stand-in for the frame's app description: package, version name and code. */
public class AppInfo {

	public String packageName;
	public String versionName;
	public int versionCode;

	/** The app's package and version as one line. */
	public static String getInfo(Context context) {
		AppInfo info = AppInfoUtil.getAppInfo(context);
		return info.packageName + " " + info.versionName + " (" + info.versionCode + ")";
	}
}
