package com.obdera.classroom.cwarepackage.download;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;

import java.io.File;

/** Stand-in for the courseware package's download helpers. */
public class DownloadUtil {

	/** The app's download folder on external storage, "" when there is none. */
	public static String getDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir == null ? "" : dir.getPath();
	}

	/** 1 (audio) for a lesson that has only an audio file, else 0 (video). */
	public static int getMediaType(VideoItem video) {
		boolean noVideo = video.getVideoUrl() == null || video.getVideoUrl().length() == 0;
		return noVideo && video.getAudioUrl() != null && video.getAudioUrl().length() > 0 ? 1 : 0;
	}
}
