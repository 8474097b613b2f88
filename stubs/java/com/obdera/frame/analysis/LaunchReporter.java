package com.obdera.frame.analysis;

import android.content.Context;

/** Stand-in for the frame's launch report (an analytics service not rebuilt here): it sends nothing and calls onReported(). */
public abstract class LaunchReporter {

	public abstract void onReported();

	public void report(Context context) {
		onReported();
	}
}
