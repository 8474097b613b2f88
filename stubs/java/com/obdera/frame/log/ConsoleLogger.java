package com.obdera.frame.log;

import android.util.Log;

/** Stand-in for the frame's console logger: writes to logcat. */
public class ConsoleLogger extends Logger {

	@Override
	protected void print(String level, String tag, String msg) {
		Log.println("E".equals(level) ? Log.ERROR : "W".equals(level) ? Log.WARN : Log.INFO, tag, String.valueOf(msg));
	}
}
