package com.obdera.chinaacc.jijiao.bj.phone.model;

import com.obdera.download.down.DownloadIndex;

import java.io.Serializable;

/**
 * 讲（视频）
 */
public class VideoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String videoId;
	private String chapterId;
	private String cwId;
	private String cwareId;
	private String title;
	private int length;
	private int studyLength;
	private String demoType;
	private String sequence;
	private String audioUrl;
	private String videoUrl;
	private int downloadStatus;
	private int downloadSize;
	private int size;
	private int progress;
	private int mediaType;
	private String savePath;
	private String downloadUrl;
	private String fileName;
	private DownloadIndex downloadIndex;
	private String playUrl;
	private int position;

	public String getVideoId() {
		return videoId;
	}

	public String getVideoID() {
		return videoId;
	}

	public void setVideoID(String videoId) {
		this.videoId = videoId;
	}

	public void setNodeId(String videoId) {
		this.videoId = videoId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getChapterID() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterID(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getCwareID() {
		return cwareId;
	}

	public String getCourseId() {
		return cwareId;
	}

	public void setCwareID(String cwareId) {
		this.cwareId = cwareId;
	}

	public void setCourseId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getVideoName() {
		return title;
	}

	public String getCwareName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String title) {
		this.title = title;
	}

	public int getLength() {
		return length;
	}

	public int getTotalLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getStudyLength() {
		return studyLength;
	}

	public int getStudiedLength() {
		return studyLength;
	}

	public void setStudyLength(int studyLength) {
		this.studyLength = studyLength;
	}

	public String getDemotype() {
		return demoType;
	}

	public String getDemoType() {
		return demoType;
	}

	public void setDemotype(String demoType) {
		this.demoType = demoType;
	}

	public void setDemoType(String demoType) {
		this.demoType = demoType;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	/** 音频地址 */
	public String getUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/** 视频地址 */
	public String getPath() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/** 0 未下载，1 已下载，4 暂停，其他大于 1 为下载中 */
	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getDownloadState() {
		return downloadStatus;
	}

	public int getStatus() {
		return downloadStatus;
	}

	/** 下载状态，MediaPlaylist 以 1 表示本地播放 */
	public int getDuration() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setDownloadState(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadedSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getSize() {
		return size;
	}

	public int getFileSize() {
		return size;
	}

	public int getTotalSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getProgress() {
		return progress;
	}

	/** 0 视频，1 音频，-1 未设置 */
	public int getMediaType() {
		return mediaType;
	}

	/** 媒体类型，MediaPlaylist 以 0 表示视频 */
	public int getId() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getSavePath() {
		return savePath;
	}

	/** 本地保存目录 */
	public String getStreamUrl() {
		return savePath;
	}

	/** 本地保存目录 */
	public String getPaperPath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setLocalPath(String savePath) {
		this.savePath = savePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDownloadName(String fileName) {
		this.fileName = fileName;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public DownloadIndex getDownloadIndex() {
		return downloadIndex;
	}

	public void setDownloadIndex(DownloadIndex downloadIndex) {
		this.downloadIndex = downloadIndex;
	}
}
