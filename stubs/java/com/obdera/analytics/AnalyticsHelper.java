package com.obdera.analytics;

/** Plain stand-in for the analytics SDK's helper: it sends nothing. */
public class AnalyticsHelper {

	/** Reports minutes studied on a handout part of a lesson. */
	public static void reportStudy(String uid, String cwareId, String videoId, String mediaTime,
			String minutes, String ip) {
	}
}
