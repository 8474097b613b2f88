/*
 * Handler bound to the main looper that shows the exam load result on PrepareExamActivity's
 * progress bar and start button.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 试题加载结果：msg.obj 为进度 100（成功）或 0（失败），显示到进度条和开始按钮上
 */
class PrepareExamHandler extends Handler {

	private final PrepareExamActivity activity;

	PrepareExamHandler(PrepareExamActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be an Integer.
		int progress = (Integer) msg.obj;
		activity.progressBar.setProgress(progress);
		// Only 100 counts as success; any other value, such as 50, shows the failure text.
		activity.startButton.setText(progress == 100 ? "开始考试" : "试题下载失败");
	}
}
