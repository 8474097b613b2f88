/*
 * Shows the chapters and videos of one course ware opened from a study history entry, along with
 * its total study time. The course ware and study record arrive as serializable intent extras, and
 * the stored study time is turned into minutes for the header. Chapters come from the local
 * database when it has them. Otherwise they are fetched over HTTP as XML, parsed in a background
 * task into database rows, and read back. After either load, registerMediaReceiver sends a signed
 * study-time request and then binds the shared chapters field to the list, whether or not the
 * request succeeds.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.course.adapter.ChapterAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.type.ViewType;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.HistoryDetailView;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.NumberUtils;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.widget.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class HistoryDetailActivity extends BaseUiActivity {

	private CwareInfo courseWare;
	ExpandableListView listView;
	private StudyRecord subject;
	HistoryDetailView detailView;
	LoadError loadError;
	/**
	 * Shared state: written by initData and by the background task, and read whenever an adapter
	 * is built, so the list shows whatever this holds at that moment.
	 */
	List<Chapter> chapters;

	@Override
	protected void setContentLayout() {
		detailView = (HistoryDetailView) activityTool.getView(ViewType.HistoryDetail);
		setContentView(detailView.getContentView(this));
		listView = detailView.getListView();
		loadError = detailView.getLoadError();
		// The retry listener is wired here so the error view can restart the network load.
		loadError.setRetryListener(new ServerError());
	}

	@Override
	protected void addToStack() {
		courseWare = (CwareInfo) getIntent().getExtras().getSerializable("cware");
		subject = (StudyRecord) getIntent().getExtras().getSerializable("subjects");
		if (null != courseWare) {
			detailView.setTitle(courseWare.getCwareName() + "【记录详情】");
			// The study time is parsed as whole seconds: 45 gives the under-one-minute text, 61
			// gives 61/60 rounded up to 2 minutes, 120 gives 2, and 0 skips the first branch and
			// gives 0 minutes; a non-numeric string makes parseInt throw.
			int courseDuration = Integer.parseInt(courseWare.getStudyTime());
			if (courseDuration > 0 && courseDuration < 60) {
				detailView.setStudyTime("不足1分钟");
			} else {
				BigDecimal b1 = new BigDecimal(courseDuration);
				BigDecimal b2 = new BigDecimal(60);
				// 学习时长转为分钟
				int durationM = b1.divide(b2, 0, BigDecimal.ROUND_UP).intValue();
				detailView.setStudyTime(durationM + "分钟");
			}
		}
	}

	@Override
	protected void initData() {
		// This relies on courseWare having been set in addToStack; a null or empty result starts
		// the network load, otherwise the screen goes straight to the study-time step.
		chapters = CourseDao.loadChaptersWithVideos(this, courseWare.getCwId());
		// 判断本地有没有当前课件的章节数据
		if (chapters == null || chapters.isEmpty()) {
			// 从网络获取课件章节
			initManagers();
		} else {
			registerMediaReceiver();
		}
	}

	/**
	 * 从网络获取课件详情（章节和视频）
	 */
	final void initManagers() {
		// 判断有没有网络
		if (NetUtil.isNetworkAvailable(context)) {
			// The list stays hidden until registerMediaReceiver binds an adapter and makes it
			// visible again.
			listView.setVisibility(View.GONE);
			detailView.showLoading();
			Map<String, String> map = new HashMap<String, String>();
			// Ptime and Pkey share this one timestamp; Pkey is the MD5 of a fixed prefix followed
			// by it.
			String time = DateUtil.format(new Date());
			// 签名：密钥 + 时间
			map.put("Pkey", Md5Utils.md5("YOUR_PKEY_SALT" + time));
			map.put("Ptime", time);
			// classid is the text after the first hyphen, trimmed, so "12-345" sends "345"; with
			// no hyphen, indexOf gives -1 and the whole id is sent.
			map.put("classid", courseWare.getCwId().substring(courseWare.getCwId().indexOf("-") + 1).trim());
			map.put("type", "0");
			// Agent id "1206" sends GetType 1; any other agent id sends 2.
			if ("1206".equals(AppPrefs.getAgentId())) {
				map.put("GetType", "1");
			} else {
				map.put("GetType", "2");
			}
			map.put("UserName", AppPrefs.getUserName());
			final String url = HttpUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("cwareapi")
					+ "/Course/getCourseDetail", map);
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(0, url,
                    new Listener<String>() {
                        @Override
                        public void onResponse(final String result) {
                            //执行异步任务线程
							new AsyncTask<Void, Void, List<Chapter>>(){

								@Override
								protected List<Chapter> doInBackground(Void... params) {
									InputStream input = new ByteArrayInputStream(
											result.getBytes(Charset.forName("UTF-8")));
									try {
										parseCourseXml(input);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The field is reread from the database after parsing, so the
									// list shows what was stored; if parsing failed and rolled
									// back, only rows saved earlier come back.
									chapters = CourseDao.loadChaptersWithVideos(context,
											courseWare.getCwId());
									return chapters;
								}

								// This runs on the main thread after chapters has been reassigned,
								// which registerMediaReceiver needs because it builds the adapter
								// from that field.
								@Override
								protected void onPostExecute(List<Chapter> result) {
									// 获取学习时长
									registerMediaReceiver();
								}
							}.execute();
                        }
                    }
			, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The list stays hidden, the loading view ends and the error view is
							// shown; its retry button calls initManagers again.
							Log.e(className, "获取所有课件和课程章节错误：" +error);
							findViewById(R.id.loadingView).setVisibility(View.GONE);
							loadError.setVisibility(View.VISIBLE);
						}
					});
            BaseApplication.getInstance().addToRequestQueue(request, className);
		} else {
			ToastUtil.show(context.getApplicationContext(), "本地数据丢失，请连接网络");
			listView.setVisibility(View.GONE);
			loadError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a network connection, the list is bound right away after a toast; with one, it is
	 * bound when the request ends in success or in error alike.
	 */
	final void registerMediaReceiver() {
		if (NetUtil.isNetworkAvailable(context)) {
			Map<String, String> map = new HashMap<String, String>();
			String time = DateUtil.format(new Date());
			// 签名：密钥 + 科目 + 用户 + 课件 + 时间
			map.put("Pkey", Md5Utils.md5("YOUR_PKEY_SALT" + subject.getStudyId() + AppPrefs.getUid()
					+ courseWare.getCwId().trim() + time));
			map.put("Ptime", time);
			map.put("sid", subject.getStudyId());
			map.put("uid", AppPrefs.getUid());
			map.put("coursewareID", courseWare.getCwId().trim());
			String url = HttpUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("jxjyxuexiapi")
					+ "/MobileApi/JxjyStudyTime/GetStudySectionLength", map);

            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(0, url,
                    new Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            detailView.setAdapter(new ChapterAdapter(chapters, HistoryDetailActivity.this));
                            listView.setVisibility(View.VISIBLE);
                        }
                    },
			new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(className, "获取学习时长错误：" +error );
							detailView.setAdapter(new ChapterAdapter(chapters, HistoryDetailActivity.this));
							listView.setVisibility(View.VISIBLE);
						}
					}
			);
			Logger.info(className, "url = " + url);
            BaseApplication.getInstance().addToRequestQueue(request, className);
		} else {
			ToastUtil.show(context.getApplicationContext(), "请连接网络,获取最新的学习时长记录");
			detailView.setAdapter(new ChapterAdapter(chapters, this));
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the error view and restarts the network load, which shows loading again or, when
	 * offline, brings the error view back.
	 */
	class ServerError implements OnClickListener {
		@Override
		public void onClick(View v) {
			loadError.setVisibility(View.GONE);
			// 获取所有课件和课程章节
			initManagers();
		}
	}

	/**
	 * 解析xml内容
	 *
	 * @param stream
	 */
	public List<Chapter> parseCourseXml(InputStream stream) {
		// Walks the pull events once, building a VideoItem for each courseware element and a
		// Chapter for each c element inside chapterlist. Each row is saved when its end tag is
		// reached, all inside one transaction.
		List<Chapter> datas = new ArrayList<Chapter>();
		List<VideoItem> cvList = new ArrayList<VideoItem>();
		// Numbers videos in document order by their NodeID tags across the whole response, so the
		// first gets "0" and the second "1".
		int i = 0;
		XmlPullParser parser = Xml.newPullParser();
		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		db.beginTransaction();
		try {
			// 事物开始
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			Chapter chapter = null;
			VideoItem video = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("courseware")) {
							// 课件开始
							video = new VideoItem();
						} else if (parser.getName().equalsIgnoreCase("NodeID")) {
							video.setNodeId(parser.nextText());
							video.setSequence("" + i);
							i++;
						} else if (parser.getName().equalsIgnoreCase("chapterid")) {
							video.setChapterId(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("videourl")) {
							video.setVideoUrl(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("audiourl")) {
							video.setAudioUrl(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("title")) {
							video.setTitle(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("length")) {
							video.setLength(NumberUtils.parse(parser.nextText()));
						} else if (parser.getName().equalsIgnoreCase("chapterlist")) {
							// 章节开始，读到chapterlist结束标签为止
							List<Chapter> cList = new ArrayList<Chapter>();
							// This inner loop consumes events itself, starting at the chapterlist
							// start tag, so a chapterid here goes to the chapter rather than the
							// video. TEXT events are skipped before getName, which returns null
							// for text. The loop stops at the chapterlist end tag, and the outer
							// next() resumes after it.
							while (true) {
								switch (eventType) {
									case XmlPullParser.START_TAG:
										if (parser.getName().equalsIgnoreCase("c")) {
											chapter = new Chapter();
										} else if (parser.getName().equalsIgnoreCase("chapterid")) {
											chapter.setChapterID(parser.nextText());
										} else if (parser.getName().equalsIgnoreCase("chaptertname")) {
											chapter.setChapterName(parser.nextText());
										} else if (parser.getName().equalsIgnoreCase("order")) {
											chapter.setSequence(parser.nextText());
										}
										break;
									case XmlPullParser.END_TAG:
										if (parser.getName().equalsIgnoreCase("c")) {
											// Each chapter is tagged with the course ware's cwId
											// before saving, which is the key
											// loadChaptersWithVideos later reads by.
											chapter.setCwId(courseWare.getCwId());
											cList.add(chapter);
											CourseDao.saveChapter(chapter);
										}
										break;
									default:
										break;
								}
								eventType = parser.next();
								if (eventType == XmlPullParser.TEXT) {
									continue;
								}
								if (parser.getName().equalsIgnoreCase("chapterlist")) {
									break;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("courseware")) {
							// courseware课件循环结束
							video.setCourseId(courseWare.getCwareId());
							video.setCwId(courseWare.getCwId());
							// 将章包含的节加到集合中
							cvList.add(video);
							// 插入数据到节表中
							CourseDao.saveVideo(context, video);
						}
						break;
					case XmlPullParser.TEXT:
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
			// This is reached only when END_DOCUMENT arrives without an exception.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The transaction is marked successful only when parsing completes, so rows inserted
		// before a failure are rolled back.
		db.endTransaction();

		// The returned list is read back from the database, so it also includes rows for this
		// course ware that were stored before this call.
		datas = CourseDao.loadChaptersWithVideos(context, courseWare.getCwId());
		return datas;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A right swipe closes the screen with an exit animation and consumes the event; any other
		// event is dispatched normally.
		if (SwipeDetector.isRightSwipe(ev, true)) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
