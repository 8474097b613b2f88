package com.obdera.frame.jpush.util;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/** Stand-in for the frame's push tag helper: registers the user's tags with JPush. */
public class TagManager {

	private static final TagManager instance = new TagManager();

	public static TagManager getInstance() {
		return instance;
	}

	public void setTags(Context context, String uid, Set<String> tags) {
		JPushInterface.setTags(context, tags, null);
	}
}
