package com.obdera.frame.widget;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the frame's toast helper. */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}
}
