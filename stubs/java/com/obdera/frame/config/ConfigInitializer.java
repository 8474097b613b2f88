package com.obdera.frame.config;

import android.content.Context;

/** Stand-in for the frame's config start-up: points the config context at the application. */
public class ConfigInitializer {

	public static void init(Context context) {
		ConfigContext.init(context);
	}
}
