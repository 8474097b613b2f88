package com.obdera.frame.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the frame's storage helper. */
public class StorageUtil {

	/** Whether the volume of dir (or of its nearest existing parent) has at least mb megabytes free. */
	public static boolean hasEnoughSpace(String dir, long mb) {
		File file = new File(dir);
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file != null && file.getUsableSpace() >= mb * 1024 * 1024;
	}

	/** The roots of the mounted storage volumes the app can write to (above their Android/data folders). */
	public static String[] getVolumePaths(Context context) {
		List<String> roots = new ArrayList<String>();
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir != null) {
				String path = dir.getPath();
				int cut = path.indexOf("/Android/data/");
				roots.add(cut > 0 ? path.substring(0, cut) : path);
			}
		}
		return roots.toArray(new String[0]);
	}
}
