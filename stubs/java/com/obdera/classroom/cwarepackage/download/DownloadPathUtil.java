package com.obdera.classroom.cwarepackage.download;

import com.obdera.frame.activity.BaseApplication;

/** Stand-in for the download library's path helper. */
public class DownloadPathUtil {

	/** The chosen folder, else the library's root (DownloadPath). */
	public static String getDownloadPath() {
		String path = DownloadConfig.getDownloadPath();
		if (path != null) {
			return path;
		}
		return DownloadPath.getRootPath(BaseApplication.appContext);
	}
}
