package com.obdera.analytics;

/** Plain stand-in for the maker's analytics module (not rebuilt here): events are not sent anywhere. */
public class AnalyticsHelper {

	public static void sendLaunchEvent() {
	}
}
