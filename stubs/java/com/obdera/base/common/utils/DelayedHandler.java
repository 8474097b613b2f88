package com.obdera.base.common.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the base library's handler on the main looper that hands messages to a callback. */
public class DelayedHandler extends Handler {

	public DelayedHandler(Handler.Callback callback) {
		super(Looper.getMainLooper(), callback);
	}
}
