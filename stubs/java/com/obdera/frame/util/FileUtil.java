package com.obdera.frame.util;

import java.io.File;

/** Stand-in for the frame's file helper. */
public class FileUtil {

	/** Creates the directory and its parents; true when it exists afterwards. */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
