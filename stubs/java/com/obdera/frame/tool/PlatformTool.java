package com.obdera.frame.tool;

import com.obdera.frame.config.PlatformConfig;

/** Stand-in for the frame's platform tool; the value is kept by PlatformConfig. */
public class PlatformTool {

	private static final PlatformTool instance = new PlatformTool();

	public static PlatformTool getInstance() {
		return instance;
	}

	public void setPlatformSource(String source) {
		PlatformConfig.setPlatformSource(source);
	}
}
