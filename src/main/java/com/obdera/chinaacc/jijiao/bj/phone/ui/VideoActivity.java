/*
 * Shows every video of one courseware grouped by chapter, and lets the user play, download, pause
 * or delete each video, or download and pause all of them from a popup menu. Each time the screen
 * resumes, chapters are loaded from the local database and overlaid with their stored download
 * records. When a network is available, the code then fetches knowledge points, then chapters,
 * then (for paid courses) study times, and finally rebuilds the list. The `chapters` list is the
 * shared state: network parsing, the download broadcast receiver, the background download and
 * pause threads, and the player launch all read or replace it. Download progress reaches the
 * screen as local broadcasts, and DownloadCallback writes it into the course_download table and
 * post-processes finished files.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.base.common.permission.PermissionUtil;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.VideoAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.sync.DownloadCompleteHandler;
import com.obdera.chinaacc.jijiao.bj.phone.sync.PointTkLoader;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.BookInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.ExamStatus;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResponseParser;
import com.obdera.chinaacc.jijiao.bj.phone.request.StudyPromptRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.chinaacc.jijiao.bj.phone.view.MessageDialog;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadSetting;
import com.obdera.classroom.cwarepackage.download.DownloadUrlUtil;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.download.down.DownloadFactory;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadListener;
import com.obdera.download.down.DownloadManager;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.FileCipher;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.KeyUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.DialogUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频下载页面，显示课件下所有视频，能下载，播放
 *
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Storage permissions requested before any single or bulk download; the first entry (read) is
	 * checked again before a finished file is post-processed.
	 */
	public final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * courseId holds the CwareInfo cwId and is the key for download records, DB lookups and
	 * request parameters; studyId comes from the subject extra.
	 */
	private String courseId, cwareId, cwareUrl, courseTitle, studyId;// 课程ID
	/**
	 * When true, the chapter request uses getType "1" and study times are skipped; downloads are
	 * refused, and only videos whose demotype is "1" can be played.
	 */
	private boolean isFree = false;// 是否是免费课程，或者试听课件
	private StudyRecord subject;// 视频所属的科目，为了之后做题使用
	private XListView listView;// 章节数据
	private VideoAdapter adapter;
	private TextView backButton, actionButton;// 更多按钮
	private TextView titleTextView;
	/**
	 * Replaced wholesale by the local load and by each chapter response, so any code that holds
	 * the old reference keeps working on stale items.
	 */
	protected ArrayList<Chapter> chapters = new ArrayList<Chapter>();// 视频章节
	/**
	 * Flat list for the adapter: each chapter name as a String, followed by that chapter's
	 * VideoItems; chapters with no videos are left out.
	 */
	private ArrayList displayList;
	/**
	 * Built in init with DownloadCallback, then replaced by DownloadFactory.getManager() on every
	 * resume and on every download broadcast.
	 */
	private DownloadManager downloadManager;// 下载管理器
	private DownloadReceiver downloadReceiver;// 下载广播接受者
	private IntentFilter receiverFilter;// 广播接收器过滤
	private LocalBroadcastManager localBroadcastManager;
	private Handler handler;
	private ModelApplication app;
	/**
	 * False while the user drags the list; progress broadcasts (cmd 5) are dropped during that
	 * time.
	 */
	private boolean listIdle = true;
	/**
	 * Position of the last tapped video, restored each time the list is rebuilt.
	 */
	private int selectedPosition = 0;// 选择的位置
	/**
	 * Set only by playVideo, so course info is requested only on the first resume after returning
	 * from the player.
	 */
	private boolean needsRefresh=false;
	/**
	 * Stores the exam status and posts message 4001, which the handler turns into the prompt
	 * dialog.
	 */
	private PromptCallback<ExamStatus> infoCallback = new PromptCallback<ExamStatus>() {
		@Override
		public void onSuccess(ExamStatus info) {
			courseInfo = info;
			handler.sendEmptyMessage(4001);
		}

		@Override
		public void onFailure() {
			Logger.error("infoCallback", "infoCallback fail");
		}
	};

	/**
	 * Non-null while the download popup is open; the back button and back key close it before they
	 * close the screen.
	 */
	private PopupWindow settingPopup;
	private ExamStatus courseInfo;

	@Override
	protected void setContentView() {
		setContentView(R.layout.video_layout);
	}

	@Override
	protected void init() {
		// Kept for its currentActivity field, which the login buttons of the trial dialogs finish.
		app = (ModelApplication) this.getApplication();
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		Bundle bundle = getIntent().getExtras();
		// The caller must supply both the "cware" and "subject" extras; neither is null-checked
		// before use.
		CwareInfo info = (CwareInfo) bundle.getSerializable("cware");
		isFree = bundle.getBoolean("isFree");
		courseId = info.getCwId();
		cwareId = info.getCwareId();
		cwareUrl=info.getCwareUrl();
		courseTitle = info.getCwareName();
		// 所属科目要传入
		subject = (StudyRecord) bundle.getSerializable("subject");
		studyId=subject.getStudyId();
		// The DownloadCallback passed here persists progress and post-processes finished files for
		// tasks started through this manager.
		downloadManager = new DownloadManager(mContext,
				4, SplashActivity.class,
				new DownloadCallback());

	}

	@Override
	protected void findViews() {
		listView = (XListView) findViewById(R.id.videoListView);
		// Pull-down restarts the whole network chain through requestChapterPoints; loading more is
		// disabled because the chapter request returns everything at once.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		backButton = (TextView) findViewById(R.id.backButton);
		// Enlarges the back button's touch area by 80 on each side.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setBackgroundResource(R.drawable.shitingkecheng3_more);
		actionButton.setPadding(10, 5, 10, 5);
	}

	/** 初始化监听器 */
	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnScrollListener(scrollListener);
		backButton.setOnClickListener(backClickListener);
		actionButton.setOnClickListener(actionClickListener);
		// 下拉刷新
		listView.setRefreshListener(new XListView.RefreshListener() {
			@Override
			public void onRefresh() {
				requestChapterPoints();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	@Override
	protected void handleMessage() {
		// Message 1 rebuilds the list and is posted by the bulk download and pause threads;
		// message 4001 shows the exam prompt from courseInfo.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateVideoList();
					break;
				case 4001:
					// The prompt appears only when both title and message are non-empty strings.
					if ((!courseInfo.getTitle().equals(""))
							&& (!courseInfo.getMsg().equals(""))) {
						showAlertDialog(courseInfo.getTitle(),
								courseInfo.getMsg(), courseInfo.getCanExam());
					}
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume takes the manager from DownloadFactory, so adapter actions and the receiver
		// work on that instance rather than the one from init.
		downloadManager = DownloadFactory.getManager();
		// Runs on every resume, so changes made in the player or settings screen are reloaded from
		// the database and the network.
		refreshCourseView();
		//非试用的刷新数据
		if (!isFree&&needsRefresh) {
			requestCourseInfo();
			needsRefresh=false;
		}
		MobclickAgent.onResume(this);
		// Registered here and unregistered in onPause, so download broadcasts update the list only
		// while the screen is in front; the receiver and its filter are built once and reused.
		registerDownloadReceiver();
	}

	/** 下载广播的注册 */
	private void registerDownloadReceiver() {
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			receiverFilter = new IntentFilter();
			receiverFilter.addAction("com.obdera.frame.downloadUpdate");
		}
		localBroadcastManager.registerReceiver(downloadReceiver, receiverFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		localBroadcastManager.unregisterReceiver(downloadReceiver);
	}

	private void refreshCourseView() {
		titleTextView.setText(courseTitle);
		// 1.首先从本地数据库查出数据显示
		boolean localData = loadChaptersFromLocal();
		if (localData) {
			applyDownloadState();// 加载章节的下载状态
			updateVideoList();
			// 1.再和网络的数据进行合并刷新
			if (NetUtil.isNetworkAvailable(this)) {
				requestChapterPoints();// 获取视频关联点
			}
		} else {
			// 2.如果本地数据失败直接获取网络数据
			if (NetUtil.isNetworkAvailable(this)) {
				requestChapterPoints();// 获取视频关联点
			} else {
				ToastUtil.show(this, "请连接网络");
			}
		}
	}

	/**
	 * 从本地数据库获取 章节
	 */
	private boolean loadChaptersFromLocal() {
		// With a null courseId nothing is loaded, and the previous contents of chapters decide the
		// result.
		if (courseId != null) {
			chapters = CourseDao.loadChaptersWithVideos(mContext, courseId);
		}

		// True only for a non-null, non-empty list; an empty database result counts as a miss and
		// sends the code straight to the network.
		if (chapters != null && chapters.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取数据库中的下载记录
	 */
	private void applyDownloadState() {
		// For each video that has a download record, copies media type, sizes and local path onto
		// it, and sets state 1 when isDownload is 1, otherwise state 4 (resumable); videos with no
		// record keep the state they already had.
		int chapterSize = chapters.size();
		for (int i = 0; i < chapterSize; i++) {
			ArrayList<VideoItem> videoList = chapters.get(i).getVideos();
			int videoSize = chapters.get(i).getVideos().size();
			for (int j = 0; j < videoSize; j++) {
				Map<String, Object> downloadInfo = CourseStatusUtil
						.getDownloadRecord(courseId, videoList.get(j)
								.getVideoId());
				if (downloadInfo != null) {
					videoList.get(j).setMediaType(
							(Integer) downloadInfo.get("mediatype"));
					if (((Integer) downloadInfo.get("isDownload")) == 1) {
						videoList.get(j).setDownloadState(1);
					} else {
						videoList.get(j).setDownloadState(4);
					}
					videoList.get(j).setDownloadSize(
							(Integer) downloadInfo.get("downloadsize"));
					videoList.get(j).setSize(
							(Integer) downloadInfo.get("size"));
					videoList.get(j).setLocalPath(
							CourseStatusUtil.getLocalPath(courseId,
									videoList.get(j).getVideoId()));
				}
			}
		}

	}

	/**
	 * 获取课件视频的关联点，完成后获取章节数据
	 */
	private void requestChapterPoints() {
		// Network is checked again here because pull-to-refresh calls this method directly.
		if (NetUtil.isNetworkAvailable(mContext)) {
			listView.startRefresh();
			Map<String, String> pointParams = new HashMap<String, String>();
			// Pkey is the MD5 of a fixed string followed by the formatted current time, and that
			// same time is sent as Ptime so both values match.
			String ptime = DateUtil.format(new Date());
			String pkey = Md5Utils.md5("PKEY_SALT_PLACEHOLDER"
					+ ptime);
			pointParams.put("Pkey", pkey);
			pointParams.put("Ptime", ptime);
			pointParams.put("scid", courseId);
			pointParams.put("agentID", AppPrefs.getAgentId());
			String pointsUrl = ConfigManager.getInstance()
					.getProperties().getProperty("jxjyxuexiapi");
			String url = HttpUtils.buildUrl(pointsUrl
					+ "/MobileApi/JxjyPoint/GetCourseVideoPoint", pointParams);
			com.android.volley.toolbox.j request = new com.android.volley.toolbox.j(0, url,
					new Response.Listener<InputStream>() {

						@Override
						public void onResponse(InputStream stream) {
							parsePoints(stream);
						}

						// Each point is upserted into ExerciseDao by courseId and bookId: inserted
						// if absent, otherwise updated; a missing "points" list skips this step.
						public void parsePoints(InputStream stream) {
							Map<String, Object> pointParams = ResponseParser
									.parsePointList(stream);
							List<BookInfo> points = (List<BookInfo>) pointParams
									.get("points");
							if (points != null) {
								for (int i = 0; i < points.size(); i++) {
									BookInfo point = points.get(i);
									if (!ExerciseDao.hasKnowledge(courseId,
											point.getBookId())) {
										ExerciseDao.insertKnowledge(courseId,
												point);
									} else {
										ExerciseDao.updateKnowledge(courseId,
												point);
									}
								}
							}
							// Both the success path and the error listener continue to
							// requestChapterList, so chapters are fetched even when the point
							// request fails.
							requestChapterList();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							requestChapterList();
						}
					});
			// Every request in this screen uses this tag, so release() can cancel them all
			// together.
			BaseApplication.getInstance().addToRequestQueue(request, "DownloadVideoActivity");
		} else {
			ToastUtil.show(mContext.getApplicationContext(), "请连接网络获取数据");
			listView.stopRefresh();
		}
	}

	/**
	 * 获取章节和视频数据
	 */
	private void requestChapterList() {
		if (NetUtil.isNetworkAvailable(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			String timeString = DateUtil.format(new Date());
			String version = AppUtils.getVersionName(mContext);

			// Takes the part after the first '-', trimmed; for example "ab-123 " gives "123".
			// Without a '-', indexOf returns -1, so the whole id is used, trimmed.
			String courseIDEncryed = courseId.substring(courseId.indexOf("-") + 1).trim();
			String getType;
			if (isFree) {
				getType = "1";
			} else {
				getType = "2";
			}
			String timeToken = AppConfig.getInstance().getTimeToken();
			String ltime = AppConfig.getInstance().getLtime();
			// The signature joins getType, username, cwID, the literal "1", version, time,
			// timeToken and a fixed string in this order; each of these values is also sent as a
			// parameter so they can be checked against it.
			String pkey = Md5Utils.md5(getType + AppPrefs.getName()
					+ courseIDEncryed + "1" + version + timeString + timeToken
					+ "VIDEO_KEY_PLACEHOLDER");

			params.put("appFlag", "1");
			params.put("cwID", courseIDEncryed);
			params.put("freeOpenVersion", "");
			params.put("getType", getType);
			params.put("innerCwareID", "");
			params.put("ltime", ltime);
			params.put("pkey", pkey);
			params.put("platformSource", "1");
			params.put("time", timeString);
			params.put("username", AppPrefs.getName());
			params.put("version", version);
			params.put("cdn", "1");
			params.put("videoType", "0");
			// A fresh random long is added to each request URL, so no two chapter URLs are the
			// same.
			params.put("random",String.valueOf(new Random().nextLong()));
			String courseApi = ConfigManager.getInstance().getProperties()
					.getProperty("courseapi");
			String url = HttpUtils.buildUrl(courseApi
					+ "/mapi/school/course/getVideoChapter", params);
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(0, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							handleChapterResponse(result);
						}

						public void handleChapterResponse(String result) {
							if (result != null) {
								//完全获取所有的章节视频
								chapters = ResponseParser.parseChapters(mContext,
										courseId, cwareId, result);
								if (chapters != null && chapters.size() > 0) {
									applyDownloadState();
									// Free courses go straight to the list; paid courses first
									// fetch study times, and that step rebuilds the list whatever
									// its outcome.
									if(isFree){
										updateVideoList();
									}else{
										requestStudyTimes();
									}
								} else {
									ToastUtil.show(mContext
													.getApplicationContext(),
											"获取章节数据失败");
								}
								// The refresh indicator stops here, before the study-time request
								// of a paid course has returned.
								listView.stopRefresh();
							} else {
								ToastUtil.show(mContext.getApplicationContext(),
										"获取章节数据失败");
								listView.stopRefresh();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.error("DownloadVideoActivity", error.toString());
							ToastUtil.show(mContext.getApplicationContext(),
									"获取章节数据失败");
							listView.stopRefresh();
						}
					});
			
			Logger.info("DownloadVideoActivity", "getVideoUrl = " + url);
			BaseApplication.getInstance().addToRequestQueue(request, "DownloadVideoActivity");
		} else {
			ToastUtil.show(mContext.getApplicationContext(), "本地数据丢失，请连接网络");
			listView.stopRefresh();
		}
	}
	
	/**
	 * 获取视频的学习时长
	 */
	private void requestStudyTimes(){
		if (NetUtil.isNetworkAvailable(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			String ptime = DateUtil.format(new Date());
			params.put("Pkey", Md5Utils.md5("PKEY_SALT_PLACEHOLDER"
					+ subject.getStudyId() + AppPrefs.getUid() + courseId.trim() + ptime));
			params.put("Ptime", ptime);
			params.put("sid", subject.getStudyId());
			params.put("uid", AppPrefs.getUid());
			params.put("coursewareID", courseId.trim());
			
			String courseApi = ConfigManager.getInstance().getProperties()
					.getProperty("jxjyxuexiapi");
			String url = HttpUtils.buildUrl(courseApi + "/MobileApi/JxjyStudyTime/GetStudySectionLength", params);
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(0, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							handleStudyTimes(result);
						}

						public void handleStudyTimes(String result) {
							// The response is used only when code is 1. Each courseware entry is
							// matched against every video by comparing the videoId with the
							// normalized nodeID; each match gets its studyLength, which is also
							// saved to the database. Work grows as entries times videos.
							try {
								JSONObject object = new JSONObject(result);
								int code = object.optInt("code");
								if (code == 1) {
									JSONArray coursewares = object
											.optJSONArray("courseware");
									int count = coursewares.length();
									for (int k = 0; k < count; k++) {
										JSONObject study = (JSONObject) coursewares
												.getJSONObject(k);

										int chapterSize = chapters.size();
										for (int i = 0; i < chapterSize; i++) {
											ArrayList<VideoItem> videoList = chapters
													.get(i).getVideos();
											int videoSize = chapters.get(i).getVideos()
													.size();
											for (int j = 0; j < videoSize; j++) {
												VideoItem videoItem = videoList.get(j);
												String nodeID = HttpUtils.normalize(study
														.optString("nodeID"));
												if (videoItem.getVideoId().equals(nodeID)) {
													videoItem.setStudyLength(study
															.optInt("studyLength"));
													CourseDao.updateStudyLength(videoItem.getCwId(), 
															videoItem.getVideoId(), videoItem.getStudyLength());
												}
											}
										}
									}
								} else {
									ToastUtil.show(
											mContext
													.getApplicationContext(),
											"获取最新的学习时长记录失败,可以下拉刷新重试");
								}
								updateVideoList();
							} catch (Exception e1) {
								e1.printStackTrace();
								ToastUtil.show(
										mContext.getApplicationContext(),
										"获取最新的学习时长记录失败,可以下拉刷新重试");
								updateVideoList();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.show(
									mContext.getApplicationContext(),
									"获取最新的学习时长记录失败,可以下拉刷新重试");
							updateVideoList();
						}
					});
			Logger.info("DownloadVideoActivity", "url = " + url);
			BaseApplication.getInstance().addToRequestQueue(request, "DownloadVideoActivity");
		} else {
			ToastUtil.show(mContext.getApplicationContext(),
					"请连接网络,获取最新的学习时长记录");
			// Offline, the list is still rebuilt so the chapter response just parsed is shown
			// without study times.
			updateVideoList();
			listView.stopRefresh();
		}
	}

	/** 更新视频数据 */
	private void updateVideoList() {
		// For example, chapters A (two videos), B (none) and C (one video) give ["A", v1, v2, "C",
		// v3].
		displayList = new ArrayList();
		for (Chapter chapter : chapters) {
			if (chapter.getVideos().size() > 0) {
				displayList.add(chapter.getChapterName());
				List<VideoItem> videos = chapter.getVideos();
				for (VideoItem video : videos) {
					displayList.add(video);
				}
			}
		}
		// An empty result leaves the adapter untouched, so the rows shown before stay on screen.
		if (null != displayList && displayList.size() > 0) {
			// 如果显示adapter不为空，刷新数据
			if (null != adapter) {
				adapter.setItems(displayList);
				adapter.notifyDataSetChanged();
			} else {
				// 否则新建adapter
				adapter = new VideoAdapter(this, displayList, downloadManager,
						isFree);
				adapter.setListener(downloadActionListener);
				listView.setAdapter(adapter);
			}
			listView.setSelection(selectedPosition);
		}
	}

	/**
	 * 播放视频
	 * 
	 * @param type
	 *            播放模式
	 */
	private void playVideo(int type, String videoChapterId, String videoId) {
		// Marks that course info should be requested when this screen resumes after playback.
		needsRefresh=true;
		Intent intent = new Intent(this, PlayController.class);
		Bundle bundle = new Bundle();
		bundle.putString("cwID", courseId);
		bundle.putString("cwareID", cwareId);
		bundle.putString("cwareUrl", cwareUrl);
		bundle.putInt("type", type);
		// The whole chapter list goes to the player together with the chapter and video ids that
		// pick the starting item.
		bundle.putSerializable("videoChapters",
				chapters);
		bundle.putString("videoChapterID", videoChapterId);
		bundle.putString("videoID", videoId);
		bundle.putString("studyID", studyId);
		bundle.putBoolean("isFree", isFree);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 按下载状态处理视频的下载按钮
	private void startVideoDownload(VideoItem video) {
		// A DownloadIndex is built from courseId and videoId; tasks.contains depends on its
		// equality, and the same index is set on the video so the manager can identify it.
		DownloadIndex downloadRecord = new DownloadIndex(courseId,
				video.getVideoId());// 设置下载记录
		int mediaType = DownloadUtil.getMediaType(video);
		video.setDownloadIndex(downloadRecord);
		video.setFileName(video.getFileName());
		int state = video.getDownloadState();
		// The queued check comes first, so tapping a video that is already in the queue pauses it,
		// whatever its state field says.
		if (downloadManager.getTasks().contains(downloadRecord)) {
			downloadManager.pauseTask(video);
		} else if (state == 0) {
			String dirFile = DownloadUtil.getDownloadDir(mContext);
			// Without a download directory nothing is queued.
			if (HttpUtils.isNotEmpty(dirFile)) {
				prepareDownload(video, dirFile, mediaType);
				downloadManager.addTask(video);
			}
		} else if (state == 1) {
			playVideo(AppConfig.getInstance().getPlayMode(),
					video.getChapterId(), video.getVideoId());
		} else if (state == 4) {
			String dirFile = DownloadUtil.getDownloadDir(mContext);
			if (HttpUtils.isNotEmpty(dirFile)) {
				prepareResumeDownload(video, dirFile);
				downloadManager.addTask(video);
			}
		}
		updateVideoList();
	}

	/**
	 * 准备开始下载
	 * 
	 * @param dirFile
	 */
	private void prepareDownload(VideoItem video, String dirFile, int mediaType) {
		// Media type is chosen by the caller through DownloadUtil.getMediaType; when no URL is
		// available only a toast is shown, and neither the URL nor a record is set here.
		video.setMediaType(mediaType);
		String downloadUrl = DownloadUrlUtil.getDownloadUrl(
				video, mediaType, studyId);
		if(HttpUtils.isEmpty(downloadUrl)){
			ToastUtil.show(mContext,"您要下载的文件正在制作中，暂不提供下载！");
		}else{
			if (DownloadSetting.useEncode()) {
				video.setDownloadUrl(HttpUtils.convertUrl(downloadUrl));
			} else {
				video.setDownloadUrl(downloadUrl);
			}
			// A download record is inserted only if the video has no save path yet. The path is
			// dir/courseId/normalizedVideoId, for example "<dir>/<courseId>/<id>".
			if (HttpUtils.isEmpty(video.getSavePath())) {
				String saveLocalPath = dirFile + File.separator + courseId
						+ File.separator + HttpUtils.normalize(video.getVideoId());
				CourseStatusUtil.insertDownloadRecord(courseId, cwareId, video
						.getVideoId(), mediaType, AppPrefs.getUid(),
						saveLocalPath);
				video.setLocalPath(saveLocalPath);
			}
		}
		
	}

	/**
	 * 准备继续下载
	 * 
	 * @param dirFile
	 */
	private void prepareResumeDownload(VideoItem video, String dirFile) {
		// Reuses the media type stored on the video, as copied from its download record by
		// applyDownloadState, so the resumed file matches the partial one.
		String downloadUrl = DownloadUrlUtil
				.getDownloadUrl(video, video.getMediaType(), studyId);
		if(HttpUtils.isEmpty(downloadUrl)){
			ToastUtil.show(mContext,"您要下载的文件正在制作中，暂不提供下载！");
			Logger.info("DownloadVideoActivity", "启动继续下载时downloadUrl="+downloadUrl);
		}else{
			// 原保存目录不满足要求时改用当前下载目录
				if (!StorageUtil.hasEnoughSpace(String.valueOf(video.getSavePath()), 300)) {
						String saveLocalPath = dirFile + File.separator
								+ courseId + File.separator
								+ HttpUtils.normalize(video.getVideoId());
						CourseStatusUtil.updateDownloadRecord(courseId,
								video.getVideoId(), AppPrefs.getUid(),
								saveLocalPath);
						video.setLocalPath(saveLocalPath);
				}
			
			// The URL is set after the relocation check, in the same form prepareDownload uses:
			// converted when DownloadSetting.useEncode() is on, raw otherwise.
			if (DownloadSetting.useEncode()) {
				video.setDownloadUrl(HttpUtils.convertUrl(downloadUrl));
			} else {
				video.setDownloadUrl(downloadUrl);
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only VideoItem rows react, so taps on chapter-name rows do nothing apart from
			// closing the popup.
			dismissDownloadPopup();
			Object object = parent.getItemAtPosition(position);
			if (object != null && (object instanceof VideoItem)) {
				selectedPosition = position;
				VideoItem video = (VideoItem) object;
				// On a free course, only videos whose demotype is "1" can be played; the rest show
				// the chapter trial dialog.
				if (isFree && !"1".equals(video.getDemotype())) {
					showChapterTrialDialog();
				} else {
					// Downloaded videos (state 1) play without a network; others need a network
					// and either Wi-Fi or the Wi-Fi check turned off.
					if (video.getDownloadState() == 1) {
						playVideo(AppConfig.getInstance().getPlayMode(),
								video.getChapterId(), video.getVideoId());
					} else {
						if (NetUtil.isNetworkAvailable(mContext)) {
							if (NetUtil.isWifi(mContext)
									|| !AppConfig.getInstance().isPlayWifiCheck()) {
								playVideo(AppConfig.getInstance().getPlayMode(),
										video.getChapterId(), video.getVideoId());
							} else {
								ToastUtil.show(mContext,
										"修改网络播放设置");
							}
						} else {
							ToastUtil.show(mContext, "请连接网络");
						}

					}
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Object object = parent.getItemAtPosition(position);
			if (object != null && (object instanceof VideoItem)) {
				final VideoItem video = (VideoItem) object;
				final DownloadIndex downloadRecord = new DownloadIndex(
						courseId, video.getVideoId());
				// Deletion is offered only when CourseStatusUtil reports the video as downloaded.
				if (CourseStatusUtil.isDownloaded(courseId, video.getVideoId())) {
					final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(
							mContext);
					dialog.show();
					DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog
							.getConfirmView();
					confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.cancel();
						}
					});
					confirmView.deleteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.cancel();
							// A queued task is paused first; the record and task are then removed
							// only for states 1 and 4, and the video's fields are reset to the
							// not-downloaded values (state 0, media type -1, sizes 0, empty path).
							if (downloadManager.getTasks().contains(
									downloadRecord)) {
								video.setDownloadIndex(downloadRecord);
								downloadManager.pauseTask(video);
							}
							if (video.getDownloadState() == 1
									|| video.getDownloadState() == 4) {
								CourseStatusUtil.deleteDownloadRecord(
										courseId, video.getVideoId());
								downloadManager.deleteTask(video);
								video.setDownloadState(0);
								video.setMediaType(-1);
								video.setDownloadSize(0);
								video.setSize(0);
								video.setLocalPath("");
							}
							updateVideoList();
						}
					});
				}
			}
			// Always returns true, so a long press never also fires the item click.
			return true;
		}
	};
	private VideoAdapter.OnVideoClickListener downloadActionListener = new VideoAdapter.OnVideoClickListener() {
		@Override
		public void onVideoClick(final VideoItem item) {
			// Free courses get the trial dialog; paid ones must pass the storage permission
			// request before startVideoDownload runs.
			if (isFree) {
				showTrialOnlyDialog();
			} else {
				dismissDownloadPopup();
				PermissionDialog.requestPermissions(
						VideoActivity.this, new PermissionCallback() {
							@Override
							public void onGranted() {
								startVideoDownload(item);
							}

							@Override
							public void onDenied() {
								ToastUtil.show(getBaseContext(),
										R.string.request_storage_fail);
							}
						}, getString(R.string.request_storage_title_hint),
						getString(R.string.request_storage_hint),
						permissions);
			}
		}
	};

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Free courses get the trial dialog instead of the download menu.
			if (isFree) {
				showTrialOnlyDialog();
			} else {
				showDownloadPopup();
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only touch scrolling sets the flag to false; a fling does not change it, and the
			// idle state sets it back to true.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				listIdle = false;
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				listIdle = true;
			}
		}

	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An open popup is closed first; only a second press finishes the screen.
			if (settingPopup != null) {
				dismissDownloadPopup();
			} else {
				finish();
				overridePendingTransition(0, R.anim.anim_right_in);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A right swipe finishes the screen and consumes the event, so child views never receive
		// it.
		if (SwipeDetector.isRightSwipe(event, true)) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	private void showTrialOnlyDialog() {
		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(
				mContext);
		dialog.show();
		DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog.getConfirmView();
		confirmView.messageView.setText("该功能不提供试用，已购买用户请登录后使用!");
		confirmView.deleteView.setText("登录");
		confirmView.deleteView.setTextColor(Color.parseColor("#008de9"));
		confirmView.cancelView.setTextColor(Color.parseColor("#3f3f3f"));
		confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		// The "登录" button finishes app.currentActivity (when set) and then this screen.
		confirmView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				if (app.currentActivity != null) {
					app.currentActivity.finish();
				}
				finish();
			}
		});
	}

	private void showChapterTrialDialog() {
		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(
				mContext);
		dialog.show();
		DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog.getConfirmView();
		confirmView.messageView.setText("该章节不提供试听，已购买用户请登录后使用!");
		confirmView.deleteView.setText("登录");
		confirmView.deleteView.setTextColor(Color.parseColor("#008de9"));
		confirmView.cancelView.setTextColor(Color.parseColor("#3f3f3f"));
		confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		// Same behavior as the trial dialog above; only the message refers to the chapter.
		confirmView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				if (app.currentActivity != null) {
					app.currentActivity.finish();
				}
				finish();
			}
		});
	}

	private void showDownloadPopup() {
		// Acts as a toggle: the first call builds and shows a full-size popup under the title bar,
		// and the next call closes it.
		if (settingPopup == null) {
			RelativeLayout settingLayout = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.course_download_setting_dialog,
							null);
			RelativeLayout backLayout = (RelativeLayout) settingLayout
					.findViewById(R.id.backLayout);
			// The popup's background and its three buttons all use this activity as their click
			// listener; a background tap matches no case in onClick and does nothing.
			backLayout.setOnClickListener(this);
			TextView downloadAll = (TextView) settingLayout
					.findViewById(R.id.download_all_button);
			TextView pauseAll = (TextView) settingLayout
					.findViewById(R.id.download_pause_button);
			TextView setting = (TextView) settingLayout
					.findViewById(R.id.download_setting_button);
			downloadAll.setOnClickListener(this);
			pauseAll.setOnClickListener(this);
			setting.setOnClickListener(this);
			// The -1, -1 size is MATCH_PARENT for width and height, and the last argument (false)
			// leaves the popup non-focusable.
			settingPopup = new PopupWindow(settingLayout, -1, -1, false);

			settingLayout.setVisibility(View.VISIBLE);
			settingPopup.setContentView(settingLayout);
			try {
				settingPopup.showAsDropDown(findViewById(R.id.tittleLayout));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dismissDownloadPopup();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button closes the popup before it acts, so settingPopup is null again afterwards.
		switch (v.getId()) {
		case R.id.download_all_button: {
			dismissDownloadPopup();
			downloadAllChapters();
			break;
		}
		case R.id.download_pause_button: {
			dismissDownloadPopup();
			pauseAllDownloads();
			break;
		}
		case R.id.download_setting_button: {
			dismissDownloadPopup();
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * 下载全部视频
	 */
	private void downloadAllChapters() {
		PermissionDialog.requestPermissions(VideoActivity.this,
				new PermissionCallback() {
					@Override
					public void onGranted() {
						enqueueAllDownloads();
					}

					@Override
					public void onDenied() {
						ToastUtil.show(getBaseContext(),
								R.string.request_storage_fail);
					}
				}, getString(R.string.request_storage_title_hint),
				getString(R.string.request_storage_hint),
				permissions);
	}

	/**
	 * 释放PopupWindow
	 */
	private void dismissDownloadPopup() {
		// The field is cleared only after a shown popup is dismissed, and showDownloadPopup then
		// rebuilds it on the next open.
		if (settingPopup != null && settingPopup.isShowing()) {
			try {
				settingPopup.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			settingPopup = null;
		}
	}

	/***
	 * 执行做题请求状态的接口信息
	 */
	private void requestCourseInfo() {
		// Results go to infoCallback; failures are only logged.
		StudyPromptRequest promptRequest = new StudyPromptRequest(
				VideoActivity.this, subject, infoCallback,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error("infoRequest", "requestError");
					}
				});
		BaseApplication.getInstance().addToRequestQueue(promptRequest);
	}

	private void showAlertDialog(String title, String msg, String canExam) {
		// Nothing is shown once the activity is finishing.
		if (isFinishing())
			return;
		final MessageDialog dialog = new MessageDialog(this);
		dialog.show();
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// Math.random() lies in [0,1), so the value lies in [1,4) and truncates to 1, 2 or 3, with
		// each icon equally likely.
		int random = (int) (Math.random() * 3 + 1);
		if (random == 1) {
			dialog.setIconResource(R.drawable.alert_img1);
		} else if (random == 2) {
			dialog.setIconResource(R.drawable.alert_img2);
		} else {
			dialog.setIconResource(R.drawable.alert_img3);
		}
		dialog.getCloseView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// The exam button gets a listener only when canExam is not "0"; otherwise pressing it does
		// nothing.
		if (!canExam.equals("0")) {
			dialog.getExamView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							openSelectExam();
						}
					});
		}
	}

	private void openSelectExam() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("subject", subject);
		Intent intent = new Intent(mContext, SelectExamActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	private void enqueueAllDownloads() {
		// Returns without a progress dialog when there are no chapters or no download directory.
		if (chapters == null || chapters.isEmpty() || chapters.size() <= 0) {
			return;
		}
		final String dirFile = DownloadUtil.getDownloadDir(mContext);
		if (!HttpUtils.isNotEmpty(dirFile)) {
			return;
		}
		final ProgressDialog progressDialog = DialogUtil.createProgressDialog(
				mContext, "正在添加到下载队列中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Queuing runs on a worker thread behind a non-cancelable progress dialog; only videos
		// that are not queued and are in state 0 or 4 are added, so downloaded and queued ones are
		// skipped.
		new Thread() {
			@Override
			public void run() {
				if (chapters != null && !chapters.isEmpty()) {
					for (Chapter chapter : chapters) {
						List<VideoItem> videos = chapter.getVideos();
						for (VideoItem video : videos) {
							DownloadIndex downloadRecord = new DownloadIndex(
									courseId, video.getVideoId());
							int mediaType = DownloadUtil.getMediaType(video);
							// 如果不在队列
							if (!downloadManager.getTasks().contains(
									downloadRecord)) {
								video.setDownloadIndex(downloadRecord);
								video.setFileName(video.getFileName());
								int state = video.getDownloadState();
								if (state == 0) {
									prepareDownload(video, dirFile,
											mediaType);
									downloadManager.addTask(video);
								} else if (state == 4) {
									prepareResumeDownload(video, dirFile);
									downloadManager.addTask(video);
								}
							}
						}
					}
					// The list is rebuilt through the handler on the main thread, because this
					// code runs on the worker thread.
					handler.sendEmptyMessage(1);
					progressDialog.cancel();
				} else {
					progressDialog.cancel();
				}
			}
		}.start();

	}

	/**
	 * 暂停全部下载
	 */
	private void pauseAllDownloads() {
		if (chapters != null) {
			// Pauses every queued video whose state is above 1, leaving downloaded (1) and
			// not-downloaded (0) videos alone, then posts message 1 to rebuild the list.
			new Thread() {
				@Override
				public void run() {
					for (Chapter chapter : chapters) {
						List<VideoItem> videos = chapter.getVideos();
						for (VideoItem video : videos) {
							DownloadIndex downloadRecord = new DownloadIndex(
									courseId, video.getVideoId());
							if (video.getDownloadState() > 1) {
								if (downloadManager.getTasks().contains(
										downloadRecord)) {
									video.setDownloadIndex(downloadRecord);
									downloadManager.pauseTask(video);
								}
							}
						}
					}
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	/**
	 * 下载状态广播接收者，更新视频的下载状态
	 * 
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		/**
		 * Reused for the storage-full error, so repeated broadcasts update one toast instead of
		 * queuing several.
		 */
		private Toast toast;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd counts as -1, the error case. Command 0 applies to all videos and
			// needs no lookup; every other command is dropped when the index or chapters are
			// missing, or when no video matches.
			int command = intent.getIntExtra("cmd", -1);
			DownloadIndex downloadRecord = (DownloadIndex) intent.getSerializableExtra("downloadIndex");
			downloadManager = DownloadFactory.getManager();
			VideoItem video = null;
			if (command != 0) {
				if (downloadRecord == null || chapters == null
						|| chapters.isEmpty()) {
					return;
				}
				video = findVideoByRecord(downloadRecord);
				if (video == null) {
					return;
				}
			}
			switch (command) {
			case -1: {// 发生错误
				int errorType = (Integer) intent
						.getSerializableExtra("errorType");
				// Every error type except 12 leaves the video in state 4 (resumable); a timeout
				// (12) sets state 3, which later counts as unfinished in resetPausedDownloads and
				// pauseAllDownloads.
				switch (errorType) {
				case 14:
					ToastUtil.show(context, "下载地址或存储路径为空");
					video.setDownloadState(4);
					break;
				case 13:
					ToastUtil.show(context, "下载失败");
					video.setDownloadState(4);
					break;
				case 12:
					ToastUtil.show(context, "下载超时");
					video.setDownloadState(3);
					break;
				case 11:
					ToastUtil.show(context, "下载完成处理异常");
					video.setDownloadState(4);
					break;
				case 15:
					if (ViewUtil.canShowToast()) {
						if (toast == null) {
							toast = Toast.makeText(context, "默认下载路径所在SD卡空间不足",
									Toast.LENGTH_SHORT);
						} else {
							toast.setText("默认下载路径所在SD卡空间不足");
						}
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					video.setDownloadState(4);
					break;
				default:
					video.setDownloadState(4);
					break;
				}// 切换按钮状态
				try {
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 5: {// 正在下载中的通知
				// Skipped during a drag, so the sizes shown stay stale until a progress broadcast
				// arrives while the list is idle.
				if (!listIdle)
					break;
				try {
					int downloadSize = intent.getIntExtra("downloadSize", 0);
					int size = intent.getIntExtra("size", 0);
					video.setDownloadSize(downloadSize);
					video.setSize(size);
					if (null != adapter)
						adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 8: {// 下载完成后的回调
				try {
					// On completion the downloaded size is set equal to the total, and the local
					// path is read back from the record.
					video.setDownloadSize(video.getSize());
					video.setDownloadState(1);
					video.setLocalPath(CourseStatusUtil.getLocalPath(courseId,
							video.getVideoId()));
					if (null != adapter)
						adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 0: {// 广播取消和暂停所有的任务，更新状态
				// Applies to every video: all unfinished downloads become resumable, and a toast
				// explains it only when the network is down.
				if (!NetUtil.isNetworkAvailable(context)) {
					ToastUtil.show(context, "网络异常，取消全部下载");
				}
				resetPausedDownloads();
				if (null != adapter)
					adapter.notifyDataSetChanged();
				Logger.info("DownloadVideoActivity",
						"接收广播取消和暂停所有课件下载队列");
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 把未完成的下载任务置为暂停状态
	 */
	private void resetPausedDownloads() {
		// States above 1 become 4, for example a timed-out 3 becomes 4; states 0 and 1 are
		// unchanged.
		if (chapters == null || chapters.isEmpty()) {
			return;
		}
		int i = 0, count = chapters.size();
		ArrayList<VideoItem> videos;
		for (i = 0; i < count; i++) {
			videos = chapters.get(i).getVideos();
			if (videos == null || videos.isEmpty()) {
				continue;
			}
			int j = 0, videoCount = videos.size();
			for (j = 0; j < videoCount; j++) {
				VideoItem video = videos.get(j);
				if (video.getDownloadState() > 1) {
					video.setDownloadState(4);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the download popup.
		dismissDownloadPopup();
		return super.onTouchEvent(event);
	}

	/**
	 * 根据下载索引从章节列表中查找视频对象
	 */
	private VideoItem findVideoByRecord(DownloadIndex download) {
		// Linear search that compares DownloadIndex values built from each video's own cwId and
		// videoId. An inner break leaves j below videoCount and also ends the outer loop; a full
		// inner pass sets j to -1. For example, a match at chapter 1, video 2 returns
		// chapters.get(1).getVideos().get(2), and no match leaves i equal to count, giving null.
		int i = 0, j = 0, count = 0;
		ArrayList<VideoItem> videos;
		VideoItem currentVideo;
		DownloadIndex other;
		VideoItem targetVideo = null;
		if (download == null || chapters == null || chapters.isEmpty()) {
			return targetVideo;
		}
		count = chapters.size();
		int videoCount = 0;
		for (i = 0; i < count; i++) {
			videos = chapters.get(i).getVideos();
			videoCount = videos.size();

			for (j = 0; j < videoCount; j++) {
				currentVideo = videos.get(j);
				other = new DownloadIndex(currentVideo.getCwId(),
						currentVideo.getVideoId());
				if (other.equals(download)) {
					break;
				}
			}
			if (j == videoCount) {
				j = -1;
				continue;
			} else {
				break;
			}
		}
		if (i == count) {
			i = -1;
		}
		if (i != -1 && j != -1) {
			targetVideo = chapters.get(i).getVideos().get(j);
		}
		return targetVideo;
	}

	/**
	 * Persists download events into the course_download table by cwID and videoid;
	 * applyDownloadState reads these rows back.
	 */
	private class DownloadCallback implements DownloadListener {
		@Override
		public void onProgress(DownloadIndex downloadRecord, int downloadSize) {
			Object values[] = new Object[] { downloadSize,
					downloadRecord.getCwId(), downloadRecord.getVideoId() };
			DBHelper.getInstance()
					.execSQL("update course_download set downloadsize = ? where cwID = ? and videoid = ?",
							values);
		}

		@Override
		public void onSizeReceived(DownloadIndex downloadRecord, int videoSize) {
			Object values[] = new Object[] { videoSize,
					downloadRecord.getCwId(), downloadRecord.getVideoId() };
			DBHelper.getInstance()
					.execSQL("update course_download set size = ? where cwID = ? and videoid = ?",
							values);
		}

		@Override
		public void onComplete(DownloadIndex downloadRecord) {
			// Sets downloadsize to size and isdownload to 1, which applyDownloadState later turns
			// into state 1.
			Object values[] = new Object[] {
					downloadRecord.getCwId(),
					downloadRecord.getVideoId() };
			DBHelper.getInstance()
					.execSQL("update course_download set downloadsize = size,isdownload = 1 where cwID = ? and videoid = ?",
							values);
		}

		@Override
		public boolean onFileDownloaded(File downloadFile, DownloadIndex downloadRecord) {
			// Post-processing runs only with the storage read permission.
			if (PermissionUtil.hasPermission(VideoActivity.this,
					permissions[0])) {
				// PointTkLoader receives the video id and cwId; DownloadCompleteHandler receives
				// the courseware URL and the directory of the file.
				new PointTkLoader(
						getApplicationContext(), downloadRecord.getVideoId(),
						downloadRecord.getCwId());
				String courseID = downloadRecord.getCwId();
				// The URL is looked up by the record's own cwId, which shadows the field, so a
				// download from another course uses that course's URL.
				String cwareUrl = CourseDao.getCwareUrl(courseID);
				new DownloadCompleteHandler(getApplicationContext(),
						cwareUrl, downloadRecord, downloadFile.getParentFile()
								.getPath());

				if (DownloadSetting.useEncode()) {
					try {
						Encode.reEncodefile4self(
								downloadFile.getPath(),
								KeyUtil.getKey(getApplicationContext()));
						new File(downloadFile.getParent(), downloadFile.getName())
								.renameTo(new File(downloadFile.getParent(),
										"videofile.mp4"));
						// Returns false once the file has been processed and renamed to
						// videofile.mp4 in the same directory. Returns true when the storage read
						// permission is missing, the transform fails or either branch throws.
						return false;
					} catch (Exception e) {
						Logger.info("DownloadVideoActivity", "加密解密失败");
						e.printStackTrace();
					}
				} else {
					try {
						File dec = new File(downloadFile.getParent(),
								"videofile.dat");
						// The input stream is closed in finally even if the transform throws; the
						// original file is deleted only when the transform reports success.
						InputStream in = new FileInputStream(downloadFile);
						boolean success;
						try {
							success = FileCipher.transform(in, dec,
									KeyUtil.getKey(getApplicationContext()));
						} finally {
							in.close();
						}
						if (success) {
							FileUtil.delete(downloadFile.getAbsolutePath());
							new File(downloadFile.getParent(), downloadFile.getName())
									.renameTo(new File(downloadFile.getParent(),
											"videofile.mp4"));
							return false;
						}
					} catch (Exception e) {
						Logger.info("DownloadVideoActivity", "加密解密失败");
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		@Override
		public boolean shouldPause() {
			// Pauses only when the device is off Wi-Fi and the Wi-Fi-only download setting is on.
			return !NetUtil.isWifi(getApplicationContext())
					&& DownloadConfig.isDownloadOnlyWifi();
		}
	}

	/**
	 * 销毁的时候处理
	 */
	@Override
	protected void release() {
		Logger.info("info", "release DownloadVideoActivity'S  request");
		// Cancels every request queued with this tag, which covers the point, chapter and
		// study-time requests.
		BaseApplication.getInstance().cancelRequests("DownloadVideoActivity");
		dismissDownloadPopup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back closes an open popup first and finishes the screen otherwise; the key is consumed
		// either way, and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingPopup != null) {
				dismissDownloadPopup();
			} else {
				finish();
				overridePendingTransition(0, R.anim.anim_right_in);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
