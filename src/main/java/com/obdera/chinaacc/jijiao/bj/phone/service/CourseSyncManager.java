/*
 * Starts uploading the session user's stored study data when the device has a network and that
 * user has playback results, by creating an ExamPointUploader and a TimePointUploader.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.model.Session;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.sync.ExamPointUploader;
import com.obdera.chinaacc.jijiao.bj.phone.sync.TimePointUploader;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Map;

public class CourseSyncManager {

	private Context context;


	private ExamPointUploader pointLoader;

	private TimePointUploader videoLoader;

	public CourseSyncManager(Context ctx) {
		this.context = ctx;

	}

	public void start() {
		if (NetUtil.isNetworkAvailable(context)) {
			boolean hasPosition = CourseRecordDao
					.hasResults(Session.getUid());
			if (hasPosition) {
				pointLoader = new ExamPointUploader(context);
				videoLoader = new TimePointUploader(
						context, Session.getUid());
			} else {
				ToastUtil.show(context, "请连接网络");
			}
		}
	}

	/**
	 * videoLoader is assigned only in start, so start must have created it before this call;
	 * otherwise this throws NullPointerException.
	 */
	public void setCallback(PromptCallback<Map<String, String>> callback) {
		videoLoader.setListener(callback);
	}
}
