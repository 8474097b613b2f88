package com.obdera.frame.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.WeakHashMap;

/** Stand-in for the frame's progress helper: one progress dialog per screen. */
public class ProgressHelper {

	private static final WeakHashMap<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

	public static void show(Context context, String message) {
		dismiss(context);
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		dialogs.put(context, dialog);
	}

	public static void dismiss(Context context) {
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
