package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/** Stand-in for the download library's stored settings: download only on Wi-Fi (default on) and the download folder. */
public class DownloadConfig {

	private static SharedPreferences prefs() {
		return BaseApplication.appContext.getSharedPreferences("download", Context.MODE_PRIVATE);
	}

	public static boolean isDownloadOnlyWifi() {
		return prefs().getBoolean("onlyWifi", true);
	}

	public static void setDownloadOnlyWifi(boolean onlyWifi) {
		prefs().edit().putBoolean("onlyWifi", onlyWifi).commit();
	}

	/** The chosen download folder, or null before one is chosen. */
	public static String getDownloadPath() {
		return prefs().getString("path", null);
	}

	public static void setDownloadPath(String path) {
		prefs().edit().putString("path", path).commit();
	}
}
