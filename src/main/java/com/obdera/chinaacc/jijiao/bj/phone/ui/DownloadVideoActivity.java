/*
 * Shows one courseware's chapters and videos with their download state, and lets the user start,
 * pause, resume, delete, select and play them. refreshPage shows the chapters stored in CourseDao
 * at once. When the device is connected it then runs a network chain: loadPointsFromNetwork, then
 * loadChaptersFromNetwork, then applyLocalStatus, then requestStudyLength, then refreshList. The
 * shared chapters list is the model for all of this. refreshList flattens it for the adapter, and
 * row clicks, batch threads, DownloadReceiver broadcasts and the handler all change it in place.
 * DownloadCallback writes download progress into the course_download table, which applyLocalStatus
 * reads back on the next refresh.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.j;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.DownloadVideoAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.sync.DownloadCompleteHandler;
import com.obdera.chinaacc.jijiao.bj.phone.sync.PointTkLoader;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.BookInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResponseParser;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadSetting;
import com.obdera.classroom.cwarepackage.download.DownloadUrlUtil;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadListener;
import com.obdera.download.down.DownloadFactory;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载页面
 */
public class DownloadVideoActivity extends BaseActivity {

	/**
	 * Storage permissions that PermissionDialog asks for before a row click, a download of the
	 * selected videos or a download of all videos goes on.
	 */
	public final String[] permissions = new String[] {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Built in init with the arguments shown and this page's DownloadCallback. Each broadcast
	 * handled by DownloadReceiver replaces it with DownloadFactory.getManager(), and later queue
	 * checks use that manager.
	 */
	private DownloadManager downloader;
	private DownloadVideoAdapter adapter;
	/**
	 * Rows for the adapter, mixing types. Each chapter that has videos adds its name String,
	 * followed by its VideoItem objects. The click handlers use instanceof to skip the String
	 * rows.
	 */
	private ArrayList displayList;
	/**
	 * While true, a row click toggles selection instead of downloading or playing, and the action
	 * button and back key leave this mode instead of closing the page.
	 */
	private boolean editMode = false;
	/**
	 * Each key is cwId and videoId joined with no separator, so cwId "7-301" and videoId "88" give
	 * "7-30188". The batch threads match videos against these keys, and the adapter gets the same
	 * list.
	 */
	private ArrayList<String> selectedKeys = new ArrayList<String>();
	private TextView backButton, actionButton;
	private TextView titleView;
	private XListView listView;
	private PopupWindow popupWindow;
	private LinearLayout editLayout;
	private Button deleteButton, startDownButton, pauseButton;
	private ImageButton allButton;
	private String cwId, cwareId, studyId, cwareUrl, cwareName;
	/**
	 * Replaced whole by hasLocalChapters and by a chapter response. Its VideoItems are changed in
	 * place by clicks, broadcasts and the batch threads.
	 */
	protected ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	/**
	 * Each flag makes a repeated tap return early while that batch thread runs. The thread clears
	 * its flag as its last step.
	 */
	private boolean downloadAllRunning = false, pauseAllRunning = false,
			batchDownloadRunning = false, batchDeleteRunning = false;
	private LocalBroadcastManager localBroadcastManager;
	private DownloadReceiver downloadReceiver;
	private IntentFilter intentFilter;
	/**
	 * Matches the select-all icon. Only markSelectAll and markDeselectAll set it, and the
	 * select-all button reads it to choose between clearing and filling selectedKeys.
	 */
	private boolean selectAllMode = false;
	private Handler handler;
	/**
	 * Recomputed in refreshList only when there are rows to show. onVideoClick compares it with
	 * selectedKeys.size() to decide the select-all icon.
	 */
	private int totalVideoCount;
	/**
	 * Progress broadcasts (cmd 5) are applied only while this is true. Progress that arrives
	 * during a scroll is dropped until the next broadcast.
	 */
	private boolean scrollIdle = true;
	/**
	 * refreshList passes this to setSelection on every rebuild. onVideoClick sets it just before
	 * opening the player, so the page returns to that row.
	 */
	private int scrollPosition = 0;

	/**
	 * 导入布局文件
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.download_video_layout);
	}

	/**
	 * 页面初始化
	 */
	@Override
	protected void init() {
		// getExtras() must not be null, or the reads below throw. The network requests later trim
		// and split cwId, so they need it to be non-null.
		localBroadcastManager =
				LocalBroadcastManager.getInstance(mContext);
		Bundle b = getIntent().getExtras();
		studyId = b.getString("studyID");
		cwId = b.getString("cwID");
		cwareId = b.getString("cwareID");
		cwareUrl = b.getString("cwareUrl");
		cwareName = b.getString("cwareName");
		// The manager reports back through DownloadCallback, which updates the course_download
		// table.
		downloader =
				new DownloadManager(mContext, 4,
						SplashActivity.class, new DownloadCallback());
	}

	/**
	 * 初始化控件引用
	 */
	@Override
	protected void findViews() {
		titleView =
				(TextView) findViewById(R.id.titlebarTextView);
		backButton =
				(TextView) findViewById(R.id.backButton);
		// Widens the back button's touch area by 80 on each side.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		actionButton =
				(TextView) findViewById(R.id.actionButton);
		actionButton.setText("");
		actionButton.setBackgroundResource(R.drawable.shitingkecheng3_more);
		actionButton.setPadding(10, 5, 10, 5);
		listView = (XListView) findViewById(R.id.videoListView);
		// Pull-to-refresh restarts the whole network chain. Load-more is turned off and its
		// callback below does nothing.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		allButton =
				(ImageButton) findViewById(R.id.allButton);
		deleteButton =
				(Button) findViewById(R.id.deleteButton);
		startDownButton =
				(Button) findViewById(R.id.startDownButton);
		pauseButton =
				(Button) findViewById(R.id.pauseButton);
		editLayout =
				(LinearLayout) findViewById(R.id.editLayout);
	}

	/**
	 * 设置监听器
	 */
	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnScrollListener(scrollListener);
		backButton.setOnClickListener(backListener);
		actionButton.setOnClickListener(actionButtonListener);
		allButton.setOnClickListener(selectAllListener);
		deleteButton.setOnClickListener(deleteListener);
		startDownButton.setOnClickListener(downloadListener);
		pauseButton.setOnClickListener(pauseListener);
		listView.setRefreshListener(new XListView.RefreshListener() {
			@Override
			public void onRefresh() {
				loadPointsFromNetwork();
			}

			@Override
			public void onLoadMore() {
			}
		});

	}

	/**
	 * 处理消息
	 */
	@Override
	protected void handleMessage() {
		// new Handler() binds to the looper of the thread that calls this method, so the batch
		// threads post here instead of touching the list themselves. Message 1 (download all,
		// pause all) only rebuilds the list. Messages 2, 3 and 4 (pause, download and delete of
		// the selection) also clear the selection, reset the select-all icon and reset the button
		// labels.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					refreshList();
					break;
				case 2:
					selectedKeys.clear();
					refreshList();
					markDeselectAll();
					updateButtonCounts();
					break;
				case 3:
					selectedKeys.clear();
					refreshList();
					markDeselectAll();
					updateButtonCounts();
					break;
				case 4:
					selectedKeys.clear();
					refreshList();
					markDeselectAll();
					updateButtonCounts();
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, for example after playback, so download states and
		// study lengths are reloaded. The receiver is registered here and removed in onPause, so
		// broadcasts change the list only while the page is in the foreground.
		refreshPage();
		MobclickAgent.onResume(this);
		registerReceiver();

	}

	private void registerReceiver() {
		// The receiver and its filter are made once and reused on later resumes. They listen only
		// on the local broadcast manager, for the single action shown.
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.obdera.frame.downloadUpdate");
		}
		localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with registerReceiver in onResume. Both use the same downloadReceiver instance.
		localBroadcastManager.unregisterReceiver(downloadReceiver);
	}

	/**
	 * Resets the title bar to its non-edit look. Stored chapters are shown at once and then
	 * refreshed when the device is connected. With no stored data and no network, only a toast
	 * appears.
	 */
	private void refreshPage() {
		actionButton.setText("");
		actionButton.setBackgroundResource(R.drawable.shitingkecheng3_more);
		actionButton.setPadding(10, 5, 10, 5);
		titleView.setText(cwareName);
		if (hasLocalChapters()) {
			applyLocalStatus();
			refreshList();

			if (NetUtil.isConnected(this)) {
				loadPointsFromNetwork();
			}
		} else {
			if (NetUtil.isConnected(this)) {
				loadPointsFromNetwork();
			} else {
				ToastUtil.show(this, "请连接网络");
			}
		}
	}

	private boolean hasLocalChapters() {
		// When cwId is null the field keeps its earlier value. A null result from the DAO counts
		// as no local data.
		if (cwId != null) {
			chapters = CourseDao.loadChaptersWithVideos(mContext, cwId);
		}
		return chapters != null && chapters.size() > 0;
	}

	/**
	 * First step of the refresh chain. Both the success listener and the error listener go on to
	 * loadChaptersFromNetwork, so a failed point request does not stop the chapter load.
	 */
	private void loadPointsFromNetwork() {
		if (NetUtil.isConnected(mContext)) {
			listView.startRefresh();
			Map<String, String> params = new HashMap<String, String>();
			// Ptime is the current formatted date, and Pkey is the MD5 of a fixed prefix followed
			// by Ptime, so the signature changes with the request time.
			String Ptime = DateUtil.format(new Date());
			params.put("Pkey", Md5Utils.md5("YOUR_PKEY_SALT" + Ptime));
			params.put("Ptime", Ptime);
			params.put("scid", cwId);
			params.put("agentID", AppPrefs.getAgentId());
			String coursewarecwrUrl =
					ConfigManager.getInstance()
							.getProperties()
							.getProperty("jxjyxuexiapi")
							+ "/MobileApi/JxjyPoint/GetCourseVideoPoint";
			coursewarecwrUrl =
					HttpUtils.buildUrl(coursewarecwrUrl, params);
			// The listener receives the body as an InputStream, which parsePoints hands to
			// ResponseParser.parsePointList. The map it returns holds the points list under
			// "points".
			j request =
					new j(0, coursewarecwrUrl,
							new Response.Listener<InputStream>() {

								@Override
								public void onResponse(InputStream response) {
									parsePoints(response);
								}

								public void parsePoints(InputStream response) {
									Map<String, Object> resultMap =
											ResponseParser.parsePointList(response);
									List<BookInfo> books =
											(List<BookInfo>) resultMap
													.get("points");
									// hasKnowledge decides per pointId whether to insert or
									// update, so a point already stored for this cwId is updated
									// instead of being added again. A null list skips straight to
									// the chapter load.
									if (books != null) {
										for (int i = 0; i < books.size(); i++) {
											BookInfo bi = books.get(i);
											if (!ExerciseDao
													.hasKnowledge(cwId,
															bi.getPointId())) {
												ExerciseDao.insertKnowledge(cwId, bi);
											} else {
												ExerciseDao.updateKnowledge(cwId, bi);
											}
										}
									}
									loadChaptersFromNetwork();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									loadChaptersFromNetwork();
								}
							});
			BaseApplication.getInstance().addToRequestQueue(request,
					"DownloadVideoActivity");
		} else {
			ToastUtil.show(mContext.getApplicationContext(),
					"请连接网络获取数据");
			listView.stopRefresh();
		}
	}

	// 用本地下载记录更新章节中视频的下载状态
	private void applyLocalStatus() {
		// For each video that has a download record, copies its media type, size and downloaded
		// size. isDownload 1 gives status 1, which a click plays, and any other value gives status
		// 4, which a click resumes. Videos with no record keep their status. The Integer casts
		// unbox the record values, so a missing key throws.
		int chapSize = chapters.size();
		ArrayList<VideoItem> videos;
		int videoSize;
		Map<String, Object> statusMap;
		for (int i = 0; i < chapSize; i++) {
			videos = chapters.get(i).getVideos();
			videoSize = chapters.get(i).getVideos().size();
			for (int j = 0; j < videoSize; j++) {
				statusMap =
						CourseStatusUtil.getDownloadRecord(cwId, videos.get(j).getVideoId());
				if (statusMap != null) {
					// 媒体类型
					videos.get(j).setMediaType(
							(Integer) statusMap.get("mediatype"));
					// 文件是否已经下载
					if ((Integer) statusMap.get("isDownload") == 1) {
						videos.get(j).setDownloadStatus(1);
					} else {
						videos.get(j).setDownloadStatus(4);
					}

					videos.get(j).setDownloadSize(
							(Integer) statusMap.get("downloadsize"));
					videos.get(j).setSize((Integer) statusMap.get("size"));
					videos.get(j).setSavePath(
								CourseStatusUtil.getLocalPath(cwId,
										videos.get(j).getVideoId()));
				}
			}
		}
	}

	/**
	 * The Pkey signs studyId, uid, the trimmed cwId and the time, and the query carries the same
	 * values. Every outcome, including no network, ends in refreshList, so the chapters are shown
	 * even when this request fails.
	 */
	private void requestStudyLength() {
		if (NetUtil.isConnected(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			String Ptime = DateUtil.format(new Date());
			params.put("Pkey", Md5Utils.md5("YOUR_PKEY_SALT" + studyId
					+ AppPrefs.getUid() + cwId.trim() + Ptime));
			params.put("Ptime", Ptime);
			params.put("sid", studyId);
			params.put("uid", AppPrefs.getUid());
			params.put("coursewareID", cwId.trim());

			String jxjyxuexi =
					ConfigManager.getInstance()
							.getProperties()
							.getProperty("jxjyxuexiapi");
			String coursewareUrl =
					jxjyxuexi + "/MobileApi/JxjyStudyTime/GetStudySectionLength";
			coursewareUrl = HttpUtils.buildUrl(coursewareUrl, params);
			StringRequest request =
					new StringRequest(0,
							coursewareUrl, new Response.Listener<String>() {

								@Override
								public void onResponse(

								String response) {
									parseStudyLength(response);
								}

								public void parseStudyLength(String response) {
									try {
										JSONObject json = new JSONObject(response);
										// Only code 1 counts as success. optJSONArray returns null
										// when "courseware" is absent, and then length() throws
										// into the catch, which shows the toast and still
										// refreshes.
										if (json.optInt("code") == 1) {
											JSONArray jsonArray =
													json.optJSONArray("courseware");
											int jsonArrayLength =
													jsonArray.length();
											// Each returned entry is checked against every video
											// of every chapter, so the work is entries times
											// videos. The "nodeID" is normalized before it is
											// compared. A match sets the study length in memory
											// and in CourseDao.
											for (int i = 0; i < jsonArrayLength; i++) {
												JSONObject jsonObj =
														jsonArray.getJSONObject(i);
												int chapSize = chapters.size();
												for (int y = 0; y < chapSize; y++) {
													ArrayList<VideoItem> videoItems =
															chapters.get(y).getVideos();
													int videoSize = chapters.get(y).getVideos().size();
													for (int x = 0; x < videoSize; x++) {
														VideoItem videoItem =
																videoItems.get(x);
														if (videoItem.getVideoId()
																.equals(HttpUtils.normalize(jsonObj
																		.optString("nodeID")))) {
															videoItem.setStudyLength(jsonObj
																	.optInt("studyLength"));
															CourseDao.updateStudyLength(videoItem.getCwId(), videoItem.getVideoId(),
																	videoItem.getStudyLength());
														}
													}
												}
											}
										} else {
											ToastUtil.show(mContext.getApplicationContext(),
													"获取最新的学习时长记录失败,可以下拉刷新重试");
										}
										refreshList();
									} catch (Exception e) {
										e.printStackTrace();
										ToastUtil.show(mContext.getApplicationContext(),
												"获取最新的学习时长记录失败,可以下拉刷新重试");
										refreshList();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									ToastUtil.show(mContext.getApplicationContext(),
											"获取最新的学习时长记录失败,可以下拉刷新重试");
									refreshList();
								}
							});
			Logger.info("DownloadVideoActivity",
					"url = " + coursewareUrl);
			BaseApplication.getInstance().addToRequestQueue(request,
					"DownloadVideoActivity");
		} else {
			ToastUtil.show(
					mContext.getApplicationContext(), "请连接网络,获取最新的学习时长记录");
			refreshList();
		}
	}

	/**
	 * Second step of the chain. mCwareId is the part of cwId after the first "-", trimmed, so
	 * "7-301" gives "301". An id with no "-" is used whole, because indexOf returns -1 and the
	 * substring starts at 0.
	 */
	private void loadChaptersFromNetwork() {
		if (NetUtil.isConnected(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			String Ptime = DateUtil.format(new Date());
			String version = AppUtils.getVersionName(mContext);
			String mCwareId =
					cwId.substring(cwId.indexOf("-") + 1).trim();
			String pkeyTime = AppConfig.getInstance().getPkeyTime();
			String ltime = AppConfig.getInstance().getLtime();
			// The pkey is the MD5 of "2", the user name, mCwareId, "1", the app version, the time,
			// pkeyTime and a key string. The query carries the same user name, cwID, version and
			// time values.
			String pkey =
					Md5Utils.md5("2" + AppPrefs.getUserName() + mCwareId
							+ "1" + version + Ptime + pkeyTime + "YOUR_PERSONAL_KEY");
			params.put("appFlag", "1");
			params.put("cwID", mCwareId);
			params.put("freeOpenVersion", "");
			params.put("getType", "2");
			params.put("innerCwareID", "");
			params.put("ltime", ltime);
			params.put("pkey", pkey);
			params.put("platformSource", "1");
			params.put("time", Ptime);
			params.put("username", AppPrefs.getUserName());
			params.put("version", version);
			params.put("cdn", "1");
			params.put("videoType", "0");
			// A random long in the query makes every URL different from the last one.
			params.put("random", String.valueOf(new Random().nextLong()));
			String coursewareUrl =
					ConfigManager.getInstance()
							.getProperties()
							.getProperty("courseapi")
							+ "/mapi/school/course/getVideoChapter";
			coursewareUrl = HttpUtils.buildUrl(coursewareUrl, params);
			StringRequest request =
					new StringRequest(0,
							coursewareUrl, new Response.Listener<String>() {

								@Override
								public void onResponse(

								String response) {
									parseChapterResponse(response);

								}

								// On a non-empty parse, the new chapters get their local download
								// state and then study lengths are requested, and that request
								// does the list rebuild. Each branch stops the pull-to-refresh
								// spinner.
								public void parseChapterResponse(String response) {
									if (response != null) {
										chapters =
												ResponseParser.parseChapters(mContext, cwId, cwareId, response);
										if (chapters != null
												&& chapters.size() > 0) {
											applyLocalStatus();
											requestStudyLength();
										} else {
											ToastUtil.show(mContext
													.getApplicationContext(),
													"获取章节数据失败");
										}
										// The spinner stops here, before the study length request
										// has answered.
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
									Logger.error("DownloadVideoActivity",
											error.toString());
									ToastUtil.show(mContext.getApplicationContext(),
											"获取章节数据失败");
									listView.stopRefresh();
								}
							});
			BaseApplication.getInstance().addToRequestQueue(request,
					"DownloadVideoActivity");
		} else {
			ToastUtil.show(mContext.getApplicationContext(),
					"本地数据丢失，请连接网络");
		}
	}

	/**
	 * Chapters with no videos are left out, header included. Chapter A with two videos and chapter
	 * B with none give ["A", v1, v2]. The adapter is made once and afterwards gets setData with
	 * the current edit mode and selection. If no rows result, the adapter keeps its old data and
	 * totalVideoCount keeps its old value.
	 */
	private void refreshList() {
		displayList = new ArrayList();
		for (Chapter chapter : chapters) {
			if (chapter.getVideos().size() > 0) {
				displayList.add(chapter.getChapterName());
				for (VideoItem videoItem : chapter.getVideos()) {
					displayList.add(videoItem);
				}
			}
		}

		if (displayList != null && displayList.size() > 0) {
			if (adapter != null) {
				adapter.setData(displayList, editMode, selectedKeys);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new DownloadVideoAdapter(this, displayList, editMode,
						selectedKeys, downloader);
				listView.setAdapter(adapter);
			}
			// Every rebuild, including those that follow batch actions, scrolls back to
			// scrollPosition.
			listView.setSelection(scrollPosition);
			totalVideoCount = 0;
			for (int i = 0; i < chapters.size(); i++) {
				totalVideoCount += chapters.get(i).getVideos().size();
			}
		}
	}

	/**
	 * Hands the whole chapters list to PlayController as a Serializable, together with the ids of
	 * the chosen chapter and video and this page's course extras.
	 */
	private void playVideo(int videoType, String videoChapterID, String videoId) {
		Intent intent = new Intent(DownloadVideoActivity.this,PlayController.class);
		Bundle b = new Bundle();
		b.putString("cwID", cwId);
		b.putString("cwareID", cwareId);
		b.putString("cwareUrl", cwareUrl);
		b.putInt("type", videoType);
		b.putSerializable("videoChapters", chapters);
		b.putString("videoChapterID", videoChapterID);
		b.putString("videoID", videoId);
		b.putString("studyID", studyId);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * listView的itemClick事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, final long id) {
			// Closes the popup first. Header rows are ignored. The storage permission is asked for
			// before onVideoClick, in normal mode and in edit mode alike.
			dismissPopup();
			Object item = parent.getItemAtPosition(position);
			if (null != item && item instanceof VideoItem) {
				final VideoItem video = (VideoItem) item;
				PermissionDialog.requestPermissions(DownloadVideoActivity.this,
					new PermissionCallback() {
					@Override
					public void onGranted() {
						onVideoClick(video, position);
					}

					@Override
					public void onDenied() {
						ToastUtil.show(getBaseContext(), R.string.request_storage_fail);
					}
				}, getString(R.string.request_storage_title_hint),
						getString(R.string.request_storage_hint), permissions);
			}
		}
	};

	/**
	 * listView的长按itemLongClick事件
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returns true in every case, which takes the event as handled. Only a video that
			// CourseStatusUtil reports as downloaded gets the delete dialog.
			Object item = parent.getItemAtPosition(position);
			VideoItem video;
			if (null != item && item instanceof VideoItem) {
				video = (VideoItem) item;
			} else {
				return true;
			}
			final VideoItem v = video;
			final DownloadIndex downloadindex =
					new DownloadIndex(cwId, video.getVideoId());
			if (CourseStatusUtil.isDownloaded(cwId, video.getVideoId())) {
				final DeleteConfirmDialogCopy dialog =
						new DeleteConfirmDialogCopy(mContext);
				dialog.show();
				final DeleteConfirmDialogCopy.DeleteConfirmViewCopy vView = dialog.getConfirmView();
				vView.cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
				vView.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						// 没结束时,先删除下载包
						if (downloader.getQueue().contains(
								downloadindex)) {
							// The item gets its DownloadIndex before pause, so the manager can
							// find its queue entry.
							v.setDownloadIndex(downloadindex);
							downloader.pause(v);
						}
						// 已经开始下载或者下载成功,删除数据库和本地文件
						if (v.getDownloadStatus() == 1
								|| v.getDownloadStatus() == 4) {
							// Removing the record and the downloader entry and resetting the item
							// to status 0 with media type -1 means a later click starts it again
							// through startDownload.
							CourseStatusUtil.deleteDownloadRecord(cwId, v.getVideoId());
							downloader.delete(v);
							v.setDownloadStatus(0);
							v.setMediaType(-1);
							v.setDownloadSize(0);
							v.setSize(0);
							v.setSavePath("");
						}
						refreshList();
					}
				});
			}
			return true;
		}
	};

	private View.OnClickListener actionButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In edit mode this button shows "完成" and leaves edit mode through goBack. Otherwise
			// it opens or closes the popup menu.
			if (editMode == true) {
				goBack();
			} else {
				togglePopup();
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	private View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectedKeys == null) {
				selectedKeys = new ArrayList<String>();
			}
			// When every video is marked as selected, each video's key is removed. Otherwise each
			// missing key is added, so a list that was partly selected ends with exactly one key
			// per video.
			if (selectAllMode) {
				int chapterSize = chapters.size();
				ArrayList<VideoItem> videoItems;
				for (int i = 0; i < chapterSize; i++) {
					videoItems = chapters.get(i).getVideos();
					Iterator<VideoItem> it =
							videoItems.iterator();
					while (it.hasNext()) {
						VideoItem temp = it.next();
						if (selectedKeys.contains(temp.getCwId()
								+ temp.getVideoId())) {
							selectedKeys.remove(temp.getCwId()
									+ temp.getVideoId());
						}
					}
				}
				markDeselectAll();
			} else {
				int chapterSize = chapters.size();
				ArrayList<VideoItem> videoItems;
				for (int i = 0; i < chapterSize; i++) {
					videoItems = chapters.get(i).getVideos();
					Iterator<VideoItem> it =
							videoItems.iterator();
					while (it.hasNext()) {
						VideoItem temp = it.next();
						if (!selectedKeys.contains(temp.getCwId()
								+ temp.getVideoId())) {
							selectedKeys.add(temp.getCwId() +
									temp.getVideoId());
						}
					}
				}
				markSelectAll();
			}
			updateButtonCounts();
			refreshList();
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a delete is running or when nothing is selected.
			if (batchDeleteRunning || selectedKeys.isEmpty()
					|| selectedKeys.size() <= 0) {
				return;
			}
			batchDeleteRunning = true;
			final ProgressDialog pd =
					DialogUtil.createProgressDialog(mContext, "正在批量删除...");
			pd.setCancelable(false);
			pd.show();
			// 开启新线程
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (chapters != null) {
						if (selectedKeys != null && !selectedKeys.isEmpty()) {
							Iterator<String> selectedIt = selectedKeys.iterator();
							while (selectedIt.hasNext()) {
								String key = selectedIt.next();
								int chapterSize = chapters.size();
								ArrayList<VideoItem> videoItems;
								for (int i = 0; i < chapterSize; i++) {
									videoItems = chapters.get(i).getVideos();
									Iterator<VideoItem> videoItemsIt =
											videoItems.iterator();
									while (videoItemsIt.hasNext()) {
										VideoItem vitem = videoItemsIt.next();
										String currentkey =
												vitem.getCwId()
														+ vitem.getVideoId();
										if (key.equals(currentkey)) {
											DownloadIndex downloadindex =
													new DownloadIndex(cwId,
															vitem.getVideoId());
											// 没结束时,先删除
											if (downloader.getQueue().contains(
													downloadindex)) {
												vitem.setDownloadIndex(downloadindex);
												downloader.pause(vitem);
											}
											// 已经开始下载或者下载成功
											// 删除数据库和本地文件
											if (vitem.getDownloadStatus() == 1
													|| vitem.getDownloadStatus() == 4) {
												// 删除下载数据库
												CourseStatusUtil
														.deleteDownloadRecord(cwId, vitem.getVideoId());
												// 删除下载项
												downloader.delete(vitem);
											}
											// These resets run for every matched item, unlike the
											// long-press delete, which resets only items with
											// status 1 or 4.
											vitem.setDownloadStatus(0);
											vitem.setMediaType(-1);
											vitem.setDownloadSize(0);
											vitem.setSize(0);
											vitem.setSavePath("");
										}
									}
								}
							}
							// Message 4 clears the selection and rebuilds the list on the
							// handler's thread.
							handler.sendEmptyMessage(4);
							pd.cancel();
						} else {
							pd.cancel();
						}
					} else {
						pd.cancel();
					}
					batchDeleteRunning = false;
				}
			};
			thread.start();
		}
	};

	private View.OnClickListener downloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The running flag is set inside downloadSelected, once permission has been given.
			if (batchDownloadRunning || selectedKeys.isEmpty()
					|| selectedKeys.size() <= 0) {
				return;
			}
			PermissionDialog.requestPermissions(DownloadVideoActivity.this,
					new PermissionCallback() {
				@Override
				public void onGranted() {
					downloadSelected();
				}
				@Override
				public void onDenied() {
					ToastUtil.show(getBaseContext(), R.string.request_storage_fail);
				}
			}, getString(R.string.request_storage_title_hint),
					getString(R.string.request_storage_hint), permissions);
		}
	};

	private View.OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pauseAllRunning || selectedKeys.isEmpty()
					|| selectedKeys.size() <= 0) {
				return;
			}
			pauseAllRunning = true;
			final ProgressDialog pd =
					DialogUtil.createProgressDialog(mContext, "正在批量暂停...");
			pd.setCancelable(false);
			pd.show();
			// Only selected items with status above 1 that are in the queue are paused. Other
			// selected items are skipped, but message 2 still clears the whole selection.
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (chapters != null) {
						if (selectedKeys != null && !selectedKeys.isEmpty()) {
							Iterator<String> selectedIt = selectedKeys.iterator();
							while (selectedIt.hasNext()) {
								String key = selectedIt.next();
								int chapterSize = chapters.size();
								ArrayList<VideoItem> videoItems;
								for (int i = 0; i < chapterSize; i++) {
									videoItems = chapters.get(i).getVideos();
									Iterator<VideoItem> videoItemsIt =
											videoItems.iterator();
									while (videoItemsIt.hasNext()) {
										VideoItem vitem = videoItemsIt.next();
										DownloadIndex downloadindex =
												new DownloadIndex(cwId,
														vitem.getVideoId());
										String currentkey =
												vitem.getCwId()
														+ vitem.getVideoId();
										// 只有在下载中才有暂停这个选项
										if (key.equals(currentkey)
												&& vitem.getDownloadStatus() > 1) {
											if (downloader.getQueue().contains(
													downloadindex)) {
												vitem.setDownloadIndex(downloadindex);
												downloader.pause(vitem);
											}
										}
									}
								}
							}
							handler.sendEmptyMessage(2);
							pd.cancel();
						} else {
							pd.cancel();
						}
					} else {
						pd.cancel();
					}
					pauseAllRunning = false;
				}
			};
			thread.start();
		}
	};

	private AbsListView.OnScrollListener scrollListener =
			new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// In AbsListView, 1 is SCROLL_STATE_TOUCH_SCROLL and 0 is SCROLL_STATE_IDLE. A
					// fling (2) leaves the flag as it is.
					if (scrollState == 1) {
						scrollIdle = false;
					} else if (scrollState == 0) {
						scrollIdle = true;
					}
				}
			};

	/**
	 * The "cmd" extra picks the action. Every cmd except 0 needs a "downloadIndex" that matches a
	 * video in chapters, or the broadcast is dropped. Changes are applied to the matched item in
	 * place and shown with notifyDataSetChanged, without rebuilding displayList.
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		private Toast toast;

		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("cmd", -1);
			DownloadIndex downloadindex =
					(DownloadIndex) intent.getSerializableExtra("downloadIndex");
			downloader =
					DownloadFactory.getManager();
			VideoItem item = null;
			// cmd为0(全部停止)时不需要对应的视频
			if (cmd != 0) {
				if (downloadindex == null || chapters == null
						|| chapters.isEmpty()) {
					return;
				}
				item = findVideo(downloadindex);
				if (item == null) {
					return;
				}
			}
			switch (cmd) {
			// Copies the downloadSize and size extras onto the item, each defaulting to 0, and
			// redraws. This is skipped while the user scrolls.
			case 5: {
				if (scrollIdle) {
					try {
						int downloadSize = intent.getIntExtra("downloadSize", 0);
						int size = intent.getIntExtra("size", 0);
						item.setDownloadSize(downloadSize);
						item.setSize(size);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case 8: {
				try {
					// Marks the item complete: the downloaded size becomes the full size, the
					// status becomes 1 and the save path is reloaded, so the next click plays it.
					item.setDownloadSize(item.getSize());
					item.setDownloadStatus(1);
					item.setSavePath(CourseStatusUtil.getLocalPath(cwId, item.getVideoId()));
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 0: {
				if (!NetUtil.isConnected(context)) {
					ToastUtil.show(context, "网络异常，取消全部下载");
				}
				// No single video is involved. Every item whose status is above 1 becomes 4. The
				// toast appears only when the network is down.
				markAllPaused();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				Logger.info("DownloadVideoActivity", "接收广播取消和暂停所有课件下载队列");
			}
				break;
			case -1: {
				// The errorType extra is unboxed to int, so a broadcast without it throws here.
				int errorCode = (Integer) intent.getSerializableExtra("errorType");
				switch (errorCode) {
					case 11: {
						ToastUtil.show(context, "下载完成处理异常");
						item.setDownloadStatus(4);
					}
						break;
					case 12: {
						ToastUtil.show(context, "下载超时");
						// Status 3 is set only for this error. onVideoClick has no branch for
						// status 3 unless the item is still queued, so a click on it does nothing.
						item.setDownloadStatus(3);
					}
						break;
					case 13: {
						ToastUtil.show(context, "下载失败");
						item.setDownloadStatus(4);
					}
						break;
					case 14: {
						ToastUtil.show(context, "下载地址或存储路径为空");
						item.setDownloadStatus(4);
					}
						break;
					case 15: {
						if (StorageUtil.isSdCardMounted()) {
							// One Toast is reused across broadcasts, so repeated space errors
							// update a single message. It is shown only when an SD card is
							// mounted, but the status becomes 4 in either case.
							if (toast == null) {
								toast = Toast.makeText(context, "默认下载路径所在SD卡空间不足", Toast.LENGTH_SHORT);
							} else {
								toast.setText("默认下载路径所在SD卡空间不足");
							}
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						item.setDownloadStatus(4);
					}
						break;
					default:
						item.setDownloadStatus(4);
						break;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
				break;
			}
		}
	}

	private void togglePopup() {
		// The popup is rebuilt on each open, because dismissPopup clears it. All of its buttons
		// send their clicks to this activity's onClick(View). Passing false makes it not
		// focusable.
		if (popupWindow == null) {
			RelativeLayout view =
					(RelativeLayout) LayoutInflater.from(this).inflate(
							R.layout.course_download_setting_dialog, null);
			RelativeLayout settingLayout =
					(RelativeLayout) view
							.findViewById(R.id.backLayout);
			settingLayout.setOnClickListener(this);

			TextView downloadAllButton =
					(TextView) view.findViewById(R.id.download_all_button);
			downloadAllButton.setOnClickListener(this);

			TextView pauseAllButton =
					(TextView) view.findViewById(R.id.download_pause_button);
			pauseAllButton.setOnClickListener(this);

			TextView settingManagerButton =
					(TextView) view.findViewById(R.id.download_setting_button);
			settingManagerButton.setText("批量管理");
			settingManagerButton.setOnClickListener(this);

			popupWindow =
					new PopupWindow(view, LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT, false);
			view.setVisibility(View.VISIBLE);
			popupWindow.setContentView(view);
			popupWindow.showAsDropDown(findViewById(R.id.tittleLayout));
		} else {
			dismissPopup();
		}
	}

	@Override
	public void onClick(View v) {
		// Each menu choice closes the popup first. Batch management enters edit mode only when
		// there are chapters to show.
		switch (v.getId()) {
		case R.id.download_all_button:
			dismissPopup();
			requestDownloadAll();
			break;
		case R.id.download_pause_button:
			dismissPopup();
			batchPause();
			break;
		case R.id.download_setting_button:
			dismissPopup();
			if (chapters != null && chapters.size() > 0) {
				editLayout.setVisibility(View.VISIBLE);
				actionButton.setBackgroundResource(0);
				actionButton.setPadding(10, 5, 10, 5);
				actionButton.setText("完成");
				actionButton.setTextColor(Color.WHITE);
				editMode = true;
				refreshList();
			}
			break;
		}
	}

	private void requestDownloadAll() {

		PermissionDialog.requestPermissions(DownloadVideoActivity.this,
				new PermissionCallback() {
					@Override
					public void onGranted() {
						downloadAll();
					}

					@Override
					public void onDenied() {
						ToastUtil.show(getBaseContext(), R.string.request_storage_fail);
					}
				}, getString(R.string.request_storage_title_hint),
				getString(R.string.request_storage_hint),
				permissions);
	}

	private void dismissPopup() {
		// Cleared after dismissal, so the next togglePopup builds a new popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void goBack() {
		// Leaving edit mode hides the batch bar but keeps selectedKeys, so the same videos are
		// still selected on re-entry. Outside edit mode the page closes with a slide animation.
		if (editMode == true) {
			editLayout.setVisibility(View.GONE);
			actionButton.setText("");
			actionButton.setBackgroundResource(R.drawable.shitingkecheng3_more);
			actionButton.setPadding(10, 5, 10, 5);
			editMode = false;
			refreshList();
		} else {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		}
	}

	/**
	 * 按选中数量更新批量操作按钮的文字
	 */
	private void updateButtonCounts() {
		// With three selected, the labels become "下载(3)", "暂停(3)" and "删除(3)".
		if (selectedKeys.size() > 0) {
			startDownButton.setText("下载(" + selectedKeys.size() + ")");
			pauseButton.setText("暂停(" + selectedKeys.size() + ")");
			deleteButton.setText("删除(" + selectedKeys.size() + ")");
		} else {
			startDownButton.setText("下载");
			pauseButton.setText("暂停");
			deleteButton.setText("删除");
		}
	}

	/**
	 * 标记全选图标
	 */
	private void markSelectAll() {
		selectAllMode = true;
		allButton.setImageResource(R.drawable.delete2_select);
	}

	/**
	 * 标记全不选图标
	 */
	private void markDeselectAll() {
		selectAllMode = false;
		allButton.setImageResource(R.drawable.delete2_border);
	}

	/**
	 * Returns without feedback when there is no download directory. Each selected video not
	 * already queued is started (status 0) or resumed (status 4) and added to the manager. Videos
	 * with any other status are skipped. Message 3 then clears the selection.
	 */
	private void downloadSelected() {
		final String savePath =
				DownloadUtil.getDownloadDir(mContext);
		if (!HttpUtils.isNotEmpty(savePath)) {
			return;
		}
		batchDownloadRunning = true;
		final ProgressDialog pd =
						DialogUtil.createProgressDialog(mContext, "正在添加到下载队列中...");
		pd.setCancelable(false);
		pd.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (chapters != null && selectedKeys != null
						&& !selectedKeys.isEmpty()) {
					Iterator<String> selectedIt =
							selectedKeys.iterator();
					while (selectedIt.hasNext()) {
						String key = selectedIt.next();
						int chapterSize = chapters.size();
						ArrayList<VideoItem> videoItems;
						for (int i = 0; i < chapterSize; i++) {
							videoItems = chapters.get(i).getVideos();
							int videoItemsSize = videoItems.size();
							for (int j = 0; j < videoItemsSize; j++) {
								VideoItem item = videoItems.get(j);
								String currentkey =
										item.getCwId() + item.getVideoId();
								if (key.equals(currentkey)) {
									DownloadIndex downloadindex =
											new DownloadIndex(cwId,
													item.getVideoId());
									int cVideoType =
											DownloadUtil
													.getMediaType(item);
									// 没在下载队列中并且是未下载或者是下载暂停时
									if (!downloader.getQueue()
											.contains(downloadindex)) {
										item.setDownloadIndex(downloadindex);
										item.setDownloadName(item.getVideoName());
										if (item.getDownloadStatus() == 0) {
											startDownload(item, savePath,
													cVideoType);
											downloader.add(item);
										} else if (item.getDownloadStatus() == 4) {
											resumeDownload(item, savePath);
											downloader.add(item);
										}
									}
								}
							}
						}
					}
					handler.sendEmptyMessage(3);
					pd.cancel();
				} else {
					pd.cancel();
				}
				batchDownloadRunning = false;
			}
		};
		thread.start();
	}

	/**
	 * Ignores the selection. Pauses every queued item whose status is above 1. Message 1 rebuilds
	 * the list and keeps the selection.
	 */
	public void batchPause() {
		if (pauseAllRunning) {
			return;
		}
		pauseAllRunning = true;
		final ProgressDialog pd =
				DialogUtil.createProgressDialog(mContext, "正在批量暂停中...");
		pd.setCancelable(false);
		pd.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (chapters != null) {
					int chapterSize = chapters.size();
					int videoItemsSize;
					for (int i = 0; i < chapterSize; i++) {
						videoItemsSize = chapters.get(i).getVideos().size();
						for (int j = 0; j < videoItemsSize; j++) {
							VideoItem item = chapters.get(i).getVideos().get(j);

							DownloadIndex downloadindex =
									new DownloadIndex(cwId, item.getVideoId());
							if (downloader.getQueue().contains(downloadindex)
									&& item.getDownloadStatus() > 1) {
								if (downloader.getQueue().contains(downloadindex)) {
									item.setDownloadIndex(downloadindex);
									downloader.pause(item);
								}
							}
						}
					}
					handler.sendEmptyMessage(1);
					pd.cancel();
				} else {
					pd.cancel();
				}
				pauseAllRunning = false;
			}
		};
		thread.start();
	}

	/**
	 * Applies the same per-video rules as downloadSelected to every video in every chapter.
	 * Message 1 keeps any selection.
	 */
	public void downloadAll() {
		if (downloadAllRunning) {
			return;
		}
		final String savePath =
				DownloadUtil.getDownloadDir(mContext);
		if (!HttpUtils.isNotEmpty(savePath)) {
			return;
		}
		downloadAllRunning = true;
		final ProgressDialog pd =
						DialogUtil.createProgressDialog(mContext, "正在添加到下载队列中...");
		pd.setCancelable(false);
		pd.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (chapters != null) {
					int chapterSize = chapters.size();
					int videoItemsSize;
					for (int i = 0; i < chapterSize; i++) {
						videoItemsSize = chapters.get(i).getVideos().size();
						for (int j = 0; j < videoItemsSize; j++) {
							VideoItem item =
									chapters.get(i).getVideos().get(j);
							DownloadIndex downloadindex =
									new DownloadIndex(cwId, item.getVideoId());
							int cVideoType =
									DownloadUtil
											.getMediaType(item);
							// 没在下载队列中并且是未下载或者是下载暂停时
							if (!downloader.getQueue().contains(downloadindex)) {
								item.setDownloadIndex(downloadindex);
								item.setDownloadName(item.getVideoName());
								if (item.getDownloadStatus() == 0) {
									startDownload(item, savePath, cVideoType);
									downloader.add(item);
								} else if (item.getDownloadStatus() == 4) {
									resumeDownload(item, savePath);
									downloader.add(item);
								}
							}
						}
					}
					handler.sendEmptyMessage(1);
					pd.cancel();
				} else {
					pd.cancel();
				}
				downloadAllRunning = false;
			}
		};
		thread.start();
	}

	private void onVideoClick(final VideoItem video, final int position) {
		// Normal mode: a queued item is paused, status 0 starts, status 1 remembers the row and
		// plays, and status 4 resumes. The index and the name are set before the branch so that
		// pause and add can find the item.
		if (!editMode) {
			DownloadIndex downloadindex =
					new DownloadIndex(cwId, video.getVideoId());
			int cVideoType =
					DownloadUtil.getMediaType(video);
			video.setDownloadIndex(downloadindex);
			video.setDownloadName(video.getVideoName());
			if (downloader.getQueue()
					.contains(downloadindex)) {
				downloader.pause(video);
			} else if (video.getDownloadStatus() == 0) {
				String savePath =
						DownloadUtil
								.getDownloadDir(mContext);
				if (HttpUtils.isNotEmpty(savePath)) {
					startDownload(video, savePath, cVideoType);
					downloader.add(video);
				}
			} else if (video.getDownloadStatus() == 1) {
				scrollPosition = position;
				playVideo(AppConfig.getInstance().getVideoType(),
						video.getChapterId(), video.getVideoId());
			} else if (video.getDownloadStatus() == 4) {
				String savePath =
						DownloadUtil
								.getDownloadDir(mContext);
				if (HttpUtils.isNotEmpty(savePath)) {
					resumeDownload(video, savePath);
					downloader.add(video);
				}
			}
		} else {
			if (selectedKeys == null) {
				selectedKeys = new ArrayList<String>();
			}
			// Edit mode toggles this video's key. The icon is filled only when the count of keys
			// equals totalVideoCount: with five videos and five keys it is filled, and removing
			// one shows the border.
			if (selectedKeys.contains(video.getCwId()
					+ video.getVideoId())) {
				selectedKeys.remove(video.getCwId()
						+ video.getVideoId());
				allButton.setImageResource(R.drawable.delete2_border);
			} else {
				selectedKeys.add(video.getCwId() + video.getVideoId());
			}
			if (totalVideoCount == selectedKeys.size()) {
				markSelectAll();
			} else {
				markDeselectAll();
			}
			updateButtonCounts();
		}
		refreshList();
	}

	private void startDownload(VideoItem item, String savePath, int cVideoType) {
		// The media type is set first, because the URL is built for it. An empty URL only shows a
		// toast, and the item's URL and save path stay as they were.
		item.setMediaType(cVideoType);
		String downloadurl =
				DownloadUrlUtil.getDownloadUrl(item,
						cVideoType, studyId);

		if (HttpUtils.isEmpty(downloadurl)) {
			// 正在制作中
			ToastUtil.show(mContext, "您要下载的文件正在制作中，暂不提供下载！");
		} else {
			if (DownloadSetting.useEncode()) {
				item.setDownloadUrl(HttpUtils.convertUrl(downloadurl));
			} else {
				item.setDownloadUrl(downloadurl);
			}
			// The path is savePath/cwId/normalized videoId. A download record is inserted only
			// when the item has no save path yet, so an item that is started again keeps its
			// existing record.
			if (HttpUtils.isEmpty(item.getSavePath())) {
				String savename =
						HttpUtils.normalize(item.getVideoId());
				final String saveFilePath =
						savePath + File.separator + cwId + File.separator
								+ savename;
				CourseStatusUtil.insertDownloadRecord(cwId, cwareId,
						item.getVideoId(), cVideoType,
						AppPrefs.getUid(), saveFilePath);
				item.setSavePath(saveFilePath);
			}
		}
	}

	private void resumeDownload(VideoItem item, String savePath) {
		// Uses the media type stored on the item. An empty URL returns before the path or the URL
		// are touched.
		String downloadurl =
				DownloadUrlUtil.getDownloadUrl(item,
						item.getMediaType(), studyId);
		if (HttpUtils.isEmpty(downloadurl)) {
			// 正在制作中
			ToastUtil.show(mContext, "您要下载的文件正在制作中，暂不提供下载！");
			Logger.info("DownloadVideoActivity", "启动继续下载时downloadUrl=" + downloadurl);
			return;
		}
		// 保存目录不可用时重新生成保存路径并更新记录
		if (!StorageUtil
				.hasEnoughSpace(item
						.getSavePath().substring(0, item.getSavePath().lastIndexOf("/")),
						300)) {
			String saveFilePath =
					savePath + File.separator + cwId + File.separator
							+ HttpUtils.normalize(item.getVideoId());
			CourseStatusUtil.updateDownloadRecord(cwId, item.getVideoId(),
					AppPrefs.getUid(), saveFilePath);
			item.setSavePath(saveFilePath);
		}
		if (DownloadSetting.useEncode()) {
			item.setDownloadUrl(HttpUtils.convertUrl(downloadurl));
		} else {
			item.setDownloadUrl(downloadurl);
		}
	}

	/**
	 * Returns null for a null index, an empty chapter list or no match. The comparison uses
	 * DownloadIndex.equals on an index built from each item's cwId and videoId.
	 */
	private VideoItem findVideo(DownloadIndex index) {
		if (index == null || chapters == null || chapters.isEmpty()) {
			return null;
		}
		VideoItem matchItem = null;
		// 记录该视频所在章节和视频在其章节中的位置
		int cIndex = -1;
		int gIndex = -1;
		ArrayList<VideoItem> videoItems;
		VideoItem temp;
		int cSize = chapters.size();
		int gSize;
		for (int i = 0; i < cSize; i++) {
			videoItems = chapters.get(i).getVideos();
			gSize = videoItems.size();
			for (int j = 0; j < gSize; j++) {
				temp = videoItems.get(j);
				if (!new DownloadIndex(temp.getCwId(), temp.getVideoId()).equals(index)) {
					continue;
				}
				cIndex = i;
				gIndex = j;
				// This break ends only the inner loop. The outer loop goes on, so an equal index
				// in a later chapter replaces cIndex and gIndex.
				break;
			}
		}
		if (cIndex != -1 && gIndex != -1) {
			matchItem = chapters.get(cIndex).getVideos().get(gIndex);
		}
		return matchItem;
	}

	/**
	 * 将下载中的视频标记为已暂停
	 */
	private void markAllPaused() {
		// Items with status above 1 become 4, and items with status 0 or 1 are left alone.
		// Chapters whose video list is null or empty are skipped.
		if (chapters == null || chapters.isEmpty()) {
			return;
		}
		ArrayList<VideoItem> vItems;
		Iterator<VideoItem> vit;
		VideoItem temp;
		int cSize = chapters.size();
		for (int i = 0; i < cSize; i++) {
			vItems = chapters.get(i).getVideos();
			if (vItems == null || vItems.isEmpty()) {
				continue;
			}
			vit = vItems.iterator();
			while (vit.hasNext()) {
				temp = vit.next();
				// 下载中将状态全部结束
				if (temp.getDownloadStatus() > 1) {
					temp.setDownloadStatus(4);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// When SwipeDetector reports a right swipe for this event, given !editMode, the event is
		// taken and goBack runs instead of delivering it to the views.
		if (SwipeDetector.isRightSwipe(motionEvent,!editMode)) {
			goBack();
		} else {
			return super.dispatchTouchEvent(motionEvent);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack, so in edit mode it only leaves edit mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void release() {
		Logger.info("info",
				"release DownloadVideoActivity'S  request");
		// Cancels every request queued with the "DownloadVideoActivity" tag, which all three
		// requests in this class use.
		BaseApplication.getInstance().cancelRequests("DownloadVideoActivity");
	}

	/**
	 * Keeps the course_download table in step with the manager, and applyLocalStatus later reads
	 * that table back into the VideoItems.
	 */
	private class DownloadCallback implements DownloadListener {

		@Override
		public void onProgress(DownloadIndex downloadindex,
				int errCode) {
			// The value passed in errCode is written as the downloaded size.
			int process = errCode;
			String sql =
					"update course_download set downloadsize = ? where cwID = ? and videoid = ?";
			Object[] args =
					{ process, downloadindex.getCwId(), downloadindex.getVideoId() };
			DBHelper dbManager
					= DBHelper.getInstance();
			dbManager.execSQL(sql, args);
		}

		@Override
		public void onSizeReceived(DownloadIndex downloadindex,
				int errCode) {
			// The value passed in errCode is written as the total size.
			int size = errCode;
			String sql =
					"update course_download set size = ? where cwID = ? and videoid = ?";
			Object[] args =
					{ size, downloadindex.getCwId(), downloadindex.getVideoId() };
			DBHelper dbManager
					= DBHelper.getInstance();
			dbManager.execSQL(sql, args);
		}

		@Override
		public void onComplete(DownloadIndex downloadindex) {
			// Copies size into downloadsize and sets isdownload to 1, which applyLocalStatus turns
			// into status 1.
			String sql =
					"update course_download set downloadsize = size,isdownload = 1 where cwID = ? and videoid = ?";
			Object[] args =
					{ downloadindex.getCwId(), downloadindex.getVideoId() };
			DBHelper dbManager
					= DBHelper.getInstance();
			dbManager.execSQL(sql, args);
		}

		/**
		 * @param file
		 *            下载完成的文件
		 * @param downloadindex
		 *            下载索引
		 * @return 处理失败时返回true
		 */
		@Override
		public boolean onFileDownloaded(File file,
				DownloadIndex downloadindex) {
			// Neither object is kept. Whatever they do starts from their constructors, which get
			// the video, the courseware and, for the second, the file's directory.
			new PointTkLoader(DownloadVideoActivity.this
					.getApplicationContext(),
					downloadindex.getVideoId(), downloadindex.getCwId());
			String courseTkFileToRead =
					CourseDao.getCwareUrl(downloadindex.getCwId(
							));
			new DownloadCompleteHandler(
					DownloadVideoActivity.this
							.getApplicationContext(),
					courseTkFileToRead, downloadindex, file
							.getParentFile().getPath());
			// Returning true reports that post-processing failed; false is returned only when the
			// branch finishes without an exception and the transform succeeds.
			if (DownloadSetting.useEncode()) {
				// 重新加密整个文件,并给文件重命名
				try {
					// Encodes the file in place with the key from KeyUtil, then renames it to
					// "videofile.mp4" in the same directory.
					Encode.reEncodefile4self(file
							.getPath(), KeyUtil.getKey(DownloadVideoActivity.this
							.getApplicationContext()));
					File f =
							new File(file.getParent(),
									file.getName());
					File dest =
							new File(file.getParent(),
									"videofile.mp4");
					f.renameTo(dest);
				} catch (Exception e) {
					Logger.info("DownloadVideoActivity", "加密解密失败");
					e.printStackTrace();
					return true;
				}
			} else {
				// 处理加密
				try {
					// Writes the transformed content to "videofile.dat" next to the file. A false
					// result from transform reports failure. The stream is closed in the finally
					// block before the original file is deleted.
					File determineFile =
							new File(file.getParent(),
									"videofile.dat");
					InputStream is = new FileInputStream(file);
					try {
						if (!FileCipher.transform(is,
								determineFile, KeyUtil.getKey(DownloadVideoActivity.this
										.getApplicationContext()))) {
							return true;
						}
					} finally {
						is.close();
					}
					FileUtil.delete(file.getAbsolutePath());
					// 重新命名
					File f =
							new File(file.getParent(),
									file.getName());
					File dest =
							new File(file.getParent(),
									"videofile.mp4");
					f.renameTo(dest);
				} catch (Exception e) {
					Logger.info("DownloadVideoActivity", "加密解密失败");
					e.printStackTrace();
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean shouldPause() {
			// Asks the manager to pause only when the device is not on Wi-Fi and the Wi-Fi-only
			// setting is on.
			return !NetUtil.isWifi(DownloadVideoActivity.this
					.getApplicationContext()) &&
					DownloadConfig.isDownloadOnlyWifi();
		}
	}
}
