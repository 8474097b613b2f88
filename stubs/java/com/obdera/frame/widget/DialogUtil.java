package com.obdera.frame.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the frame's dialog helpers. */
public class DialogUtil {

	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	/** Shows the dialog unless its activity is finishing. */
	public static void show(Dialog dialog) {
		Context context = dialog.getContext();
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	public static void dismiss(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
