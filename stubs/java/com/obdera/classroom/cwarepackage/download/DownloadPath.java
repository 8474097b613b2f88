package com.obdera.classroom.cwarepackage.download;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;

import java.io.File;

/** Stand-in for the courseware library's download paths. */
public class DownloadPath {

	/** The root of the lesson folders: the config's "downloadpath" in the app's external files. */
	public static String getRootPath(Context context) {
		File base = context.getExternalFilesDir(null);
		return new File(base != null ? base : context.getFilesDir(),
				ConfigManager.getInstance().getProperties().getProperty("downloadpath", "download")).getPath();
	}
}
