/*
 * Resolves a file name to an absolute path inside the app's internal files directory.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import com.obdera.frame.activity.BaseApplication;

import java.io.File;

/**
 * 应用私有目录中的文件路径
 */
public class AssetFileResolver {

	public static String getFilePath(String name) {
		// Needs BaseApplication.appContext to be set; the file need not exist.
		return new File(BaseApplication.appContext.getFilesDir(), name).getAbsolutePath();
	}
}
