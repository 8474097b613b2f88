package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * "确定" of BaseUiActivity's exit dialog: closes every listed screen and the asking one; with
 * exitApp the process ends as well.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
	private Activity activity;
	private boolean exitApp;

	public ExitConfirmListener(Activity activity, boolean exitApp) {
		this.activity = activity;
		this.exitApp = exitApp;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (Activity listed : new ArrayList<Activity>(BaseUiActivity.activities)) {
			listed.finish();
		}
		activity.finish();
		if (exitApp) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
