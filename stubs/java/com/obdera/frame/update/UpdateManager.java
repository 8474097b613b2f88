package com.obdera.frame.update;

import android.content.Context;

import com.obdera.frame.widget.ToastUtil;

/** Stand-in for the frame's update checker: there is no newer version to offer. */
public class UpdateManager {

	private final Context context;

	public UpdateManager(Context context, String from) {
		this.context = context;
	}

	public void checkUpdate() {
		ToastUtil.show(context, "当前已是最新版本");
	}
}
