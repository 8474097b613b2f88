package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the JPush SDK (a push service that is not rebuilt here): it records that it
 * was started and the tags and alias it was given; deliverMessage hands a message to the app's
 * receiver as the SDK's broadcast does.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean initialized;
	private static String alias;
	private static int messageCount;
	private static Set<String> tags = new HashSet<String>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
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

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static String getAlias() {
		return alias;
	}

	/** What the push service does when a message for this device arrives: a broadcast to the app. */
	public static void deliverMessage(Context context, String title, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
				.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MSG_ID, String.valueOf(++messageCount));
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
