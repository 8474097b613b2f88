package com.obdera.classroom.cwarepackage.download;

import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;

/** Stand-in for the courseware package's download address: the lesson's file of that media type. */
public class DownloadUrlUtil {

	/** The video (0) or audio (1) file's URL; "" while the file is still being produced. */
	public static String getDownloadUrl(VideoItem video, int mediaType, String studyId) {
		String url = mediaType == 1 ? video.getAudioUrl() : video.getVideoUrl();
		return url == null ? "" : url;
	}
}
