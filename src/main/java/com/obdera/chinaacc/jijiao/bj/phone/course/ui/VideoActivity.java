/*
 * Shows the chapter and video catalog of one courseware passed in through the launching intent,
 * with the user's study time, and lets the user open the player or start downloads. Each resume
 * refreshes the title and study time and starts a background catalog load when cwId is set. It
 * also registers a local broadcast receiver for download updates, which onPause unregisters. When
 * chapters is empty the catalog is requested over the network. Otherwise local download state from
 * DownloadDao is merged into each CourseVideo and the studied time is requested. The XML parsers
 * turn responses into point records, or into chapters and videos saved through CourseDao inside
 * one database transaction.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.course.adapter.ChapterAdapter2;
import com.obdera.chinaacc.jijiao.bj.phone.dao.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.download.DownloadDao;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.entity.CourseVideo;
import com.obdera.chinaacc.jijiao.bj.phone.entity.CourseWare;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Subject;
import com.obdera.chinaacc.jijiao.bj.phone.entity.VideoPoint;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.util.GestureUtil;
import com.obdera.download.down.DownloadIndex;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.EListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 显示该课件所属章节及可播放课件选择
 * 
 */
public class VideoActivity extends BaseUiActivity {

	// 广播相关
	private DownloadReceiver downloadReceiver;
	/**
	 * Obtained in addToStack and used by initManagers and onPause, so it must be set before the
	 * first onResume.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Built once together with the receiver and matches only the download-update action.
	 */
	private IntentFilter filter;
	// --控件相关
	/** 课程名 **/
	private TextView subjectNameView;
	/** 本课程已学时长 **/
	private TextView studyTimeView;
	/** 下载按钮 */
	private Button downloadButton;
	/** 退出按钮 */
	private Button backButton;
	/** 章节列表 */
	EListView chapterList;
	/** 章节列表父ExpandableListView相关自定义适配器 */
	ChapterAdapter2 chapterAdapter;
	private View leftLine, rightLine;
	// -- 数据相关

	/** 课件id */
	String cwareId;
	/** 所属科目 **/
	Subject subject;
	/** 课程名 **/
	String courseName;
	/** 课件地址 **/
	String cwareUrl;
	/** 课件编号，用于请求及本地数据查询 */
	String cwId;
	String courseId;
	/** 课件对应的各个章节及章节视频列表数据 **/
	protected ArrayList<Chapter> chapters = new ArrayList<Chapter>();

	/**
	 * Set in addToStack from the application context; supplies the uid, agent id and user name
	 * used in requests and local queries.
	 */
	ModelApplication app;

	// --Handler
	Handler handler;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.video_layout);
	}

	@Override
	protected void addToStack() {
		app = (ModelApplication) getApplicationContext();
		broadcastManager = LocalBroadcastManager.getInstance(context);
		// Copies the courseware fields and the subject from the intent extras into the fields that
		// every later request and query reads.
		registerMediaReceiver();
	}

	@Override
	protected void findViews() {
		chapterList = (EListView) findViewById(R.id.videoListView);
		subjectNameView = (TextView) this.findViewById(R.id.subjectName);
		
		studyTimeView = (TextView) this.findViewById(R.id.study);

		// Pull-to-refresh is on and load-more is off, because the whole catalog arrives in one
		// response.
		chapterList.setPullRefreshEnable(true);
		chapterList.setPullLoadEnable(false);

		backButton = (Button) this.findViewById(R.id.backButton);
		getHitRect(backButton);

		downloadButton = (Button) this.findViewById(R.id.actionButton);// 下载
		downloadButton.setBackgroundResource(0);
		downloadButton.setPadding(10, 5, 10, 5);
		downloadButton.setTextColor(-16740632);
		downloadButton.setText("下载");

		leftLine = findViewById(R.id.line_left);
		// Both divider lines are hidden on this screen; they are still looked up so their
		// visibility can be set.
		leftLine.setVisibility(View.INVISIBLE);
		rightLine = findViewById(R.id.line_right);
		rightLine.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void bindListeners() {
		chapterList.setOnChildClickListener(childClickListener);
		chapterList.setOnGroupClickListener(groupClickListener);
		backButton.setOnClickListener(backClickListener);
		downloadButton.setOnClickListener(downloadClickListener);
		chapterList.setRefreshListener(new RefreshListener(this),
				new String[] { "video" });
	}

	@Override
	protected void initData() {
		handler = new UiHandler(this);
	}

	private void initManagers() {
		// 注册广播
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			filter = new IntentFilter();
			filter.addAction("com.obdera.frame.downloadUpdate");
		}
		// Registers on every resume because onPause unregisters every time; the two calls must
		// stay paired.
		broadcastManager.registerReceiver(downloadReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The catalog reload starts before the receiver is registered, so a broadcast sent in
		// between is not seen.
		refreshView();
		MobclickAgent.onResume(this);
		initManagers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Balances the registration made in initManagers during onResume.
		broadcastManager.unregisterReceiver(downloadReceiver);
	}

	/**
	 * 接收传过的参数，对相参数进行存储。
	 */
	private void registerMediaReceiver() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects extras holding a CourseWare under "cware" and a Subject under "subject"; without
		// extras, or without "cware", the dereferences here throw.
		CourseWare courseWare = (CourseWare) bundle.getSerializable("cware");
		cwId = courseWare.getCwId();
		cwareId = courseWare.getCwareId();
		cwareUrl = courseWare.getCwareUrl();
		courseName = courseWare.getCourseName();
		courseId = courseWare.getCourseId();
		subject = (Subject) bundle.getSerializable("subject");
	}

	/**
	 * 刷新页面显示内容
	 */
	private void refreshView()
	{
		//设置课程名称
		subjectNameView.setText(courseName+"【目录】");
	
		//设置学习时长
		updateStudyTime();
		
		// With no cwId there is nothing to query, so only the title and study time are refreshed.
		if (cwId != null)
		{
			// 开启后台线程加载
			new Thread(new CatalogLoadThread(this)).start();
		}

	}

	/**
	 * 更新该课程的已学习时长
	 */
	private void updateStudyTime() {
		// Studied seconds come from the local database for this user and courseware.
		int seconds = CourseDao.getStudyTime(app.getUid(), cwId);
//		如果学习时长小于1分钟，显示不足1分钟，计算方法为向上取整，以分钟为单位
		if (seconds>0&&seconds<60) {
			// Any value from 1 to 59 seconds shows the "under 1 minute" text instead of a number.
			studyTimeView.setText("本课程已学时长：不足1分钟"+" /"+CourseDao.getCourseLength(cwId)+"分钟");
		}else {
			// Rounds up to whole minutes: 61 s gives 2, 120 s gives 2, and 0 s gives 0 because it
			// skips the branch above.
			studyTimeView
			.setText("本课程已学时长："
					+ new BigDecimal(seconds).divide(new BigDecimal(60), 0, BigDecimal.ROUND_UP)
							.intValue() +"分钟"+" /"+CourseDao.getCourseLength(cwId)+"分钟" );
		}
	}

	/** 加载本地章节信息 */
	final void loadChapters() {
		// An empty catalog needs the network request; a loaded one only needs its download flags
		// and study time refreshed.
		if (chapters == null || chapters.size() <= 0) {
			fetchVideoPoints();
		} else {
			fillDownloadStatus();
		}
	}

	final void fillDownloadStatus() {
		// 设置视频的是否下载和是否完整，具体内容查看CourseVideo
		int size = chapters.size();

		// Walks every video of every chapter and overwrites its download fields in place in the
		// chapters list.
		for (int i = 0; i < size; i++) {
			ArrayList<CourseVideo> vl = chapters.get(i).getVideoList();
			int size1 = chapters.get(i).getVideoList().size();
			for (int j = 0; j < size1; j++) {
				// A null map means no download record exists, and the video keeps its current
				// values.
				Map<String, Object> m = DownloadDao.getDownloadInfo(cwId, vl.get(j).getVideoId());

				// has download?
				if (m != null) {
					// Each key read below must hold an Integer; a missing key makes the unboxing
					// throw.
					vl.get(j).setMediaType(((Integer) m.get("mediatype")).intValue());

					// 1：已下载，4：未下载
					if (((Integer) m.get("isDownload")).intValue() == 1) {
						// State 1 marks a finished download and 4 an unfinished one, following the
						// isDownload flag.
						vl.get(j).setDownloadState(1);
					} else {
						vl.get(j).setDownloadState(4);
					}
					vl.get(j).setDownloadSize(((Integer) m.get("downloadsize")).intValue());
					vl.get(j).setSize(((Integer) m.get("size")).intValue());
					vl.get(j).setDownloadPath(DownloadDao.getDownloadPath(cwId, vl.get(j).getVideoId()));
				}

			}
		}

		// Always followed by the study-time request, and that path ends by showing the list.
		fetchStudyTime();
	}

	final void fetchVideoPoints() {
		if (com.obdera.frame.util.NetUtil.isNetworkAvailable(context)) {
			// loading
			chapterList.startRefresh();

			Map<String, String> params = new HashMap<String, String>();
			String PTime = com.obdera.frame.util.DateUtil.format(new Date());
			// The key is a digest of a fixed prefix joined with the same timestamp that is sent as
			// Ptime.
			String PKey = com.obdera.frame.crypto.Digest.hash("YOUR_PKEY_SALT" + PTime);

			params.put("Pkey", PKey);
			params.put("Ptime", PTime);
			params.put("scid", cwId);
			params.put("agentID", app.getAgentId());

			// The base address is read from the "jxjyxuexiapi" configuration property.
			final String url = com.obdera.frame.util.UrlUtil.buildUrl(com.obdera.frame.config.AppConfig
					.getInstance().getProperties().getProperty("jxjyxuexiapi")
					+ "/MobileApi/JxjyPoint/GetCourseVideoPoint", params);

			com.android.volley.toolbox.n request = new com.android.volley.toolbox.n(0,
					url, new VideoPointsResponseListener(this),
					new VideoPointsErrorListener(this));
			BaseApplication.getInstance().addToRequestQueue(request, "DownloadVideoActivity");

		} else {
			com.obdera.frame.widget.ToastUtil.show(context.getApplicationContext(),
					"请连接网络获取数据");
			// Offline, the indicator is stopped and chapters is left as it was.
			chapterList.stopRefresh();

		}
	}

	final void fetchVideoUrl() {
		if (com.obdera.frame.util.NetUtil.isNetworkAvailable(context)) {
			Map<String, String> params = new HashMap<String, String>();
			String PTime = com.obdera.frame.util.DateUtil.format(new Date());
			String PKey = com.obdera.frame.crypto.Digest.hash("YOUR_PKEY_SALT" + PTime);
			params.put("Pkey", PKey);
			params.put("Ptime", PTime);
			// Sends the part of cwId after the first hyphen: "12-345" gives "345"; with no hyphen
			// indexOf returns -1 and the whole string "345" is sent.
			params.put("classid",
					cwId.substring(cwId.indexOf("-") + 1).trim());

			params.put("type", "0");
			// Agent id "1206" sends GetType 1; every other agent sends 2.
			if ("1206".equals(application.getAgentId())) {
				params.put("GetType", "1");
			} else {
				params.put("GetType", "2");
			}
			params.put("UserName", app.getUserName());
			final String url = com.obdera.frame.util.UrlUtil.buildUrl(com.obdera.frame.config.AppConfig
					.getInstance().getProperties().getProperty("cwareapi")
					+ "/Course/getCourseDetail", params);

			com.android.volley.toolbox.n request = new com.android.volley.toolbox.n(0,
					url, new CourseDetailResponseListener(this),
					new CourseDetailErrorListener(this));
			com.obdera.frame.log.Logger.info("DownloadVideoActivity", "getVideoUrl = "
					+ url);

			BaseApplication.getInstance().addToRequestQueue(request, "DownloadVideoActivity");
		} else {
			// This path runs when local data is missing, so the message asks for a connection.
			com.obdera.frame.widget.ToastUtil.show(context.getApplicationContext(),
					"本地数据丢失，请连接网络");
			chapterList.stopRefresh();

		}

	}

	/**
	 * 获取该课件的已学时长
	 */
	private void fetchStudyTime() {
		if (com.obdera.frame.util.NetUtil.isNetworkAvailable(context)) {
			Map<String, String> params = new HashMap<String, String>();
			String PTime = com.obdera.frame.util.DateUtil.format(new Date());
			// The digest covers the subject id, uid, trimmed cwId and timestamp, the same values
			// sent as separate parameters.
			String PKey = com.obdera.frame.crypto.Digest.hash("YOUR_PKEY_SALT"
					+ subject.getSubjectId() + app.getUid()
					+ cwId.trim() + PTime);
			params.put("Pkey", PKey);
			params.put("Ptime", PTime);
			params.put("sid", subject.getSubjectId());
			params.put("uid", app.getUid());
			params.put("coursewareID", cwId.trim());
			String url = com.obdera.frame.util.UrlUtil.buildUrl(com.obdera.frame.config.AppConfig
					.getInstance().getProperties().getProperty("jxjyxuexiapi")
					+ "/MobileApi/JxjyStudyTime/GetStudySectionLength", params);
			com.android.volley.toolbox.s request = new com.android.volley.toolbox.s(0, url,
					new StudyTimeResponseListener(this),
					new StudyTimeErrorListener(this));
			com.obdera.frame.log.Logger.info("DownloadVideoActivity", "url = " + url);
			BaseApplication.getInstance().addToRequestQueue(request, "DownloadVideoActivity");
		} else {
			com.obdera.frame.widget.ToastUtil.show(context.getApplicationContext(),
					"请连接网络,获取最新的学习时长记录");
			// Offline, the list is built from the current chapters, and showChapterList refreshes
			// study time from the local database.
			showChapterList();
			chapterList.stopRefresh();
		}
	}

	/**
	 * Returns a map with "code", "msg" and "totalRecord" strings and a "points" list of
	 * VideoPoint, one for each record element inside items.
	 */
	public Map<String, Object> parseVideoPoints(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		Map<String, Object> m = null;
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			VideoPoint c = null;
			List<VideoPoint> cs = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created on the first event, so tags read later always have a map
					// to write into.
					m = new HashMap<String, Object>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("code")) {
						// nextText reads the element's text and moves the parser to its end tag.
						m.put("code", parser.nextText());

					} else if (parser.getName().equalsIgnoreCase("msg")) {
						m.put("msg", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("totalRecord")) {
						m.put("totalRecord", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("items")) {
						cs = new ArrayList<VideoPoint>();
						eventType = parser.next();

						// Consumes everything up to the matching items end tag, so the outer loop
						// never sees record elements.
						while (eventType != XmlPullParser.END_TAG
								|| !parser.getName().equalsIgnoreCase("items")) {
							switch (eventType) {

							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("record")) {
									c = new VideoPoint();
									eventType = parser.next();
									// Reads the child elements of one record until its own end
									// tag; unknown children are skipped.
									while (eventType != XmlPullParser.END_TAG
											|| !parser.getName()
													.equalsIgnoreCase("record")) {
										switch (eventType) {
										case XmlPullParser.START_TAG:
											if (parser
													.getName()
													.equalsIgnoreCase(
															"PointID")) {
												c.setPointId(parser
														.nextText());

											} else if (parser
													.getName()
													.equalsIgnoreCase(
															"VideoID")) {
												c.setVideoId(com.obdera.frame.util.UrlUtil
														.normalize(parser
																.nextText()));

											} else if (parser
													.getName()
													.equalsIgnoreCase(
															"PointName")) {
												c.setPointName(parser
														.nextText());
											} else if (parser
													.getName()
													.equalsIgnoreCase(
															"PointTime")) {
												c.setPointTime(parser
														.nextText());
											} else if (parser
													.getName()
													.equalsIgnoreCase(
															"backTime")) {
												c.setBackTime(parser
														.nextText());
											}
											else if (parser
													.getName()
													.equalsIgnoreCase("TestID")) {
												c.setTestId(parser.nextText());
											}
											break;
										}
										eventType = parser.next();
									}

									// A record is added even if none of its children matched,
									// leaving its fields unset.
									cs.add(c);

								}
							}
							eventType = parser.next();
						}
						m.put("points", cs);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Errors are only printed, so the caller may receive a partly filled map.
			e.printStackTrace();
		}

		return m;

	}

	/**
	 * 解析返回的章节数据Xml
	 */
	public List<Chapter> parseCourseware(InputStream in) {
		// This local list shadows the chapters field; the field is not changed here, and callers
		// store the returned list.
		List<Chapter> chapters = new ArrayList<Chapter>();
		// 解析出的视频列表
		List<CourseVideo> cv = new ArrayList<CourseVideo>();
		XmlPullParser parser = Xml.newPullParser();
		SQLiteDatabase db = com.obdera.frame.db.DatabaseManager.getInstance().getDatabase();
		// All chapter and video saves below share one transaction.
		db.beginTransaction();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			CourseVideo video = null;
			Chapter c = null;
			// 获取videoid时的自增计数，作为视频顺序
			int videoIdOrder = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// courseware里的信息赋传递给视频对象video
					if (parser.getName().equalsIgnoreCase("courseware")) {
						video = new CourseVideo();

					} else if (parser.getName().equalsIgnoreCase("NodeID")) {
						// Assumes a courseware start tag came first; otherwise video is null, the
						// exception is caught, and the saves roll back.
						video.setVideoId(parser.nextText());
						// Order counts NodeID tags from 0 in document order: the first video gets
						// "0", the third gets "2".
						video.setOrder((videoIdOrder++) + "");
					} else if (parser.getName().equalsIgnoreCase("chapterid")) {
						video.setChapterId(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("videourl")) {
						video.setVideoUrl(parser.nextText());

					} else if (parser.getName().equalsIgnoreCase("audiourl")) {
						video.setAudioUrl(parser.nextText());

					} else if (parser.getName().equalsIgnoreCase("title")) {
						video.setTitle(parser.nextText());

					} else if (parser.getName().equalsIgnoreCase("length")) {
						video.setLength(com.obdera.frame.util.NumberUtil.parseInt(parser.nextText()));

					} else if (parser.getName().equalsIgnoreCase("chapterlist")) {
						// The inner loop starts on the chapterlist tag itself and consumes up to
						// its end tag, so chapterid here goes to chapters, not to the current
						// video.
						List<Chapter> cl = new ArrayList<Chapter>();
						do {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("c")) {
									c = new Chapter();

								} else if (parser.getName().equalsIgnoreCase(
										"chapterid")) {
									c.setChapterId(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase(
										"chaptertname")) {
									c.setChapterName(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase(
										"order")) {
									c.setOrder(parser.nextText());
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equalsIgnoreCase("c")) {
									// A chapter is stamped with cwId and saved only when its
									// closing tag is reached, after all its fields are read.
									c.setCwId(cwId);
									cl.add(c);
									CourseDao.saveChapter(c);

								}
								break;
							}
							eventType = parser.next();
						} while (eventType == XmlPullParser.TEXT
								|| !parser.getName().equalsIgnoreCase(
										"chapterlist"));

					}
					break;
				case XmlPullParser.END_TAG:
					// video对象属性赋值完毕后保存
					if (parser.getName().equalsIgnoreCase("courseware")) {
						// Status "1" and both courseware ids are set just before the video is
						// saved.
						video.setStatus("1");
						video.setCwareId(cwareId);
						video.setCwId(cwId);

						cv.add(video);
						CourseDao.saveVideo(context, video);

					}
					break;
				}

				eventType = parser.next();
			}

			// Reached only if the whole document parsed without an exception.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The transaction is marked successful only when parsing completes, so records saved
		// before an error are rolled back.
		db.endTransaction();
		// The result is read back from the database, so it reflects CourseDao's stored rows and
		// ordering for this cwId.
		chapters = CourseDao.getChapters(context, cwId);

		return chapters;

	}

	final void showChapterList() {
		// Study time is redrawn even when there are no chapters to show.
		updateStudyTime();
		if (chapters != null && chapters.size() > 0) {
			// A new adapter is built on each call, and every group is expanded so all videos show
			// at once.
			chapterAdapter = new ChapterAdapter2(this, chapters);
			chapterList.setAdapter(chapterAdapter);
			int groupCount = chapterAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				chapterList.expandGroup(i);
			}
		}
	}

	// 列表响应
	private ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener2(this);

	/** 列表项点击事件 */
	private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener2(this);

	/** 页面按钮行为响应 */
	private View.OnClickListener downloadClickListener = new DownloadClickListener(this);
	
	/** 退出按钮 */
	private View.OnClickListener backClickListener = new BackClickListener(this);

	/**
	 * 直接启动播放
	 */
	final void startPlay(int type, String chapterID, String videoID) {
		Intent intent = new Intent(this, PlayController.class);
		Bundle bundle = new Bundle();
		bundle.putString("cwID", cwId);
		bundle.putString("cwareID", cwareId);
		bundle.putString("cwareUrl", cwareUrl);
		// type is passed to the player unchanged; its meaning is defined by the caller.
		bundle.putInt("type", type);

		// The whole catalog, with download state, goes to the player as one serializable list.
		bundle.putSerializable("videoChapters",chapters);

		bundle.putString("videoChapterID", chapterID);
		bundle.putString("videoID", videoID);
		bundle.putSerializable("subject", subject);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 下载状态广播接收器 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing cmd reads as -1 and falls through without action.
			int cmd = intent.getIntExtra("cmd", -1);
			DownloadIndex dindex = (DownloadIndex) intent
					.getSerializableExtra("downloadIndex");

			// cmd 0 is ignored, as are broadcasts whose index is missing or does not match a video
			// in this catalog.
			if (cmd == 0) { // 不做任何操作
			} else if (dindex == null || chapters == null || chapters.isEmpty()
					|| findChapterItem(dindex) == null) {
			} else {
				switch (cmd) {
				case 8:
					// Only cmd 8 reloads study time and restarts the catalog load.
					refreshView();
					break;
				}
			}
		}

	}

	/**
	 * 查找与下载索引对应的课件目录中的视频项
	 */
	private CourseVideo findChapterItem(DownloadIndex vindex) {
		CourseVideo video = null;

		if (vindex != null && chapters != null && !chapters.isEmpty()) {
			int chapterId = -1;
			int videoId = -1;

			int chapters_size = chapters.size();
			for (int i = 0; i < chapters_size; i++) {
				Chapter chapter = chapters.get(i);
				List<CourseVideo> videoList = chapter.getVideoList();
				int videolist_size = videoList.size();
				for (int j = 0; j < videolist_size; j++) {
					CourseVideo item = videoList.get(j);
					// A video matches when a DownloadIndex built from its cwId and videoId equals
					// the broadcast one.
					if (new DownloadIndex(
							item.getCwId(), item.getVideoId()).equals(vindex)) {
						chapterId = i;
						videoId = j;
						// break ends only the inner loop, so later chapters are still scanned and
						// a later match replaces an earlier one.
						break;
					}
				}
			}

			// Both indexes stay -1 when nothing matched, and null is returned.
			if (chapterId != -1 && videoId != -1) {
				video = chapters.get(chapterId).getVideoList()
						.get(videoId);
			}
		}
		return video;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A swipe-back gesture closes the screen with the exit animation and consumes the event.
		if (GestureUtil.isSwipeBack(ev, true)) {
			this.finish();
			this.overridePendingTransition(0, R.anim.anim_right_in);
			return true; // 结束事件分发
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; it closes the screen with the same animation as the swipe.
		if (4 == keyCode) {
			this.finish();
			this.overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
