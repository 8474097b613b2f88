package com.obdera.classroom.cwarepackage.download;

/** Stand-in for the courseware package's download setting. */
public class DownloadSetting {

	/** Finished downloads are stored encoded with the device key (Encode). */
	public static boolean useEncode() {
		return true;
	}
}
