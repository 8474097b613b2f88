package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the JPush SDK (a push service that is not rebuilt here): it records that it
 * was started and the tags it was given, and delivers nothing by itself.
 */
public class JPushInterface {

	private static boolean initialized;
	private static Set<String> tags = new HashSet<String>();
	private static String alias = "";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** An empty alias clears the device's alias. */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static String getAlias() {
		return alias;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new HashSet<String>(newTags);
		if (callback != null) {
			callback.gotResult(0, null, tags);
		}
	}

	public static Set<String> getTags() {
		return tags;
	}
}
