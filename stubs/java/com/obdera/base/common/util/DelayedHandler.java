package com.obdera.base.common.util;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the base library's handler: a main-thread Handler that passes messages to a callback. */
public class DelayedHandler extends Handler {

	public DelayedHandler(Handler.Callback callback) {
		super(Looper.getMainLooper(), callback);
	}
}
