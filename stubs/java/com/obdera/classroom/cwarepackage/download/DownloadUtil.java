package com.obdera.classroom.cwarepackage.download;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.frame.util.StorageUtil;


/** Stand-in for the courseware package's download helpers. */
public class DownloadUtil {

	/** The download folder (DownloadPathUtil), "" when no storage is mounted. */
	public static String getDownloadDir(Context context) {
		return StorageUtil.isSdCardMounted() ? DownloadPathUtil.getDownloadPath() : "";
	}

	/** The download mode of the settings (AppConfig: 0 video, 1 audio) where the lesson has that file, else the kind it has. */
	public static int getMediaType(VideoItem video) {
		boolean hasVideo = video.getVideoUrl() != null && video.getVideoUrl().length() > 0;
		boolean hasAudio = video.getAudioUrl() != null && video.getAudioUrl().length() > 0;
		return hasAudio && (!hasVideo || AppConfig.getInstance().getDownloadMode() == 1) ? 1 : 0;
	}
}
