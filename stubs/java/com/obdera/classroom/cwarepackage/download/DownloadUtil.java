package com.obdera.classroom.cwarepackage.download;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.frame.util.StorageUtil;


/** Stand-in for the courseware package's download helpers. */
public class DownloadUtil {

	/** The download folder (DownloadPathUtil), "" when no storage is mounted. */
	public static String getDownloadDir(Context context) {
		return StorageUtil.isSdCardMounted() ? DownloadPathUtil.getDownloadPath() : "";
	}

	/** 1 (audio) for a lesson that has only an audio file, else 0 (video). */
	public static int getMediaType(VideoItem video) {
		boolean noVideo = video.getVideoUrl() == null || video.getVideoUrl().length() == 0;
		return noVideo && video.getAudioUrl() != null && video.getAudioUrl().length() > 0 ? 1 : 0;
	}
}
