package com.obdera.frame.global;

import com.obdera.frame.info.AppInfo;

/** Stand-in for the frame's global values. */
public class Globals {

	public static AppInfo appInfo;
}
