package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.database.Cursor;

import com.obdera.frame.db.DBHelper;

/**
 * 课件下载状态（COURSE_DOWNLOAD表）
 */
public class CourseStatusUtil {

	/**
	 * 视频的下载状态：isdownload的值，没有本地记录时为-1
	 */
	public static int getStatus(String cwId, String videoId) {
		Cursor c = DBHelper.getInstance().rawQuery(
				"select isdownload from COURSE_DOWNLOAD where cwId = ? and videoid = ?",
				new String[] { cwId, videoId });
		int status = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	/**
	 * 课件已下载完成的视频数
	 */
	public static String getCwareStatus(String cwId) {
		Cursor c = DBHelper.getInstance().rawQuery(
				"select count(*) from COURSE_DOWNLOAD where cwId = ? and isdownload = 1",
				new String[] { cwId });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return String.valueOf(count);
	}

	/**
	 * 课件至少有一个下载完成的视频
	 */
	public static boolean isCwareUsable(String cwId) {
		return Integer.parseInt(getCwareStatus(cwId)) > 0;
	}

	/**
	 * 下载内容删除后清空所有下载记录
	 */
	public static void clearDownloadStatus() {
		DBHelper.getInstance().execSQL("delete from COURSE_DOWNLOAD");
	}
}
