package com.obdera.frame.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Stand-in for the frame's toast helper. */
public class ToastUtil {

	/** Shows the text; called from a worker thread (no Looper there), on the main thread. */
	public static void show(final Context context, final String text) {
		if (Looper.myLooper() == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, text);
				}
			});
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}
}
