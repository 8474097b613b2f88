package com.obdera.frame.config;

import android.content.Context;

/** Stand-in for the frame's config context: keeps the application context for the frame's config. */
public class ConfigContext {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}
}
