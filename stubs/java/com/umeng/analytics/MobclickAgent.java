package com.umeng.analytics;

import android.content.Context;

/** Plain stand-in for the Umeng statistics SDK (not rebuilt here): page visits are not sent anywhere. */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
