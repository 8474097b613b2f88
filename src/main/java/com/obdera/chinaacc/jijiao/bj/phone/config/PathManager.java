package com.obdera.chinaacc.jijiao.bj.phone.config;

import com.obdera.chinaacc.jijiao.bj.phone.util.PrefsHelper;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;

/** The folders chosen in PathActivity: downloads go to the download library's folder setting. */
public class PathManager {

	private static PathManager instance;

	public static synchronized PathManager getInstance() {
		if (instance == null) {
			instance = new PathManager();
		}
		return instance;
	}

	public void setDownloadPath(String path) {
		DownloadConfig.setDownloadPath(path);
	}

	/** The folder downloaded lessons are imported from. */
	public void setImportPath(String path) {
		PrefsHelper.putString("importPath", path);
		PrefsHelper.commit();
	}
}
