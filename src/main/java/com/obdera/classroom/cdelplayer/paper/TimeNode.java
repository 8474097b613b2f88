/*
 * Plain data holder for one paper section: its div id and its start and end times, which
 * PaperCache.readTimeList fills in seconds.
 */
package com.obdera.classroom.cdelplayer.paper;

/**
 * 讲义的一段（div）及其在视频中的起止时间（秒）
 */
public class TimeNode {
	private String id;
	private int startTime;
	private int endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
