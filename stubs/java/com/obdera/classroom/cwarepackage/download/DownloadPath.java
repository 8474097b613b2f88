package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.frame.config.ConfigManager;

import java.io.File;

/** Stand-in for the courseware library's download paths. */
public class DownloadPath {

	/**
	 * The root of the lesson folders: the config's "downloadpath" on the primary storage, where the
	 * settings screen puts it and the app's recovery at start looks for lessons.
	 */
	public static String getRootPath(Context context) {
		return new File(Environment.getExternalStorageDirectory(),
				ConfigManager.getInstance().getProperties().getProperty("downloadpath", "download")).getPath();
	}
}
