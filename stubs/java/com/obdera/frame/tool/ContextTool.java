package com.obdera.frame.tool;

import android.content.Context;

import com.obdera.frame.config.ConfigContext;

/** Stand-in for the frame's context holder; the one context is kept by ConfigContext. */
public class ContextTool {

	private static final ContextTool instance = new ContextTool();

	public static ContextTool getInstance() {
		return instance;
	}

	public void init(Context context) {
		ConfigContext.init(context);
	}
}
