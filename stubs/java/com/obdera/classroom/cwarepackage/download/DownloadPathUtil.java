package com.obdera.classroom.cwarepackage.download;

import android.os.Environment;

import com.obdera.frame.config.ConfigManager;

import java.io.File;

/** Stand-in for the download library's path helper. */
public class DownloadPathUtil {

	/** The chosen folder, else <primary storage>/<config downloadpath>. */
	public static String getDownloadPath() {
		String path = DownloadConfig.getDownloadPath();
		if (path != null) {
			return path;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ ConfigManager.getInstance().getProperties().getProperty("downloadpath");
	}
}
