package com.obdera.base.common.utils;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the base library's restarter: finishes the activity and starts the app's launcher again. */
public class AppRestarter {

	public static void restart(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
