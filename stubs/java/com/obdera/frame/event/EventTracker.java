package com.obdera.frame.event;

import android.content.Context;

/** Stand-in for the frame's event statistics: counts the events, sends nothing. */
public class EventTracker {

	private static int feedbackSent;

	public static void onFeedbackSent(Context context) {
		feedbackSent++;
	}
}
