package com.obdera.frame.util;

import android.content.Context;

import com.obdera.frame.info.AppInfo;

/** Stand-in for the frame's app-info reader. */
public class AppInfoUtil {

	public static AppInfo getAppInfo(Context context) {
		AppInfo info = new AppInfo();
		info.packageName = context.getPackageName();
		info.versionName = AppUtils.getVersionName(context);
		info.versionCode = AppUtils.getVersionCode(context);
		return info;
	}
}
