package com.obdera.frame.config;

/** Stand-in for the frame's platform setting: the platformSource value sent with requests. */
public class PlatformConfig {

	private static String platformSource = "1";

	public static void setPlatformSource(String source) {
		platformSource = source;
	}

	public static String getPlatformSource() {
		return platformSource;
	}
}
