package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Stand-in for the frame's app helpers: version name and code from the package manager. */
public class AppUtils {

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceId(Context context) {
		return DeviceUtil.getDeviceId(context);
	}

	/** The app key of config.properties. */
	public static String getAppKey(Context context) {
		return com.obdera.frame.config.ConfigManager.getInstance().getProperties().getProperty("appkey");
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
