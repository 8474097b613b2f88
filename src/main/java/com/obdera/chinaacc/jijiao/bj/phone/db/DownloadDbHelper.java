package com.obdera.chinaacc.jijiao.bj.phone.db;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.frame.db.DBHelper;

/** The app's own DownloadService's view of the download records (table COURSE_DOWNLOAD, see CourseStatusUtil). */
public class DownloadDbHelper {

	public DownloadDbHelper(Context context) {
	}

	/** The video's save folder, or null when it has no download record. */
	public String getVideoPath(String cwId, String videoId) {
		String path = CourseStatusUtil.getLocalPath(cwId, videoId);
		return path.length() == 0 ? null : path;
	}

	public void markDownloadFinished(String cwId, String videoId) {
		DBHelper.getInstance().execSQL("update COURSE_DOWNLOAD set isdownload = 1 where cwId = ? and videoid = ?",
				new Object[] { cwId, videoId });
	}

	public void updateDownloadSize(String cwId, String videoId, int downloadSize) {
		DBHelper.getInstance().execSQL("update COURSE_DOWNLOAD set downloadsize = ? where cwId = ? and videoid = ?",
				new Object[] { downloadSize, cwId, videoId });
	}
}
