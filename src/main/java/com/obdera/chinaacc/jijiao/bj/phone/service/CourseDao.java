/*
 * Caches a user's study data in a local SQLite store reached through the DBHelper singleton, as
 * static methods with no state of their own. The data runs from subject (SUBJECT, keyed by uid) to
 * class (COURSE) to courseware (CWARE) to chapter (course_chapter) to video (COURSE_VIDEO).
 * Parallel FREE_ tables are keyed by area ID instead of user ID. Most save methods run an update
 * on the row's key and insert only when no row changed, while the load methods rebuild model
 * objects from cursors and the course loaders nest a courseware query for each class row. Video
 * URLs are encrypted on save and decrypted on load with a key from KeyUtil, and videos whose URL
 * ends up empty are left out of the loaded lists.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.CryptoUtil;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.KeyUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseDao {

	/**
	 * 保存科目课程
	 * 
	 * @param sID
	 * @param course
	 */
	public static void saveCourse(String userID, String sID, ClassInfo course) {
		// The row key is user, study and class together, so the same class under another study or
		// user is stored as a separate row.
		String whereClause = "uid= ? and studyId= ? and classID=?";
		String[] whereArgs = new String[] { userID, sID, course.getClassID() };
		ContentValues values = new ContentValues();
		values.put("uid", userID);
		values.put("studyId", sID);
		values.put("classID", course.getClassID());
		values.put("className", course.getClassName());
		values.put("classOrder", course.getClassOrder());
		// update returns how many rows matched the key; on the first save of a class that is 0, so
		// the branch below inserts, while a later save with the same uid, sID and classID changes
		// 1 row and inserts nothing.
		int result = DBHelper.getInstance().update("COURSE", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("COURSE", null, values);
		}
	}
	
	/**
	 * Same update-then-insert as saveCourse, but against FREE_COURSE and keyed by area ID instead
	 * of user ID.
	 */
	public static void saveFreeCourse(String areaID, String studyID, ClassInfo course) {
		String whereClause = "areaId= ? and studyId= ? and classID=?";
		String[] whereArgs = new String[] { areaID, studyID, course.getClassID() };
		ContentValues values = new ContentValues();
		values.put("areaId", areaID);
		values.put("studyId", studyID);
		values.put("classID", course.getClassID());
		values.put("className", course.getClassName());
		values.put("classOrder", course.getClassOrder());
		int result = DBHelper.getInstance().update("FREE_COURSE", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("FREE_COURSE", null, values);
		}
	}

	/**
	 * 保存课程视频
	 */
	public static void saveCware(String uid, String sID, String classID, CwareInfo cware) {
		// The key is user, class and cwId only; studyID is written but not matched, so saving the
		// same cwId in the same class under another study ID updates the existing row and rewrites
		// its studyID.
		String whereClause = "uid= ? and classID= ? and cwId= ?";
		String[] whereArgs = new String[] { uid, classID, cware.getCwId() };
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("studyID", sID);
		values.put("classID", classID);
		values.put("cwId", cware.getCwId());
		values.put("cwareId", cware.getCwareId());
		values.put("cwareName", cware.getCwareName());
		values.put("cwareUrl", cware.getCwareUrl());
		values.put("isOpen", cware.getIsOpen());
		values.put("userStudy", cware.getUserStudy());
		values.put("courseHour", cware.getCourseHour());
		values.put("pointOpenMode", cware.getPointOpenMode());
		values.put("cwareOrder", cware.getCwareOrder());
		int result = DBHelper.getInstance().update("CWARE", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("CWARE", null, values);
		}
	}
	
	/**
	 * 保存课程视频
	 */
	public static void saveFreeCware(String areaID, String sID, String classID, CwareInfo cware) {
		// Unlike saveCware this writes no userStudy value, and loadFreeCwares reads none back.
		String whereClause = "areaId= ? and classID= ? and cwId= ?";
		String[] whereArgs = new String[] { areaID, classID, cware.getCwId() };
		ContentValues values = new ContentValues();
		values.put("areaId", areaID);
		values.put("studyID", sID);
		values.put("classID", classID);
		values.put("cwId", cware.getCwId());
		values.put("cwareId", cware.getCwareId());
		values.put("cwareName", cware.getCwareName());
		values.put("cwareUrl", cware.getCwareUrl());
		values.put("isOpen", cware.getIsOpen());
		values.put("courseHour", cware.getCourseHour());
		values.put("pointOpenMode", cware.getPointOpenMode());
		values.put("cwareOrder", cware.getCwareOrder());
		int result = DBHelper.getInstance().update("FREE_CWARE", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("FREE_CWARE", null, values);
		}
	}

	/**
	 * 加载所有的课程
	 * 
	 * @param sID
	 * @return
	 */
	public static ArrayList<ClassInfo> loadCourses(String uid, String sID) {
		ArrayList<ClassInfo> courseList = new ArrayList<ClassInfo>();
		// Arguments bind by position, so studyId comes first and uid second, matching the order of
		// the placeholders below.
		String[] params = new String[] { sID, uid };

		StringBuffer sql = new StringBuffer();
		sql.append("select classID, className from COURSE where studyId = ? and uid= ?");
		// Higher classOrder comes first; for example, classes saved with order 5 and 2 load as 5
		// then 2.
		sql.append(" order by classOrder desc");

		Cursor cur = DBHelper.getInstance().rawQuery(sql.toString(), params);
		// When nothing matches, the empty list is returned, never null.
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				ClassInfo course = new ClassInfo();
				course.setClassID(cur.getString(0));
				course.setClassName(cur.getString(1));
				// One extra CWARE query runs per class row; wares appear only if they were saved
				// with the same uid, sID and classID.
				ArrayList list = loadCwares(uid, sID, course.getClassID());
				course.setCwares(list);
				courseList.add(course);
			} while (cur.moveToNext());
		}
		cur.close();
		return courseList;
	}
	
	public static ArrayList<ClassInfo> loadFreeCourses(String areaID, String sID) {
		ArrayList<ClassInfo> courseList = new ArrayList<ClassInfo>();
		// Here areaId is bound before studyId, matching this query's placeholder order rather than
		// loadCourses'.
		String[] params = new String[] { areaID, sID };

		StringBuffer sql = new StringBuffer();
		sql.append("select classID, className from FREE_COURSE where areaId = ? and studyId = ?");
		sql.append(" order by classOrder desc");

		Cursor cur = DBHelper.getInstance().rawQuery(sql.toString(), params);
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				ClassInfo course = new ClassInfo();
				course.setClassID(cur.getString(0));
				course.setClassName(cur.getString(1));
				ArrayList list = loadFreeCwares(areaID, sID, course.getClassID());
				course.setCwares(list);
				courseList.add(course);
			} while (cur.moveToNext());
		}
		cur.close();
		return courseList;
	}

	/**
	 * Keyed by user, study and cwId, so each courseware keeps one history row whose study time and
	 * last time are overwritten on every save; historyOrder takes the courseware's cwareOrder.
	 */
	public static void saveHistory(String uid, String sID, CwareInfo cware) {
		String whereClause = "uid= ? and studyID= ? and cwId= ?";
		String[] whereArgs = new String[] { uid, sID, cware.getCwId() };
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("studyID", sID);
		values.put("cwId", cware.getCwId());
		values.put("cwareName", cware.getCwareName());
		values.put("studyTime", cware.getStudyTime());
		values.put("lastTime", cware.getLastTime());
		values.put("historyOrder", cware.getCwareOrder());
		int result = DBHelper.getInstance().update("HISTORY", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("HISTORY", null, values);
		}
	}

	public static ArrayList<CwareInfo> loadHistory(String uid, String sID) {
		ArrayList<CwareInfo> courseHistory = new ArrayList<CwareInfo>();
		String[] params = new String[] { sID, uid };

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select cwId, cwareName, studyTime from HISTORY");
		strBuf.append(" where studyId = ? and uid= ?");
		// Most recently studied first, by the stored lastTime, though lastTime itself is not read
		// back into the results.
		strBuf.append(" order by lastTime desc");

		Cursor cur = DBHelper.getInstance().rawQuery(strBuf.toString(), params);
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				CwareInfo history = new CwareInfo();
				history.setCwId(cur.getString(0));
				history.setCwareName(cur.getString(1));
				history.setStudyTime(cur.getString(2));
				courseHistory.add(history);
			} while (cur.moveToNext());
		}
		cur.close();
		return courseHistory;
	}

	/**
	 * Only the selected columns are filled, and they are read by position, so the setter indexes 0
	 * to 8 must follow the select list if it changes.
	 */
	public static ArrayList<CwareInfo> loadCwares(String uid, String sID, String classID) {
		ArrayList<CwareInfo> cwareList = new ArrayList<CwareInfo>();
		String[] params = new String[] { sID, classID, uid };

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select studyID, cwId, cwareId, cwareName, cwareUrl,isOpen,userStudy,courseHour,pointOpenMode from CWARE");
		strBuf.append(" where studyID = ? and classID = ? and uid = ?");
		strBuf.append(" order by cwareOrder desc");

		Cursor cur = DBHelper.getInstance().rawQuery(strBuf.toString(), params);
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				CwareInfo cware = new CwareInfo();
				cware.setStudyID(cur.getString(0));
				cware.setCwId(cur.getString(1));
				cware.setCwareId(cur.getString(2));
				cware.setCwareName(cur.getString(3));
				cware.setCwareUrl(cur.getString(4));
				cware.setIsOpen(cur.getString(5));
				cware.setUserStudy(cur.getString(6));
				cware.setCourseHour(cur.getString(7));
				cware.setPointOpenMode(cur.getString(8));
				cwareList.add(cware);
			} while (cur.moveToNext());
		}
		cur.close();
		return cwareList;
	}
	
	/**
	 * Works like loadCwares but over FREE_CWARE keyed by area; with no userStudy column in this
	 * select, positions 6 and 7 are courseHour and pointOpenMode.
	 */
	public static ArrayList<CwareInfo> loadFreeCwares(String areaID, String sID, String classID) {
		ArrayList<CwareInfo> cwareList = new ArrayList<CwareInfo>();
		String[] params = new String[] { areaID, sID, classID };

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select studyID, cwId, cwareId, cwareName, cwareUrl,isOpen,courseHour,pointOpenMode from FREE_CWARE");
		strBuf.append(" where areaId = ? and studyID = ? and classID = ?");
		strBuf.append(" order by cwareOrder desc");

		Cursor cur = DBHelper.getInstance().rawQuery(strBuf.toString(), params);
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				CwareInfo cware = new CwareInfo();
				cware.setStudyID(cur.getString(0));
				cware.setCwId(cur.getString(1));
				cware.setCwareId(cur.getString(2));
				cware.setCwareName(cur.getString(3));
				cware.setCwareUrl(cur.getString(4));
				cware.setIsOpen(cur.getString(5));
				cware.setCourseHour(cur.getString(6));
				cware.setPointOpenMode(cur.getString(7));
				cwareList.add(cware);
			} while (cur.moveToNext());
		}
		cur.close();
		return cwareList;
	}

	/**
	 * 加载所有的课程视频的列表
	 * 
	 * @param sID
	 * @return
	 */
	public static ArrayList<CwareInfo> loadDistinctCwares(String uid, String sID) {
		// Returns null rather than an empty list when no row matches or when the query throws
		// before the list is built, so callers must check for null.
		String[] params = new String[] { uid, sID };
		ArrayList<CwareInfo> cwareList = null;
		try {
			StringBuffer strBuf = new StringBuffer(); // 计算数据的SQL
			// distinct applies to the six selected columns, so one courseware saved under several
			// classes yields a single entry when those columns agree.
			strBuf.append("select distinct studyID, cwId, cwareId, cwareName, cwareUrl, pointOpenMode from CWARE where uid = ? and studyID = ?");
			strBuf.append(" order by cwareOrder desc");
			Cursor cur = DBHelper.getInstance().rawQuery(strBuf.toString(), params);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				cwareList = new ArrayList<CwareInfo>();
				do {
					CwareInfo cware = new CwareInfo();
					cware.setStudyID(cur.getString(0));
					cware.setCwId(cur.getString(1));
					cware.setCwareId(cur.getString(2));
					cware.setCwareName(cur.getString(3));
					cware.setCwareUrl(cur.getString(4));
					cware.setPointOpenMode(cur.getString(5));
					// Every returned courseware is marked open, whatever isOpen holds in CWARE.
					cware.setIsOpen("1");
					// downloadNum comes from CourseStatusUtil, and totalNum counts this
					// courseware's COURSE_VIDEO rows that hold a stored video URL.
					cware.setDownloadNum(CourseStatusUtil.getCwareStatus(cware.getCwId()));
					cware.setTotalNum(countVideosWithUrl(cware.getCwId()));
					// A ware is dropped when it has no video URL or CourseStatusUtil reports it
					// unusable; for example, a ware with 0 URL rows is skipped even when its
					// status is usable.
					if (cware.getTotalNum() > 0 && CourseStatusUtil.isCwareUsable(cware.getCwId())) {
						cwareList.add(cware);
					}
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cwareList;
	}

	/**
	 * Runs a plain UPDATE, so it changes nothing when no COURSE_VIDEO row has this cwId and vid
	 * and never inserts; both chapter loaders read the value back as studylength.
	 */
	public static void updateStudyLength(String cwId, String videoId, int studyLength) {
		String sql = "update COURSE_VIDEO set studylength = ? where cwId= ? and vid=?";
		Object[] selectionArgs = new Object[] { studyLength, cwId, videoId };
		DBHelper.getInstance().execSQL(sql, selectionArgs);
	}

	/**
	 * Matches on cwId alone, across all users and classes. The loop keeps overwriting, so with
	 * several rows the last one the cursor yields wins, and an empty string is returned when none
	 * match.
	 */
	public static String getCwareUrl(String cwId) {
		Cursor cur = DBHelper.getInstance().rawQuery("select cwareUrl from CWARE where cwId =? ", new String[] { cwId });
		String url = "";
		while (cur.moveToNext()) {
			url = cur.getString(0);
		}
		cur.close();
		return url;
	}

	/**
	 * Same lookup rule as getCwareUrl, returning the cwareId column instead.
	 */
	public static String getCwareId(String cwId) {
		Cursor cur = DBHelper.getInstance().rawQuery("select cwareId from CWARE where cwId =? ", new String[] { cwId });
		String id = "";
		while (cur.moveToNext()) {
			id = cur.getString(0);
		}
		cur.close();
		return id;
	}

	/**
	 * 根据课程下载的状态加载章节Chapter的列表 <br>
	 * 
	 * @param cwId
	 * @return 若存在条件错误或无的情况，则返回空列表
	 */
	public static List<Chapter> loadChapters(String cwId) {
		List<Chapter> chapters = new ArrayList<Chapter>();
		try {
			// Chapters with higher sequence come first; unlike loadChaptersWithVideos, a chapter
			// with no usable video is still added, with an empty video list.
			String chapterSQL = "select chapterid, chaptername, cwid from course_chapter where cwid = ? order by sequence desc";
			Cursor cur = DBHelper.getInstance().rawQuery(chapterSQL, new String[] { cwId });
			while (cur.moveToNext()) {
				Chapter chapter = new Chapter();
				chapter.setChapterID(cur.getString(cur.getColumnIndex("chapterid")));
				chapter.setChapterName(cur.getString(cur.getColumnIndex("chaptername")));
				chapter.setCwId(cur.getString(cur.getColumnIndex("cwid")));

				StringBuffer videoSQL = new StringBuffer();
				videoSQL.append("select a.vid,a.name,a.length,a.audiourl,a.videourl,a.chapterid,a.cwareid,a.cwId,");
				videoSQL.append("b.isDownload,b.savedir,a.studylength,a.demotype");

				// The left join keeps every video even without a COURSE_DOWNLOAD row, in which
				// case its isDownload and savedir columns are null.
				videoSQL.append(" from course_video as a left join COURSE_DOWNLOAD as b");
				videoSQL.append(" on a.vid=b.videoid and a.cwId=b.cwId ");

				videoSQL.append(" where a.cwId = ? and a.chapterid = ? order by a.sequence");
				Cursor vCur = DBHelper.getInstance().rawQuery(videoSQL.toString(), new String[] { cwId, chapter.getChapterID() });
				ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
				while (vCur.moveToNext()) {
					VideoItem video = new VideoItem();
					video.setVideoID(vCur.getString(0));
					video.setName(vCur.getString(1));
					video.setLength(vCur.getInt(2));
					String aurl = vCur.getString(3);
					if (HttpUtils.isNotEmpty(aurl)) {
						try {
							// URLs are stored encrypted by saveVideo; decryption uses the key for
							// the application context, and any failure leaves an empty URL.
							String ac = CryptoUtil.decrypt(KeyUtil.getKey(BaseApplication.appContext), aurl);
							video.setAudioUrl(ac);
						} catch (Exception e) {
							e.printStackTrace();
							video.setAudioUrl("");
						}
					} else {
						video.setAudioUrl("");
					}
					String vurl = vCur.getString(4);
					if (HttpUtils.isNotEmpty(vurl)) {
						try {
							String vc = CryptoUtil.decrypt(KeyUtil.getKey(BaseApplication.appContext), vurl);
							video.setVideoUrl(vc);
						} catch (Exception e) {
							e.printStackTrace();
							video.setVideoUrl("");
						}
					} else {
						video.setVideoUrl("");
					}
					// 章节id
					video.setChapterID(vCur.getString(5));
					video.setCwareID(vCur.getString(6));
					video.setCwId(vCur.getString(7));
					// 下载状态
					if (vCur.getInt(8) == 1 && !vCur.isNull(9)) {
						video.setDownloadStatus(1);
						video.setSavePath(vCur.getString(9));
					}
					video.setStudyLength(vCur.getInt(10));
					video.setDemoType(vCur.getString(11));
					// 加入列表的视频必须是有url的
					if (HttpUtils.isNotEmpty(video.getVideoUrl())) {
						videos.add(video);
					}
				}
				vCur.close();
				chapter.setVideos(videos);
				chapters.add(chapter);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapters;
	}

	/**
	 * 课件时长（分钟）：已存视频的时长（秒）之和
	 */
	public static int getTotalTime(String cwId) {
		// Only videos kept by loadChapters count, so a video whose URL is empty or fails to
		// decrypt adds nothing. Integer division truncates, so 125 seconds in total gives 2
		// minutes and 59 seconds gives 0.
		int seconds = 0;
		for (Chapter chapter : loadChapters(cwId)) {
			for (VideoItem video : chapter.getVideos()) {
				seconds += video.getLength();
			}
		}
		return seconds / 60;
	}

	/**
	 * 加载含有视频的章节列表
	 */
	public static ArrayList<Chapter> loadChaptersWithVideos(Context context, String cwId) {
		// Reads the same tables as loadChapters but through select * and column names. It uses the
		// passed context for the key, reads no download state, and lets exceptions propagate.
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		Cursor cur = DBHelper.getInstance().rawQuery(
				"select chapterid, chaptername, cwid from course_chapter where cwid = ? order by sequence desc",
				new String[] { cwId });
		while (cur.moveToNext()) {
			Chapter chapter = new Chapter();
			chapter.setChapterID(cur.getString(cur.getColumnIndex("chapterid")));
			chapter.setChapterName(cur.getString(cur.getColumnIndex("chaptername")));
			chapter.setCwId(cur.getString(cur.getColumnIndex("cwid")));

			Cursor videoCur = DBHelper.getInstance().rawQuery("select * from course_video where cwId = ? and chapterid = ?  order by sequence",
					new String[] { cwId, chapter.getChapterID() });
			ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
			while (videoCur.moveToNext()) {
				VideoItem video = new VideoItem();
				video.setVideoID(videoCur.getString(videoCur.getColumnIndex("vid")));
				video.setName(videoCur.getString(videoCur.getColumnIndex("name")));
				video.setDemoType(videoCur.getString(videoCur.getColumnIndex("demotype")));
				video.setLength(videoCur.getInt(videoCur.getColumnIndex("length")));
				video.setStudyLength(videoCur.getInt(videoCur.getColumnIndex("studylength")));
				String aurl = videoCur.getString(videoCur.getColumnIndex("audiourl"));
				if (HttpUtils.isNotEmpty(aurl)) {
					try {
						String ac = CryptoUtil.decrypt(KeyUtil.getKey(context), videoCur.getString(videoCur
								.getColumnIndex("audiourl")));
						video.setAudioUrl(ac);
					} catch (Exception e) {
						e.printStackTrace();
						video.setAudioUrl("");
					}
				} else {
					video.setAudioUrl("");
				}
				String vurl = videoCur.getString(videoCur.getColumnIndex("videourl"));
				if (HttpUtils.isNotEmpty(vurl)) {
					try {
						String vc = CryptoUtil.decrypt(KeyUtil.getKey(context), videoCur.getString(videoCur
								.getColumnIndex("videourl")));
						video.setVideoUrl(vc);
					} catch (Exception e) {
						e.printStackTrace();
						video.setVideoUrl("");
					}
				} else {
					video.setVideoUrl("");
				}
				video.setChapterID(videoCur.getString(videoCur.getColumnIndex("chapterid")));
				video.setCwareID(videoCur.getString(videoCur.getColumnIndex("cwareid")));
				video.setCwId(videoCur.getString(videoCur.getColumnIndex("cwId")));
				if (HttpUtils.isNotEmpty(video.getVideoUrl())) {
					videos.add(video);
				}
			}
			videoCur.close();
			chapter.setVideos(videos);
			// A chapter left with no video holding a URL is omitted, so the result can be shorter
			// than the chapter rows.
			if (!chapter.getVideos().isEmpty()) {
				chapters.add(chapter);
			}
		}
		cur.close();
		return chapters;
	}

	/**
	 * 存储课件视频
	 * 
	 * @param context
	 * 
	 * @param video
	 *            课程视频
	 */
	public static void saveVideo(Context context, VideoItem video) {
		// Keyed by courseware, chapter and video ID, so the same vid under two chapters is stored
		// as two rows.
		String whereClause = "cwId= ? and chapterid = ? and vid = ?";
		String[] whereArgs = new String[] { video.getCwId(), video.getChapterID(), video.getVideoID() };
		ContentValues values = new ContentValues();
		values.put("cwareid", video.getCwareID());
		values.put("chapterid", video.getChapterID());
		values.put("vid", video.getVideoID());
		values.put("cwId", video.getCwId());
		values.put("name", video.getName());
		values.put("length", video.getLength());
		values.put("sequence", video.getSequence());
		values.put("demotype", video.getDemoType());
		// Both URLs are encrypted before storing, and an empty URL or an encryption failure stores
		// an empty string, which later makes both chapter loaders drop the video.
		if (HttpUtils.isNotEmpty(video.getVideoUrl())) {
			try {
				String vc = CryptoUtil.encrypt(KeyUtil.getKey(context), video.getVideoUrl());
				values.put("videourl", vc);
			} catch (Exception e) {
				values.put("videourl", "");
				e.printStackTrace();
			}
		} else {
			values.put("videourl", "");
		}
		if (HttpUtils.isNotEmpty(video.getAudioUrl())) {
			try {
				String vc = CryptoUtil.encrypt(KeyUtil.getKey(context), video.getAudioUrl());
				values.put("audiourl", vc);
			} catch (Exception e) {
				values.put("audiourl", "");
				e.printStackTrace();
			}
		} else {
			values.put("audiourl", "");
		}
		// studylength is not among the values, so an update keeps the progress already written by
		// updateStudyLength, while a fresh insert leaves it unset.
		int result = DBHelper.getInstance().update("COURSE_VIDEO", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("COURSE_VIDEO", null, values);
		}
	}

	/**
	 * 存储课程章节
	 * 
	 * @param chapter
	 *            课程视频的章节
	 */
	public static void saveChapter(Chapter chapter) {
		// The key is cwid plus chapterid; the sequence saved here orders chapters descending in
		// both chapter loaders.
		String whereClause = "cwid= ? and chapterid = ?";
		String[] whereArgs = new String[] { chapter.getCwId(), chapter.getChapterID() };
		ContentValues values = new ContentValues();
		values.put("cwid", chapter.getCwId());
		values.put("chapterid", chapter.getChapterID());
		values.put("chaptername", chapter.getChapterName());
		values.put("sequence", chapter.getSequence());
		int result = DBHelper.getInstance().update("course_chapter", values, whereClause, whereArgs);
		if (result <= 0) {
			DBHelper.getInstance().insert("course_chapter", null, values);
		}
	}

	/**
	 * 统计课件的视频中可以用来下载的数量
	 * 
	 * @param cwId
	 * @return
	 */
	public static int countVideosWithUrl(String cwId) {
		String[] params = new String[] { cwId };
		StringBuffer videoSQL = new StringBuffer();
		// Counts rows whose stored, still-encrypted video URL is non-empty without decrypting it,
		// across all chapters of the courseware.
		videoSQL.append("select _id,videourl from course_video where cwID = ?");
		Cursor cur = DBHelper.getInstance().rawQuery(videoSQL.toString(), params);
		int i = 0;
		while (cur.moveToNext()) {
			if (HttpUtils.isNotEmpty(cur.getString(1))) {
				i++;
			}
		}
		cur.close();
		return i;
	}

	/**
	 * 保存科目
	 * 
	 * @param userID
	 * @param course
	 */
	public static void saveSubject(String userID, StudyRecord course) {
		// Always inserts; no existing row is matched or updated, so a repeated save adds another
		// row unless deleteSubjects has cleared the uid first.
		ContentValues values = new ContentValues();
		values.put("uid", userID);
		values.put("endDate", course.getEnddate());
		values.put("showOrder", course.getShowOder());
		values.put("studyId", course.getStudyId());
		values.put("studyName", course.getStudyName());
		values.put("studyNeed", course.getStudyNeed());
		values.put("userProgress", course.getUserProgress());
		values.put("userStudy", course.getUserStudy());
		DBHelper.getInstance().insert("SUBJECT", "", values);
	}

	/**
	 * 加载单个学科信息
	 */
	public static StudyRecord loadSubject(String uid, String sId) {
		// Returns a StudyRecord with no fields set when no row matches; with several matches only
		// the first is used, and showOrder is not read back.
		StudyRecord subject = new StudyRecord();
		String sql = "select endDate, studyId, studyName, studyNeed, userProgress,userStudy from SUBJECT where uid = ? and studyId = ?";
		String[] values = { uid, sId };
		Cursor cur = DBHelper.getInstance().rawQuery(sql, values);
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			subject.setEnddate(cur.getString(0));
			subject.setStudyId(cur.getString(1));
			subject.setStudyName(cur.getString(2));
			subject.setStudyNeed(cur.getString(3));
			subject.setUserProgress(cur.getString(4));
			subject.setUserStudy(cur.getString(5));
		}
		cur.close();
		return subject;
	}

	/**
	 * Like saveSubject, this inserts without any key check, and only order, area, study ID, name
	 * and need are stored.
	 */
	public static void saveFreeSubject(StudyRecord course, String areaID) {
		ContentValues values = new ContentValues();
		values.put("showOrder", course.getShowOder());
		values.put("areaId", areaID);
		values.put("studyId", course.getStudyId());
		values.put("studyName", course.getStudyName());
		values.put("studyNeed", course.getStudyNeed());
		DBHelper.getInstance().insert("FREE_SUBJECT", "", values);
	}

	/**
	 * 删除某个uid下的所有科目
	 * 
	 * @param uid
	 */
	public static void deleteSubjects(String uid) {
		// Removes only SUBJECT rows; the courses, wares and history of that uid stay until their
		// own delete methods run.
		String deleteSQL = "delete from SUBJECT where uid = ?";
		String[] conditionArgs = new String[] { uid };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}

	/**
	 * 删除课程 <br>
	 * 删除某个uid下，指定学科的课程
	 */
	public static void deleteCourses(String uid, String sId) {
		// Removes COURSE rows only; the CWARE rows for these classes remain until deleteCwares is
		// called for each class.
		String deleteSQL = "delete from COURSE where uid = ? and studyId = ?";
		String[] conditionArgs = new String[] { uid, sId };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}

	/**
	 * 删除某个班级下的课件
	 */
	public static void deleteCwares(String uid, String sId, String classId) {
		// SQLite column names ignore case, so studyId here matches the studyID column written by
		// saveCware.
		String deleteSQL = "delete from CWARE where uid = ? and studyId = ? and classID = ?";
		String[] conditionArgs = new String[] { uid, sId, classId };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}

	/**
	 * 删除特定id的历史记录
	 */
	public static void deleteHistory(String uid, String sId) {
		// Clears every history row of the study for this user, not a single courseware.
		String deleteSQL = "delete from HISTORY where uid = ? and studyId = ?";
		String[] conditionArgs = new String[] { uid, sId };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}
	
	/**
	 * Removes FREE_SUBJECT rows for every study in the area; the free courses and wares are
	 * untouched.
	 */
	public static void deleteFreeSubjects(String areaID) {
		String deleteSQL = "delete from FREE_SUBJECT where areaId = ?";
		String[] conditionArgs = new String[] { areaID };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}
	
	public static void deleteFreeCourses(String areaID, String sId) {
		String deleteSQL = "delete from FREE_COURSE where areaId = ? and studyId = ?";
		String[] conditionArgs = new String[] { areaID, sId };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}
	
	public static void deleteFreeCwares(String areaID, String sId, String classId) {
		String deleteSQL = "delete from FREE_CWARE where areaId = ? and studyID = ? and classID = ?";
		String[] conditionArgs = new String[] { areaID, sId, classId };
		DBHelper.getInstance().execSQL(deleteSQL, conditionArgs);
	}

	/**
	 * 根据学科id获取学科完成日期
	 * 
	 * @param uid
	 * @param sId
	 * @return
	 */
	public static String loadSubjectEndDate(String uid, String sId) {
		// Returns an empty string when the user has no such subject; with duplicate rows the first
		// one returned is used.
		String endDate = "";
		String sql = "select endDate from SUBJECT where studyId = ? and uid = ?";
		String[] values = { sId, uid };
		Cursor cur = DBHelper.getInstance().rawQuery(sql, values);
		if (cur.moveToNext()) {
			int columnIndex = cur.getColumnIndex("endDate");
			endDate = cur.getString(columnIndex);
		}
		cur.close();
		return endDate;
	}

	/**
	 * 加载所有的科目
	 * 
	 * @param uid
	 * @return
	 */
	public static List<StudyRecord> loadSubjects(String uid) {
		// Sorted by showOrder, then studyId, both descending; every column is read by name, so the
		// select * must keep all seven names.
		String sql = "select * from SUBJECT where uid = ? order by showOrder desc,studyId desc";
		String[] values = { uid };
		Cursor cur = DBHelper.getInstance().rawQuery(sql, values);
		List<StudyRecord> subjectList = new ArrayList<StudyRecord>();
		while (cur.moveToNext()) {
			StudyRecord course = new StudyRecord();
			course.setEnddate(cur.getString(cur.getColumnIndex("endDate")));
			course.setShowOder(cur.getString(cur.getColumnIndex("showOrder")));
			course.setStudyId(cur.getString(cur.getColumnIndex("studyId")));
			course.setStudyName(cur.getString(cur.getColumnIndex("studyName")));
			course.setStudyNeed(cur.getString(cur.getColumnIndex("studyNeed")));
			course.setUserProgress(cur.getString(cur.getColumnIndex("userProgress")));
			course.setUserStudy(cur.getString(cur.getColumnIndex("userStudy")));
			subjectList.add(course);
		}
		cur.close();
		return subjectList;
	}

	public static List<StudyRecord> loadFreeSubjects(String areaID) {
		String sql = "select * from FREE_SUBJECT where areaId = ? order by showOrder desc,studyId desc";
		String[] values = { areaID };
		Cursor cur = DBHelper.getInstance().rawQuery(sql, values);
		List<StudyRecord> subjectList = new ArrayList<StudyRecord>();
		while (cur.moveToNext()) {
			StudyRecord course = new StudyRecord();
			course.setShowOder(cur.getString(cur.getColumnIndex("showOrder")));
			course.setStudyId(cur.getString(cur.getColumnIndex("studyId")));
			course.setStudyName(cur.getString(cur.getColumnIndex("studyName")));
			course.setStudyNeed(cur.getString(cur.getColumnIndex("studyNeed")));
			subjectList.add(course);
		}
		cur.close();
		return subjectList;
	}
	
	/**
	 * Defaults to "0" when no CWARE row has this cwId or the query fails. Otherwise it returns the
	 * first matching row's value, which may belong to any user, since uid is not part of the
	 * match.
	 */
	public static String loadPointOpenMode(String cwid) {
		String pointOpenMode = "0";
		String sql = "select pointOpenMode from CWARE where cwId = ?";
		String[] values = { cwid };
		try {
			Cursor cur = DBHelper.getInstance().rawQuery(sql, values);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				pointOpenMode = cur.getString(cur.getColumnIndex("pointOpenMode"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pointOpenMode;
	}
}
