package com.obdera.frame.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the frame's storage helper: sizes in MB and the mounted storages. */
public class StorageUtil {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Size of a folder with everything in it, in MB. */
	public static long getDirSize(String path) {
		return bytes(new File(path)) / (1024 * 1024);
	}

	public static long getFileSize(String path) {
		return getDirSize(path);
	}

	private static long bytes(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long sum = 0;
		for (File child : children) {
			sum += bytes(child);
		}
		return sum;
	}

	/** Searches the usual mount folders for writable storages besides the primary one; none when nothing is mounted. */
	public static String[] findStoragePaths() {
		if (!isSdCardMounted()) {
			return new String[0];
		}
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		for (String root : new String[] { "/storage", "/mnt" }) {
			File[] dirs = new File(root).listFiles();
			if (dirs != null) {
				for (File dir : dirs) {
					if (dir.isDirectory() && dir.canWrite() && !paths.contains(dir.getAbsolutePath())) {
						paths.add(dir.getAbsolutePath());
					}
				}
			}
		}
		return paths.toArray(new String[0]);
	}

	/** Whether the volume of dir (or of its nearest existing parent) has at least mb MB free. */
	public static boolean hasEnoughSpace(String dir, long mb) {
		File file = new File(dir);
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file != null && file.getUsableSpace() >= mb * 1024 * 1024;
	}
}
