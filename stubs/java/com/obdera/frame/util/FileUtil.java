package com.obdera.frame.util;

import java.io.File;

/** Stand-in for the frame's file helper. */
public class FileUtil {

	/** Deletes a file, or a directory with everything in it. */
	public static boolean delete(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
