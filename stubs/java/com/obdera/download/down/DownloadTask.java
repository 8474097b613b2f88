package com.obdera.download.down;

/** Stand-in for the download library's running task. */
public class DownloadTask {

	private final DownloadIndex key;

	DownloadTask(DownloadIndex key) {
		this.key = key;
	}

	public DownloadIndex getKey() {
		return key;
	}
}
