/*
 * Lists the courses stored on the device for the current user and subject, and opens the video
 * download screen for a course that is open. `onResume` starts `loadCourses`, which queries
 * `CourseDao` on a new background thread. It then posts message 1 to `handler`, and `showCourses`
 * redraws the list on the thread that created the handler. `handler` must already be set by
 * `handleMessage` before `onResume` runs. Otherwise `loadCourses` has no handler to post to.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.DownloadedLessonAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

/**
 * 下载课程界面
 */
public class DownloadCoursesActivity extends BaseActivity {

	private TextView backButton, titleView, actionButton;
	private ListView courseListView;
	private DownloadedLessonAdapter adapter;
	private LinearLayout nullPage;

	/**
	 * Replaced as a whole by the loading thread and then read by `showCourses` after message 1
	 * arrives. It is never edited in place.
	 */
	private ArrayList<CwareInfo> courses = new ArrayList<CwareInfo>();
	private Handler handler;

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.download_course_layout);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void findViews() {
		courseListView = (ListView) this.findViewById(R.id.courseListView);
		nullPage = (LinearLayout) this.findViewById(R.id.nullPage);
		backButton = (TextView) findViewById(R.id.backButton);
		backButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		titleView.setText("下载课程");
		actionButton.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		courseListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void handleMessage() {

		// A `Handler` built without a `Looper` delivers messages on the thread that constructs it.
		// `what` 1 is the only case, and `loadCourses` is what sends it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showCourses();
					break;
				}
			}
		};

	}

	/**
	 * 点击已开通的课程进入下载视频界面
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row is looked up in the current adapter. Only an `isOpen` value of
			// exactly "1" leads on, and null or any other value shows the toast.
			CwareInfo cware = adapter.getItemAt(position);
			if ("1".equals(cware.getIsOpen())) {
				startVideo(cware);
			} else {
				ToastUtil.show(mContext.getApplicationContext(), "未开通");
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back to the foreground, so changes made while it was
		// hidden show up.
		loadCourses();
	}

	/**
	 * 加载本地展示课程
	 */
	private void loadCourses() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The result replaces `courses` and is not touched here.
				// Message 1 hands the drawing over to the handler.
				courses = CourseDao.loadDistinctCwares(AppPrefs.getUid(),
						AppPrefs.getSubjectId());
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 设置展示课程列表
	 */
	private void showCourses() {
		// A null or empty result clears the adapter and shows `nullPage` in place of the list. A
		// non-empty result builds a new adapter each time rather than updating the old one.
		if (courses != null && courses.size() > 0) {
			adapter = new DownloadedLessonAdapter(this, courses);
			courseListView.setAdapter(adapter);
			nullPage.setVisibility(View.GONE);
			courseListView.setVisibility(View.VISIBLE);
		} else {
			courseListView.setAdapter(null);
			nullPage.setVisibility(View.VISIBLE);
			courseListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 下载视频跳转
	 */
	private void startVideo(CwareInfo cware) {
		Intent intent = new Intent(this, DownloadVideoActivity.class);
		Bundle bundle = new Bundle();
		// These five string extras are the only data handed to `DownloadVideoActivity`.
		bundle.putString("cwID", cware.getCwId());
		bundle.putString("cwareID", cware.getCwareId());
		bundle.putString("cwareUrl", cware.getCwareUrl());
		bundle.putString("studyID", cware.getStudyID());
		bundle.putString("cwareName", cware.getCwareName());

		intent.putExtras(bundle);

		this.startActivity(intent);
		this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	@Override
	protected void release() {
		// Cancels every request queued in the application under this activity's `TAG`.
		Logger.info("info", "release " + TAG + "'S  request");
		BaseApplication.getInstance().cancelRequests(TAG);
	}

}
