package com.obdera.download.down;

import java.io.Serializable;

/** Stand-in for the download library's key of a download: the courseware id and the video id. */
public class DownloadIndex implements Serializable {

	private final String cwId;
	private final String videoId;

	public DownloadIndex(String cwId, String videoId) {
		this.cwId = cwId;
		this.videoId = videoId;
	}

	public String getCwId() {
		return cwId;
	}

	public String getVideoId() {
		return videoId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadIndex)) {
			return false;
		}
		DownloadIndex other = (DownloadIndex) o;
		return String.valueOf(cwId).equals(String.valueOf(other.cwId))
				&& String.valueOf(videoId).equals(String.valueOf(other.videoId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(cwId).hashCode() * 31 + String.valueOf(videoId).hashCode();
	}
}
