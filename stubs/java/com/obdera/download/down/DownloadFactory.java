package com.obdera.download.down;

/** Stand-in for the download library's access to the app's one download manager. */
public class DownloadFactory {

	static DownloadManager manager;

	/** The manager the app created last (screens create one with their listener). */
	public static DownloadManager getManager() {
		return manager;
	}
}
