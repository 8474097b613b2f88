/*
 * Shows the home screen for one study subject and region taken from the launching intent. It draws
 * a progress ring for the last lesson studied and a study-time status line, and has buttons into
 * exams, the course list, instructions, settings, consultation and playback. addToStack reads the
 * extras, registers a content observer on DB_CHANGE_URI and draws the progress, and each change
 * notification redraws it. initData starts a background lookup of the lesson to resume and builds
 * timerHandler, which onResume triggers after two seconds to upload pending point-login rows and
 * fetch the server study time. The sync button posts unsent local study history as XML and
 * refreshes the study time whatever the reply.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.request.StudyTimeRequest;
import com.obdera.chinaacc.jijiao.bj.phone.request.XmlPostRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.MainView;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.ProgressCircle;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.dialog.ProgressHelper;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseUiActivity {
	/**
	 * Created in setContentLayout; every screen update in this class goes through it.
	 */
	MainView mainView;

	/**
	 * Comes from the "subjects" extra; its study id scopes the record, course and resume queries
	 * made here.
	 */
	StudyRecord subject;
	private String userId = "";

	/**
	 * The lesson that "continue" plays. Both refreshProgress and the background lookup in
	 * initManagers set it, and it stays null when nothing has been studied yet.
	 */
	CwareInfo currentVideo = null;
	
	/**
	 * Filled by initManagers; only its first entry is ever read.
	 */
	List<CwareInfo> videoList = new ArrayList<CwareInfo>();

	/**
	 * Loaded in startPlayback right before the play bundle is built, and added to the bundle only
	 * when non-null.
	 */
	List<Chapter> videoChapters;
	/**
	 * Total length per cwId, filled lazily so CourseDao.getTotalTime runs at most once per video
	 * for the life of this activity.
	 */
	Map<String, Float> progressCache = new HashMap<String, Float>();
	/**
	 * Built in initData. Message 2 uploads point logins and then reloads study time; onResume
	 * posts it and onDestroy removes it.
	 */
	Handler timerHandler;
	private Region region;
	ContentObserver dbObserver;
	/**
	 * Observed together with its descendants, so a notification on this URI or any child URI
	 * triggers refreshProgress.
	 */
	public static final Uri DB_CHANGE_URI = Uri.parse("content://observer/dbchange/");

	/**
	 * Message 1 reloads the server study time.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				loadStudyTime();
				break;
			default:
				break;
			}
		}
	};
	ModelApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void setContentLayout() {
		mainView = new MainView();
		setContentView(mainView.createContentView(this));
	}

	@Override
	protected void bindListeners() {
		mainView.setClickListener(this);
	}

	/**
	 * The ring sweep is the ratio of recorded time to the cached total, times 360. For example, 30
	 * recorded against a total of 60 gives 0.5, a 180-degree sweep with the lesson name shown.
	 */
	private void refreshProgress() {
		currentVideo = CourseRecordDao.loadLastStudy(userId, subject.getStudyId());
		if (currentVideo != null) {
			String videoId = currentVideo.getCwId();
			float studiedTime = CourseRecordDao.getTotalMinutes(userId, videoId);
			Float totalTime = progressCache.get(videoId);
			if (totalTime == null) {
				totalTime = (float) CourseDao.getTotalTime(videoId);
				progressCache.put(videoId, totalTime);
			}
			float rate = studiedTime / totalTime;
			// A ratio of 1 or more shows the finished style with empty text and no sweep.
			if (rate >= 1) {
				mainView.setProgressText("");
				mainView.setProgress(ProgressCircle.FINISHED_RING, ProgressCircle.FINISHED_FILL, 0,
						ProgressCircle.FINISHED_TEXT);
			} else {
				mainView.setProgressText(currentVideo.getCwareName());
				mainView.setProgress(ProgressCircle.STUDYING_RING, ProgressCircle.STUDYING_FILL, rate * 360,
						ProgressCircle.STUDYING_TEXT);
				mainView.setProgressColor(0xff2b93d4);
			}

		} else {
			mainView.setProgressText("");
			mainView.setProgress(ProgressCircle.FINISHED_RING, ProgressCircle.FINISHED_FILL, 0,
					ProgressCircle.FINISHED_TEXT);
		}

	}

	/**
	 * Both the "region" and "subjects" extras must be present, because their fields are read
	 * straight away for the title and section visibility.
	 */
	@Override
	protected void addToStack() {
		registerDbObserver();
		userId = AppPrefs.getUid();
		app = (ModelApplication) getApplicationContext();
		region = (Region) getIntent().getExtras().getSerializable(
				"region");

		subject = (StudyRecord) getIntent()
				.getExtras().getSerializable(
						"subjects");

		mainView.setTitleText(subject.getStudyName() + region.getTitle());
		// The section is hidden only when the region marks both exam and simulation as "0".
		if ("0".equals(region.getIsExam()) && "0".equals(region.getIsSimulation()))
			mainView.setSectionVisible(false);

		refreshProgress();
	}

	private void registerDbObserver() {
		dbObserver = new DbChangeObserver();
		context.getContentResolver().registerContentObserver(DB_CHANGE_URI,
				true, dbObserver);
	}

	/**
	 * The null check lets onDestroy run even if the observer was never registered.
	 */
	private void unregisterDbObserver() {
		if (dbObserver != null) {
			context.getContentResolver().unregisterContentObserver(dbObserver);
		}
	}

	@Override
	protected void initData() {
		initManagers();
		timerHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					uploadPointLogin();
					loadStudyTime();
					break;
				default:
					break;
				}
			};
		};

	}

	/**
	 * Views are told apart by id. The exam screen receives the subject under "subject", while the
	 * instruction, settings and course screens read it under "subjects".
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.exam:
			bundle = new Bundle();
			bundle.putSerializable("region", region);
			bundle.putSerializable("subject", subject);
			openActivity(SelectExamActivity.class, bundle);
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			break;
		case R.id.courseAndRecord:
			openCourseList();

			break;
		case R.id.instrution_layout:
			bundle = new Bundle();
			bundle.putSerializable("region", region);
			bundle.putSerializable("subjects", subject);
			openActivity(InstrutionActivity.class, bundle);
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			break;

		case R.id.actionButton:
			bundle = new Bundle();
			bundle.putSerializable("subjects", subject);
			openActivity(SettingActivity.class, bundle);
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			break;
		case R.id.continue_layout:
			continueStudy();
			break;
		case R.id.consult:
			openActivity(ConsultActivity.class, null);
			overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			break;
		// Only runs when the device is online. With no local rows nothing is posted and the study
		// time is refreshed directly.
		case R.id.sync_course:
			if (NetUtil.isConnected(context)) {
				mainView.setStatusText("正在同步");
				Cursor c = CourseRecordDao.queryRecords(userId);
				if (c != null && c.getCount() > 0) {

					String uploadURL = appendQueryParams(
							"http://api.example/MobileApi/JxjyUpload/SetHistory", null);

					XmlPostRequest request = new XmlPostRequest(uploadURL, historyOkListener,
							historyErrListener);
					request.setParams(new String[] { cursorToXmlWithAgent(false, c) });
					app.addToRequestQueue(request, className);
				} else {
					loadStudyTime();
				}
				// The XML has already been built from the cursor, so it can be closed in both
				// branches.
				if (c != null) {
					c.close();
				}
			} else {
				ToastUtil.show(context.getApplicationContext(), "请连接网络");
			}
			break;
		default:
			break;
		}

	}

	// 取服务器学习时间
	final void loadStudyTime() {
		// The reply goes to studyTimeOkListener, or to studyTimeErrListener on failure.
		String studyTimeURL = buildUrl("http://api.example/MobileApi/JxjyStudyTime/GetUserStudyTime");
		app.addToRequestQueue(new StudyTimeRequest(studyTimeURL, studyTimeOkListener,
				studyTimeErrListener), className);
	}

	// 跳转到课程和记录界面
	final void openCourseList() {
		Bundle bundle = null;
		if (subject != null) {
			bundle = new Bundle();
			bundle.putSerializable("subjects", subject);
			bundle.putSerializable("region", region);
		}
		openActivity(TabMainActivity.class, bundle);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	// 继续学习
	private void continueStudy() {
		if (currentVideo != null) {
			launchPlayerAsync();
		} else {
			openCourseList();
		}

	}

	class DbChangeObserver extends ContentObserver {

		public DbChangeObserver() {
			super(new Handler());

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			refreshProgress();
		}

	}

	/**
	 * Study time is reloaded before the reply is checked, so the status line refreshes even when
	 * the upload is not accepted.
	 */
	private Response.Listener<Map<String, String>> historyOkListener = new Response.Listener<Map<String, String>>() {

		@Override
		public void onResponse(Map<String, String> json) {
			loadStudyTime();
			if (json != null) {
				// Only code "1" (the upload was stored) counts; otherwise local history is kept and
				// sent again on a later sync.
				boolean updated = "1".equals(json.get("code"));
				if (updated) {
					CourseRecordDao.deleteResults(userId);
					Toast.makeText(MainActivity.this, "同步完成", Toast.LENGTH_LONG)
							.show();
				}

			}

		}

	};

	/**
	 * Local history is left untouched, so the next sync sends it again.
	 */
	private Response.ErrorListener historyErrListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadStudyTime();
			Toast.makeText(MainActivity.this, R.string.filed_sync,
					Toast.LENGTH_LONG).show();
		}
	};

	private Response.Listener<Map<String, Object>> studyTimeOkListener = new Response.Listener<Map<String, Object>>() {

		@Override
		public void onResponse(Map<String, Object> json) {
			// Expects "studyTime" as a numeric string; for example "45" shows as "45分钟" in the
			// status line.
			int studyTime = Integer.parseInt((String) json.get("studyTime"));
			mainView.setStatusText(studyTime + "分钟");
		}
	};

	private Response.ErrorListener studyTimeErrListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Failure just clears the status line.
			mainView.setStatusText("");
		}
	};

	/**
	 * On code "1", the uploaded exercise rows are deleted so they are not sent again.
	 */
	private Response.Listener<Map<String, String>> pointOkListener = new Response.Listener<Map<String, String>>() {

		@Override
		public void onResponse(Map<String, String> json) {
			if (json != null) {
				boolean updated = "1".equals(json.get("code"));
				if (updated) {
					ExerciseDao.deleteUploads(userId);
				}
			}
		}
	};

	/**
	 * Failures are ignored, and the rows stay for the next timer run.
	 */
	private Response.ErrorListener pointErrListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	final void uploadPointLogin() {

		String pointURL = AppConfig.getInstance().getValue(
				"jxjyxuexiapi");
		// Posts only when the device is online, the config key "jxjyxuexiapi" is non-empty and the
		// user has pending uploads. The request itself always goes to the fixed SetPointLogin
		// endpoint.
		if (NetUtil.isConnected(this)
				&& !HttpUtils.isEmpty(pointURL)
				&& ExerciseDao.hasUploads(userId)) {

			Cursor logins = ExerciseDao.queryUploads(userId);
			XmlPostRequest request = null;
			String uploadURL = appendQueryParams("http://api.example/MobileApi/JxjyUpload/SetPointLogin",
					null);
			request = new XmlPostRequest(
					uploadURL, pointOkListener, pointErrListener);
			String xml = cursorToXml(logins);
			// The cursor is closed once it has been turned into XML, before the request is queued.
			logins.close();
			Log.d("test", xml + "----exam");
			request.setParams(new String[] { xml });
			application.addToRequestQueue(request, className);

		}
	}

	public void initManagers() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. The last lesson studied wins; when there is none the
				// currentStudy list is used instead. The first entry becomes currentVideo.
				CwareInfo last = CourseRecordDao.loadLastStudy(userId, subject.getStudyId());
				List<CwareInfo> result = last == null ? null : Collections.singletonList(last);
				final List<CwareInfo> list;
				if (result == null || result.isEmpty()) {
					list = CourseDao.loadDistinctCwares(userId, subject.getStudyId());
				} else {
					list = result;
				}

				// The result is assigned on the main thread, so videoList and currentVideo are
				// only written there. It can replace the lesson that refreshProgress picked.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						videoList = list;
						// A null or empty list leaves currentVideo as it was.
						if (videoList != null && !videoList.isEmpty()) {
							currentVideo = videoList.get(0);
						}
					}
				});

			}
		}).start();
	}

	private void startPlayer(int type) {
		Bundle bundle = buildPlayBundle(type);
		openActivity(PlayController.class, bundle);
	}

	/**
	 * Courseware fields are added only when currentVideo is set; type, subject and study id are
	 * always present.
	 */
	private Bundle buildPlayBundle(int playType) {
		Bundle bundle = new Bundle();
		if (currentVideo != null) {
			bundle.putString("cwID", currentVideo.getCwId());
			bundle.putString("cwareID", currentVideo.getCwareId());
			bundle.putString("cwareUrl", currentVideo.getCwareUrl());
			bundle.putString("videoChapterID", currentVideo.getChapterId());
			bundle.putString("videoID", currentVideo.getVideoId());
		}
		
		bundle.putInt("type", playType);
		bundle.putSerializable("subject", subject);
		bundle.putString("studyID", subject.getStudyId());
		// Chapters are included only if startPlayback loaded them.
		if (videoChapters != null) {
			bundle.putSerializable("videoChapters",
					(Serializable) videoChapters);
		}
		return bundle;
	}

	/**
	 * Needs a non-null currentVideo; continueStudy checks for that before this runs.
	 */
	final void startPlayback() {
		videoChapters = CourseDao.loadChapters(currentVideo.getCwId());
		int localStatus = registerMediaReceiver();
		// Any status other than -1 is passed on directly as the play type.
		if (localStatus != -1) {
			startPlayer(localStatus);
		} else {
			// Streams only when the device is online and is either on Wi-Fi or not set to
			// Wi-Fi-only; otherwise a toast explains why playback did not start.
			if (NetUtil.isConnected(this)) {
				if (NetUtil.isWifi(this)
						|| !AppConfig.getInstance().isWifiOnly()) {
					startPlayer(AppConfig.getInstance().getPlayType());
				} else {
					showToast("修改网络播放设置");
				}
			} else {
				showToast("请连接网络");
			}
		}
	}

	// 判断是否已经下载
	public int registerMediaReceiver() {
		// startPlayback treats -1 as "not available locally".
		return CourseStatusUtil.getStatus(currentVideo.getCwId(),
				currentVideo.getVideoId());
	}

	private void launchPlayerAsync() {
		// Called from a click on the main thread, where runOnUiThread runs the action at once, so
		// playback is launched and the dialog dismissed before this method returns.
		ProgressHelper.show(context, "正在启动播放器,请稍后");
		// On the main thread: startPlayback shows toasts and opens the player.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				startPlayback();
				ProgressHelper.dismiss(context);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// A right swipe closes the screen with a slide-out animation and consumes the event.
		if (SwipeDetector.isRightSwipe(ev, true)) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		timerHandler.sendEmptyMessageDelayed(2, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timerHandler.removeMessages(2);
		unregisterDbObserver();

	}
}
