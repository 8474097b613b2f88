package com.obdera.classroom.cwarepackage.download;

/** Stand-in for the download library's settings. */
public class DownloadSettings {

	private static boolean hiddenFeatureLocked = true;

	/** The downloader's hidden features (About: six taps on the logo) stay locked until this is false. */
	public static void setHiddenFeatureLocked(boolean locked) {
		hiddenFeatureLocked = locked;
	}

	public static boolean isHiddenFeatureLocked() {
		return hiddenFeatureLocked;
	}
}
