package com.obdera.frame.info;

/** Stand-in for the frame's app description: package, version name and code. */
public class AppInfo {

	public String packageName;
	public String versionName;
	public int versionCode;
}
