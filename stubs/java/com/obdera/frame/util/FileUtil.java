package com.obdera.frame.util;

import java.io.File;

/** Stand-in for the frame's file helper. */
public class FileUtil {

	/** Makes the folder and its parents; true when it exists afterwards. */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void delete(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
