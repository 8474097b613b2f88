package com.obdera.frame.core;

import android.content.Context;

import com.obdera.frame.activity.BaseApplication;

/** Stand-in for the frame's session: the logged-in user id the frame's modules work for. */
public class FrameSession {

	private static String uid = "";

	public static void setUid(String id) {
		uid = id == null ? "" : id;
	}

	public static String getUid() {
		return uid;
	}

	/** Drops what the frame cached for the last session: the HTTP response cache. */
	public static void clearCache(Context context) {
		BaseApplication.getInstance().getRequestQueue().getCache().clear();
	}
}
