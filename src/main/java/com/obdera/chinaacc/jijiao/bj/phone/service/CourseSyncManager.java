package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.loader.PointLoader;
import com.obdera.chinaacc.jijiao.bj.phone.loader.VideoLoader;
import com.obdera.chinaacc.jijiao.bj.phone.model.Session;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.Toaster;

import java.util.Map;

public class CourseSyncManager {

	private Context context;


	private PointLoader pointLoader;

	private VideoLoader videoLoader;

	public CourseSyncManager(Context ctx) {
		this.context = ctx;

	}

	/**
	 * Does nothing without a network. The loaders are created only when the current user has rows
	 * in course_result_new.
	 */
	public void start() {
		if (NetUtil.isNetworkAvailable(context)) {
			boolean hasPosition = CourseRecordDao
					.hasResults(Session.getUid());
			if (hasPosition) {
				pointLoader = new PointLoader(context);
				videoLoader = new VideoLoader(
						context, Session.getUid());
			} else {
				Toaster.showToast(context, "请连接网络");
			}
		}
	}

	/**
	 * Relies on start() having created videoLoader.
	 */
	public void loadVideos(PromptCallback<Map<String, String>> callback) {
		videoLoader.load(callback);
	}
}
