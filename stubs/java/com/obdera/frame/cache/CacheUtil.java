package com.obdera.frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * Stand-in for the frame's timestamp cache: markUpdated(key) stores the time a resource was
 * fetched, isExpired(hours, key) tells whether it is older than that many hours or never fetched.
 */
public class CacheUtil {

	private static SharedPreferences prefs() {
		return BaseApplication.appContext.getSharedPreferences("frame_cache", Context.MODE_PRIVATE);
	}

	public static boolean isExpired(int hours, String key) {
		long time = prefs().getLong(key, 0);
		return time == 0 || System.currentTimeMillis() - time > hours * 3600000L;
	}

	public static void markUpdated(String key) {
		prefs().edit().putLong(key, System.currentTimeMillis()).commit();
	}
}
