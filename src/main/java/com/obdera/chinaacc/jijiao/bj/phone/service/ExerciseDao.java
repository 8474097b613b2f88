/*
 * Stores exercise data locally in three tables, all reached through DBHelper's shared instance.
 * Answer records are queued per user in EXAMUPLOAD by insertExamUpload, read back by queryUploads
 * and cleared by deleteUploads, while hasUploads tells whether any are waiting. Knowledge points
 * live in KNOWLEDGE keyed by PointID and cwID, and questions in QUESTIONS keyed by TID; for both,
 * a has-check decides between insert and update. During playback the lookups chain: pop-up times
 * of a video, the point at a time, then its test id, back time and question TIDs, which
 * loadQuestion turns into question objects.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.bj.phone.model.BookInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.ScheduleInfo;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;

/**
 * 练习 记验证 做记录时的数据库操作类
 *
 */
public class ExerciseDao {

	/**
	 * 查询 未上传的做题记录
	 *
	 * @param uid
	 *            用户id
	 * @return
	 */
	public static Cursor queryUploads(String uid) {
		// Returns every queued row for the uid; the cursor is left open and the caller must close
		// it.
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("select PointTitle,ForumID,SCID,TestID,PointNum,TID,TAnswer,IsTrue,LastTime from EXAMUPLOAD  where uid = ?",
						new String[] { uid });
		return cursor;
	}

	/**
	 * 插入做题记录
	 *
	 * @param scheduleInfo
	 *            题目实体
	 * @param memberId
	 * @param uid
	 *            用户id
	 * @param isTrue
	 *            是否正确
	 * @param lastTime
	 * @param sCId
	 * @param testId
	 *            试题id
	 */
	public static void insertExamUpload(ScheduleInfo scheduleInfo,
			String memberId, String uid, String isTrue, String lastTime,
			String sCId, String testId) {
		// ScheduleInfo fields carry question data here: code, title and type hold PointTitle,
		// ForumID and PointNum, status holds TID and teacher holds the answer; insertQuestion,
		// updateQuestion and loadQuestion use the same mapping, so all of them must change
		// together.
		ContentValues values = new ContentValues();
		values.put("PointTitle", scheduleInfo.getCode());
		values.put("ForumID", scheduleInfo.getTitle());
		values.put("PointNum", scheduleInfo.getType());
		values.put("MemberID", memberId);
		values.put("TID", scheduleInfo.getStatus());
		values.put("UID", uid);
		values.put("IsTrue", isTrue);
		values.put("TAnswer", scheduleInfo.getTeacher()); // 答案
		values.put("LastTime", lastTime);
		values.put("SCID", sCId);
		values.put("TestID", testId);

		DBHelper.getInstance().insert("EXAMUPLOAD", null, values);
	}

	/**
	 * 删除已上传的记录
	 *
	 * @param uid
	 *            用户id
	 */
	public static void deleteUploads(String uid) {
		// Removes every EXAMUPLOAD row of the uid in one statement rather than particular records.
		DBHelper.getInstance().execSQL("delete from EXAMUPLOAD where uid = ?",
				new String[] { uid });
	}

	/**
	 * 是否有未上传的记录
	 *
	 * @param uid
	 *            用户id
	 * @return boolean
	 */
	public static boolean hasUploads(String uid) {
		// A null uid gives false without querying.
		boolean hasUploads = false;
		if (uid != null) {
			Cursor c = DBHelper.getInstance()
					.rawQuery("select * from EXAMUPLOAD where uid = ?",
							new String[] { uid });
			if (c.getCount() > 0) {
				hasUploads = true;
			}
			c.close();
		}
		return hasUploads;
	}

	/**
	 * 插入知识点记录
	 *
	 * @param cwId
	 *            课件id
	 * @param bookInfo
	 *            知识点实体
	 */
	public static void insertKnowledge(String cwId, BookInfo bookInfo) {
		// BookInfo fields carry point data: bookId is PointID, courseId is VideoID, typeId is
		// PointName, title is PointTime, content is BackTime and status is TestID; updateKnowledge
		// relies on the same mapping.
		ContentValues values = new ContentValues();
		values.put("cwID", cwId);
		values.put("PointID", bookInfo.getBookId());
		values.put("VideoID", bookInfo.getCourseId());
		values.put("PointName", bookInfo.getTypeId());
		values.put("PointTime", bookInfo.getTitle());
		values.put("BackTime", bookInfo.getContent());
		values.put("TestID", bookInfo.getStatus());
		DBHelper.getInstance().insert("KNOWLEDGE", null, values);
	}

	/**
	 * 更新知识点
	 *
	 * @param cwId
	 *            课件id
	 * @param bookInfo
	 *            知识点实体
	 */
	public static void updateKnowledge(String cwId, BookInfo bookInfo) {
		// The array follows the SET list, then PointID and cwID for the where clause; an update
		// with no matching row changes nothing, so hasKnowledge decides between this and
		// insertKnowledge.
		Object[] values = new Object[] { bookInfo.getCourseId(),
				bookInfo.getTypeId(), bookInfo.getTitle(),
				bookInfo.getContent(), bookInfo.getStatus(),
				bookInfo.getBookId(), cwId };
		DBHelper.getInstance()
				.execSQL("update KNOWLEDGE set VideoID = ?,PointName = ?,PointTime = ?,BackTime = ?,TestID = ? where PointID = ? and cwID = ?",
						values);
	}

	/**
	 * 是否有知识点
	 *
	 * @param cwId
	 *            课件id
	 * @param pointId
	 *            知识点id
	 * @return boolean
	 */
	public static boolean hasKnowledge(String cwId, String pointId) {
		Cursor c = DBHelper.getInstance()
				.rawQuery("select _id from KNOWLEDGE where PointID = ? and cwID = ?",
						new String[] { pointId, cwId });
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	/**
	 * 按照视频id取得所有知识点的弹出时间
	 *
	 * @param cwId
	 *            课件id
	 * @param videoId
	 *            视频id
	 * @return ArrayList<Integer> 弹出时间的集合
	 */
	public static ArrayList<Integer> getPointTimes(String cwId, String videoId) {
		// Each PointTime is read as an integer; getPointId later takes the same time back as a
		// string to find its point.
		ArrayList<Integer> times = new ArrayList<Integer>();
		Cursor c = DBHelper
				.getInstance()
				.rawQuery("select PointTime from KNOWLEDGE where VideoID = ? and cwID = ?",
						new String[] { videoId, cwId });
		while (c.moveToNext()) {
			times.add(c.getInt(0));
		}
		c.close();
		return times;
	}

	/**
	 * 通过时间取得pointId
	 *
	 * @param cwId
	 *            课件id
	 * @param videoId
	 *            视频id
	 * @param curTime
	 *            弹出时间
	 * @return String pointId
	 */
	public static String getPointId(String cwId, String videoId, String curTime) {
		Cursor c = DBHelper
				.getInstance()
				.rawQuery("select PointID from KNOWLEDGE where VideoID =? and PointTime = ? and cwID = ?",
						new String[] { videoId, curTime, cwId });
		// An empty string comes back when no point matches; when several share the time, the first
		// row the cursor returns is used.
		String pointId = "";
		if (c.moveToNext()) {
			pointId = c.getString(c.getColumnIndex("PointID"));
		}
		c.close();
		return pointId;
	}

	/**
	 * 通过pointId取得testId
	 *
	 * @param cwId
	 *            课件id
	 * @param videoId
	 *            视频id
	 * @param pointId
	 *            知识点id
	 * @return String 試題id
	 */
	public static String getTestId(String cwId, String videoId, String pointId) {
		Cursor c = DBHelper
				.getInstance()
				.rawQuery("select TestID from KNOWLEDGE where VideoID = ? and PointID = ? and cwID = ?",
						new String[] { videoId, pointId, cwId });
		// "0" is returned when no row matches; otherwise the stored TestID text is returned
		// unchanged.
		String testId = "0";
		if (c.moveToNext()) {
			testId = c.getString(c.getColumnIndex("TestID"));
		}
		c.close();
		return testId;
	}

	/**
	 * 按照视频id取得所有知识点的id
	 *
	 * @param cwId
	 *            课件id
	 * @param videoId
	 *            视频id
	 * @return ArrayList<Integer>
	 */
	public static ArrayList<Integer> getPointIds(String cwId, String videoId) {
		// Point ids are read as integers, unlike getPointId, which returns the id as text.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = DBHelper
				.getInstance()
				.rawQuery("select PointID from KNOWLEDGE where VideoID =? and cwID = ?",
						new String[] { videoId, cwId });
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	/**
	 * 按照知识点id取得所有题目的tid
	 *
	 * @param pointId
	 *            知识点id
	 * @return ArrayList<Integer> 題目id集合
	 */
	public static ArrayList<Integer> getQuestionTids(String pointId) {
		// TIDs come back as integers so they can be passed straight to loadQuestion(int).
		ArrayList<Integer> tids = new ArrayList<Integer>();
		Cursor c = DBHelper.getInstance()
				.rawQuery("select TID from QUESTIONS where pointID = ?",
						new String[] { pointId });
		while (c.moveToNext()) {
			tids.add(c.getInt(0));
		}
		c.close();
		return tids;
	}

	/**
	 * 取得知识点的返回时间
	 *
	 * @param cwId
	 *            课件id
	 * @param videoId
	 *            视频id
	 * @param pointId
	 *            知识点id
	 * @return int 返回时间
	 */
	public static int getBackTime(String cwId, String videoId, String pointId) {
		Cursor c = DBHelper
				.getInstance()
				.rawQuery("select BackTime from KNOWLEDGE where VideoID = ? and PointID = ? and cwID = ?",
						new String[] { videoId, pointId, cwId });
		// The default "0" gives 0 when no row matches; a stored BackTime that is null or not a
		// decimal integer makes Integer.valueOf throw NumberFormatException.
		String time = "0";
		if (c.moveToNext()) {
			time = c.getString(c.getColumnIndex("BackTime"));
		}
		c.close();
		return Integer.valueOf(time);
	}

	/**
	 * 通过id加载题目
	 *
	 * @param id
	 * @return ScheduleInfo 题目实体
	 */
	public static ScheduleInfo loadQuestion(int id) {
		// id is an int, so concatenating it puts only an integer literal into the SQL text.
		String sql = "select TID,TClass,TContent,TAnswer,TAnaly,TSelNum,PointTitle,ForumID,PointNum from QUESTIONS where TID ="
				+ id;
		Cursor cursor = DBHelper.getInstance().rawQuery(sql, null);
		// An empty ScheduleInfo, not null, is returned when no question has this TID; its fields
		// are filled in the same mapping insertQuestion writes.
		ScheduleInfo question = new ScheduleInfo();
		if (cursor.moveToNext()) {
			question.setStatus(cursor.getString(0));
			question.setStartTime(cursor.getString(1));
			question.setEndTime(cursor.getString(2));
			question.setTeacher(cursor.getString(3));
			question.setAddress(cursor.getString(4));
			question.setRemark(cursor.getString(5));
			question.setCode(cursor.getString(6));
			question.setTitle(cursor.getString(7));
			question.setType(cursor.getString(8));
		}
		cursor.close();
		return question;
	}

	/**
	 * 插入題目
	 *
	 * @param question
	 *            題目实体
	 * @param pointId
	 *            知识点id
	 */
	public static void insertQuestion(ScheduleInfo question, String pointId) {
		ContentValues values = new ContentValues();
		values.put("PointTitle", question.getCode());
		values.put("ForumID", question.getTitle());
		values.put("PointNum", question.getType());
		// PointID ties the question to a knowledge point, and getQuestionTids filters on it.
		values.put("PointID", pointId);
		values.put("TID", question.getStatus());
		values.put("TClass", question.getStartTime());
		values.put("TContent", question.getEndTime());
		values.put("TAnswer", question.getTeacher());
		values.put("TAnaly", question.getAddress());
		values.put("TSelNum", question.getRemark());

		DBHelper.getInstance().insert("QUESTIONS", null, values);
	}

	/**
	 * 更新題目
	 *
	 * @param question
	 *            題目实体
	 * @param pointId
	 *            知识点id
	 */
	public static void updateQuestion(ScheduleInfo question, String pointId) {
		// The last element binds TID in the where clause and the others follow the SET order, so
		// reordering one side requires reordering the other.
		Object[] values = new Object[] { question.getCode(),
				question.getTitle(), question.getType(), pointId,
				question.getStartTime(), question.getEndTime(),
				question.getTeacher(), question.getAddress(),
				question.getRemark(), question.getStatus() };
		DBHelper.getInstance()
				.execSQL("update QUESTIONS set PointTitle = ?,ForumID = ?,PointNum = ?,PointID = ?,TClass = ?,TContent = ?,TAnswer = ?,TAnaly = ?,TSelNum = ? where TID = ?",
						values);
	}

	/**
	 * 是否有当前id的題目
	 *
	 * @param tid
	 *            tid
	 * @return boolean
	 */
	public static boolean hasQuestion(String tid) {
		// A null tid gives false before any query runs.
		if (tid == null) {
			return false;
		}
		String sql = "select _id from QUESTIONS where TID = ?";
		Cursor cursor = DBHelper.getInstance().rawQuery(sql, new String[] { tid });
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

}
