package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.util.ArrayList;

/**
 * 一天的学习记录
 */
public class TimeHistory {

	private String time;
	private ArrayList<TimeHistoryItem> items;

	public String getUpdateTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<TimeHistoryItem> getTimeHistoryItems() {
		return items;
	}

	public void setItems(ArrayList<TimeHistoryItem> items) {
		this.items = items;
	}
}
