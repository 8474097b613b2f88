package com.obdera.classroom.cwarepackage.download;

import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;

/** Stand-in for the courseware package's download settings. */
public class DownloadSetting {

	/** Finished downloads are stored encoded with the device key (Encode). */
	public static boolean useEncode() {
		return true;
	}

	/** Downloads run only on Wi-Fi: the app's Wi-Fi-only setting. */
	public static boolean isWifiOnly() {
		return AppConfig.getInstance().isWifiOnly();
	}
}
