package com.obdera.chinaacc.jijiao.bj.phone.model;

/**
 * 一条学习记录
 */
public class TimeHistoryItem {

	private int validTime;
	private int invalidTime;
	private String cwareName;
	private String time;

	public int getValidTime() {
		return validTime;
	}

	public void setValidTime(int validTime) {
		this.validTime = validTime;
	}

	public int getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(int invalidTime) {
		this.invalidTime = invalidTime;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
