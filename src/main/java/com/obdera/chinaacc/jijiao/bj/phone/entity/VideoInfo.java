package com.obdera.chinaacc.jijiao.bj.phone.entity;

import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;

/**
 * A video queued in the app's own DownloadService: the lesson (VideoItem) and where its row sits in
 * the download list (chapter and video index), which the service's broadcasts carry.
 */
public class VideoInfo extends VideoItem {
	private static final long serialVersionUID = 1L;
	private int videoChapterIndex;
	private int videoIndex;

	public int getVideoChapterIndex() {
		return videoChapterIndex;
	}

	public void setVideoChapterIndex(int videoChapterIndex) {
		this.videoChapterIndex = videoChapterIndex;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public void setVideoIndex(int videoIndex) {
		this.videoIndex = videoIndex;
	}
}
