package com.obdera.download.down;

import java.io.File;

/** Stand-in for the download library's callbacks to the app, called on the download thread. */
public interface DownloadListener {

	/** Bytes downloaded so far. */
	void onProgress(DownloadIndex index, int downloadSize);

	/** The file's full size in bytes. */
	void onSizeReceived(DownloadIndex index, int size);

	void onComplete(DownloadIndex index);

	/** Post-processing of the finished file; true means it failed. */
	boolean onFileDownloaded(File file, DownloadIndex index);

	/** True while downloads must stop (e.g. Wi-Fi only and no Wi-Fi). */
	boolean shouldPause();
}
