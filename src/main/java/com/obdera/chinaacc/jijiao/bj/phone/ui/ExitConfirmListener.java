package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 确认退出：关闭登记的界面和当前界面
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {

	private Activity activity;

	/** flag is the caller's exit mode; both modes close the screens. */
	public ExitConfirmListener(Activity activity, boolean flag) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (Activity listed : new ArrayList<Activity>(BaseUiActivity.activities)) {
			listed.finish();
		}
		activity.finish();
	}
}
