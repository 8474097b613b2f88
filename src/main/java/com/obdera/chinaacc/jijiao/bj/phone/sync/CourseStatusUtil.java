/*
 * Static helpers over the COURSE_DOWNLOAD table through the shared DBHelper, keyed by a cwId and
 * videoid pair. Readers query by that pair, close their cursor before returning and fall back to a
 * default when no row matches. Writers run plain SQL with bound arguments. A download starts with
 * insertDownloadRecord, which writes an unfinished row; later calls can move its folder, or
 * replace the row with sizes and a status through saveDownload.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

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
        // -1 marks that no row exists; otherwise the stored value comes back unchanged, and
        // getCwareStatus treats 1 as finished.
        int status = c.moveToFirst() ? c.getInt(0) : -1;
        // Closed right after reading so no cursor stays open.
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
        // count(*) always yields one row, so the 0 default covers only an empty cursor.
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        // Returned as text; isCwareUsable parses it back into a number.
        return String.valueOf(count);
    }

    /**
     * 课件至少有一个下载完成的视频
     */
    public static boolean isCwareUsable(String cwId) {
        // True when at least one video of cwId has isdownload = 1: a count of "2" gives true and
        // "0" gives false.
        return Integer.parseInt(getCwareStatus(cwId)) > 0;
    }

    /**
     * 视频的下载记录：mediatype、isDownload、downloadsize、size（Integer），没有记录时为null
     */
    public static Map<String, Object> getDownloadRecord(String cwId, String videoId) {
        Cursor c = DBHelper.getInstance().rawQuery(
                "select mediatype, isdownload, downloadsize, size from COURSE_DOWNLOAD where cwId = ? and videoid = ?",
                new String[] { cwId, videoId });
        // Stays null when no row matches, so callers must check it before reading any key.
        Map<String, Object> record = null;
        if (c.moveToFirst()) {
            record = new HashMap<String, Object>();
            record.put("mediatype", c.getInt(0));
            // The key is spelled "isDownload" while the column is isdownload; callers must use the
            // key's spelling.
            record.put("isDownload", c.getInt(1));
            record.put("downloadsize", c.getInt(2));
            record.put("size", c.getInt(3));
        }
        c.close();
        return record;
    }

    /**
     * 视频的本地保存目录，没有记录时为""
     */
    public static String getLocalPath(String cwId, String videoId) {
        Cursor c = DBHelper.getInstance().rawQuery(
                "select savedir from COURSE_DOWNLOAD where cwId = ? and videoid = ?",
                new String[] { cwId, videoId });
        // A missing row and a null savedir both give "", so callers can't tell the two apart.
        String path = c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        c.close();
        return path;
    }

    /**
     * 开始下载时记录视频（未完成）
     */
    public static void insertDownloadRecord(String cwId, String cwareId, String videoId, int mediaType,
            String uid, String savePath) {
        // Writes a fresh unfinished row (status 0, sizes 0) and drops any earlier row for the
        // pair.
        saveDownload(cwId, videoId, mediaType, uid, 0, savePath, 0, 0);
        // cwareID is not part of saveDownload's insert, so it is set here. This must come after
        // the insert, or no row matches.
        DBHelper.getInstance().execSQL("update COURSE_DOWNLOAD set cwareID = ? where cwId = ? and videoid = ?",
                new Object[] { cwareId, cwId, videoId });
    }

    /**
     * Changes only the folder and the uid; if the pair has no row, nothing changes.
     */
    public static void updateDownloadRecord(String cwId, String videoId, String uid, String savePath) {
        DBHelper.getInstance().execSQL(
                "update COURSE_DOWNLOAD set savedir = ?, uid = ? where cwId = ? and videoid = ?",
                new Object[] { savePath, uid, cwId, videoId });
    }

    /**
     * 视频有下载记录（已完成或未完成）
     */
    public static boolean isDownloaded(String cwId, String videoId) {
        // Any row counts, so a download still in progress (status 0) also gives true.
        return getStatus(cwId, videoId) != -1;
    }

    /**
     * Removes this pair's row only; other videos of the same cwId keep theirs.
     */
    public static void deleteDownloadRecord(String cwId, String videoId) {
        DBHelper.getInstance().execSQL("delete from COURSE_DOWNLOAD where cwId = ? and videoid = ?",
                new Object[] { cwId, videoId });
    }

    /**
     * 记录视频的下载（替换已有的记录）
     */
    public static void saveDownload(String cwId, String videoId, int mediaType, String uid, int isDownload,
            String savePath, long downloadSize, long size) {
        // Deleting first keeps at most one row per pair, because the insert by itself does not
        // replace.
        deleteDownloadRecord(cwId, videoId);
        DBHelper.getInstance().execSQL(
                "insert into COURSE_DOWNLOAD (cwId, videoid, mediatype, uid, savedir, isdownload, downloadsize, size)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { cwId, videoId, mediaType, uid, savePath, isDownload, downloadSize, size });
    }

    /**
     * 下载内容删除后清空所有下载记录
     */
    public static void clearDownloadStatus() {
        // Drops every row for every cwId, so afterwards getStatus gives -1 and the counts give 0
        // everywhere.
        DBHelper.getInstance().execSQL("delete from COURSE_DOWNLOAD");
    }
}
