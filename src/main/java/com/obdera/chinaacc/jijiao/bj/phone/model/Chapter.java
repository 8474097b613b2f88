package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 章节
 */
public class Chapter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterID;
	private String chapterName;
	private String sequence;
	private String cwId;
	private ArrayList<VideoItem> videos;

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public ArrayList<VideoItem> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<VideoItem> videos) {
		this.videos = videos;
	}
}
