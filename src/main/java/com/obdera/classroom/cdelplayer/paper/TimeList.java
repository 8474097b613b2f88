/*
 * Holds a list of TimeNode and maps between a div id and a time in seconds, both ways, by linear
 * scans. getInstance returns a new instance on every call.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲义时间点：讲义各段（div）在视频中的开始时间（秒）
 */
public class TimeList {
	private List<TimeNode> nodes = new ArrayList<TimeNode>();
	private boolean loaded;

	/** 每个讲义视图一份 */
	public static TimeList getInstance(Context context) {
		return new TimeList();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setNodes(List<TimeNode> nodes) {
		// A null list is stored as an empty list, so the scans never meet null.
		this.nodes = nodes != null ? nodes : new ArrayList<TimeNode>();
	}

	/** 该段开始的秒数，没有该段时为 -1 */
	public int getSeconds(String divId) {
		for (TimeNode node : nodes) {
			if (node.getId() != null && node.getId().equals(divId)) {
				return node.getStartTime();
			}
		}
		return -1;
	}

	/** 该秒所在的段：开始时间不晚于它的最后一段，没有时为 null */
	public String getDivId(int seconds) {
		String id = null;
		for (TimeNode node : nodes) {
			// Keeps the last qualifying node, so nodes are expected in start order: starts 0, 60
			// and 120 with seconds 90 give the id of the 60 node.
			if (node.getStartTime() <= seconds) {
				id = node.getId();
			}
		}
		return id;
	}
}
