package com.obdera.frame.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the frame's app updater, which asks the maker's update service for a newer
 * package; there is no such service here, so every check finds the installed version current.
 */
public class UpdateManager {

	private final Context context;

	public UpdateManager(Context context, String section) {
		this.context = context;
	}

	public void checkUpdate() {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
