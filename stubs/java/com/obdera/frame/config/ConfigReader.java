package com.obdera.frame.config;

import android.content.Context;

/**
 * Stand-in for the frame's reader of a settings section kept on the maker's servers; the stand-in
 * has no such server, so read() leaves the app's own settings as they are.
 */
public class ConfigReader {

	public ConfigReader(Context context, String section) {
	}

	public void read() {
	}
}
