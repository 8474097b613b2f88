package com.obdera.lib.analysis;

import android.app.Application;

import java.util.Map;

/**
 * Plain stand-in for the usage-statistics SDK (an analytics service that is not rebuilt here): it
 * keeps its settings and whether it was started, and sends nothing.
 */
public class StatsAgent {

	private static StatsAgent instance;
	private String key;
	private Map<String, String> params;
	private boolean started;

	public static void init(Application application) {
		instance = new StatsAgent();
	}

	public static StatsAgent getInstance() {
		return instance;
	}

	public StatsAgent setKey(String key) {
		this.key = key;
		return this;
	}

	public StatsAgent setFlag(String flag) {
		return this;
	}

	public StatsAgent setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public StatsAgent setMode(int mode) {
		return this;
	}

	public StatsAgent setInterval(int seconds) {
		return this;
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}
}
