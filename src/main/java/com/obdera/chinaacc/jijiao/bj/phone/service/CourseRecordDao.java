/*
 * Reads and writes a user's playback data in three tables through static calls on DBHelper's
 * shared instance. COURSE_RESULT_ALL gets a timestamped row per play with a study id, and
 * loadLastStudy reads the newest of these back and joins CWARE and COURSE_VIDEO for display
 * details. COURSE_RESULT_NEW holds per-play durations and start positions that are summed per
 * courseware or course, tested for existence, listed by queryRecords and deleted per user.
 * COURSE_VIDEO_POSITION keeps a resume position per video, courseware and user; callers check
 * hasPosition first, since updatePosition changes no row when none matches and insertPosition does
 * not look for an existing one.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.database.Cursor;

import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.TimeUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 播放记录的数据库操作类
 */
public class CourseRecordDao {


    /**
     * 向COURSE_RESULT_ALL表插入数据
     *
     * @param vid
     * @param cwId
     * @param time
     * @param uid
     * @param studyId
     * @throws Exception
     */
    public static void insertResultAll(String vid, String cwId, int time,
                                       String uid, String studyId) throws Exception {
        // The yyyy-MM-dd HH:mm:ss text is fixed-width and zero-padded, so it sorts in time order
        // as a string, which loadLastStudy relies on when it orders by createTime desc; a new
        // formatter per call means no formatter state is shared between callers.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The array order must match the column list of the insert statement, since values are
        // bound by position.
        Object[] values = new Object[]{vid, cwId, time, uid,
                dateFormat.format(date), studyId};
        DBHelper.getInstance()
                .execSQL("insert into COURSE_RESULT_ALL(vid,cwID,time,uid,createTime,studyID) values(?,?,?,?,?,?)",
                        values);
    }

    /**
     * 查询该课件id的所有播放记录之和
     *
     * @param cwId
     * @param UID
     * @return
     */
    public static int getTotalMinutes(String UID, String cwId) {
        Cursor c = DBHelper
                .getInstance()
                .rawQuery("select sum(time) as time from course_result_new where uid = ? and cwId=?",
                        new String[]{UID, cwId});
        int time = 0;
        // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
        // even when the user has no rows for this courseware.
        if (c.moveToFirst()) {
            time = c.getInt(c.getColumnIndex("time"));
        }
        // The sum is converted after the cursor is closed: dividing by 60 with ROUND_UP at scale 0
        // turns 125 into 3, 120 into 2 and 0 into 0.
        c.close();
        // 转换为分钟，保留整数位，不足一分钟按一分钟计
        return (new BigDecimal(time)).divide(new BigDecimal(60), 0,
                BigDecimal.ROUND_UP).intValue();
    }

    /**
     * 查询该课程id的所有播放记录之和
     *
     * @param courseId
     * @param UID
     * @return
     */
    public static String getFormattedTime(String UID, String courseId) {
        // Same sum as getTotalMinutes but filtered on the cid column, which insertResultNew fills
        // from courseId; the raw sum is passed to TimeUtil.formatTime with no minute rounding.
        Cursor c = DBHelper
                .getInstance()
                .rawQuery("select sum(time) as time from course_result_new where uid = ? and cid=?",
                        new String[]{UID, courseId});
        int time = 0;
        if (c.moveToFirst()) {
            time = c.getInt(c.getColumnIndex("time"));
        }
        c.close();
        return TimeUtil.formatTime(time);
    }

    /**
     * 向COURSE_RESULT_NEW表插入数据
     *
     * @param vid
     * @param cwId
     * @param time
     * @param uid
     * @throws Exception
     */
    public static void insertResultNew(String vid, String cwId, int time,
                                       String uid, String courseId, String startTime) throws Exception {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // startTime is stored in the position column, which queryRecords reads back as
        // LastPlayTime; createTime uses the same sortable format as insertResultAll.
        Object[] values = new Object[]{vid, cwId, time, uid,
                dateFormat.format(date), courseId, startTime};
        DBHelper.getInstance()
                .execSQL("insert into COURSE_RESULT_NEW(vid,cwID,time,uid,createTime,cid,position) values(?,?,?,?,?,?,?)",
                        values);
    }

    /**
     * 删除该用户的播放记录
     *
     * @param UID
     */
    public static void deleteResults(String UID) {
        // Removes every COURSE_RESULT_NEW row of the user, so hasResults reports false for that
        // uid afterwards; rows in COURSE_RESULT_ALL and COURSE_VIDEO_POSITION are not touched.
        DBHelper.getInstance().execSQL("delete from course_result_new where uid = ?",
                new String[]{UID});
    }

    /**
     * 是否有该uid的该cwId的播放记录
     *
     * @param uid
     * @param cwId
     * @return
     */
    public static boolean hasCwareResult(String uid, String cwId) {
        // A null uid gives false without querying, and any exception thrown by the query is
        // swallowed and also reported as false.
        boolean hasResult = false;
        try {
            if (uid != null) {
                Cursor c = DBHelper
                        .getInstance()
                        .rawQuery("select * from course_result_new where uid = ? and cwId=?",
                                new String[]{uid, cwId});
                if (c.getCount() > 0) {
                    hasResult = true;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return hasResult;
    }

    /**
     * 判断是否有数据
     *
     * @param uid
     * @return
     */
    public static boolean hasResults(String uid) {
        // CourseSyncManager checks this before creating its uploaders; a null uid or any query
        // exception yields false.
        boolean hasResults = false;
        try {
            if (uid != null) {
                Cursor c = DBHelper
                        .getInstance()
                        .rawQuery("select * from course_result_new where uid = ?",
                                new String[]{uid});
                if (c.getCount() > 0) {
                    hasResults = true;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return hasResults;
    }

    /**
     * 查询某个视频的观看记录。
     *
     * @param vid
     * @param cwId
     * @param UID
     * @return
     */
    public static int getPosition(String vid, String cwId, String UID) {
        Cursor c = DBHelper
                .getInstance()
                .rawQuery("select position from COURSE_VIDEO_POSITION where vid = ? and cwId = ? and uid = ?",
                        new String[]{vid, cwId, UID});
        // A missing row yields 0, so a saved position of 0 and no saved position look the same
        // here; hasPosition tells them apart.
        int time = 0;
        if (c.moveToFirst()) {
            if (c.getCount() > 0) {
                time = c.getInt(c.getColumnIndex("position"));
            }
        }
        c.close();
        return time;
    }

    /**
     * 更新某视频的观看记录。
     *
     * @param vid
     * @param cwId
     * @param time
     * @param uId
     * @throws Exception
     */
    public static void updatePosition(String vid, String cwId, int time,
                                      String uId) throws Exception {
        // Values follow the placeholder order of the statement: the new position first, then the
        // three where-clause keys.
        Object[] values = new Object[]{time, vid, cwId, uId};
        DBHelper.getInstance()
                .execSQL("update COURSE_VIDEO_POSITION set position = ? where vid = ? and cwId = ? and uid = ? ",
                        values);
    }

    /**
     * 插入播放记录
     *
     * @param vid
     * @param cwId
     * @param time
     * @param uId
     * @throws Exception
     */
    public static void insertPosition(String vid, String cwId, int time,
                                      String uId) throws Exception {
        // Adds a row without looking for an existing one; callers use hasPosition to choose
        // between this and updatePosition.
        Object[] values3 = new Object[]{vid, cwId, time, uId};
        DBHelper.getInstance()
                .execSQL("insert into COURSE_VIDEO_POSITION(vid,cwID,position,uid) values(?,?,?,?)",
                        values3);
    }

    /**
     * 是否有观看记录。
     *
     * @param vid
     * @param cwId
     * @param uId
     * @return
     */
    public static boolean hasPosition(String vid, String cwId, String uId) {
        Cursor c = DBHelper
                .getInstance()
                .rawQuery("select position from COURSE_VIDEO_POSITION  where vid =? and cwId=? and uid=? ",
                        new String[]{vid, cwId, uId});
        boolean isHas = false;
        if (c.moveToFirst()) {
            if (c.getCount() > 0) {
                isHas = true;
            }
        }
        c.close();
        return isHas;
    }



    /**
     * 加载上一次最新观看的课件信息
     *
     * @param studyId
     * @return
     */
    public static CwareInfo loadLastStudy(String uId, String studyId) {
        // Stays null when uId is null, when the user has no COURSE_RESULT_ALL row for this
        // studyId, or when an exception is caught before it is assigned.
        CwareInfo cwareInfo = null;
        if (uId != null) {
            String[] keys = {uId, studyId};
            try {
                // Ordering by the createTime text with limit 1 picks the most recent play, because
                // the stored format sorts chronologically.
                Cursor cursor = DBHelper
                        .getInstance()
                        .rawQuery("select cwId,vid from COURSE_RESULT_ALL where uid = ? and studyID=? order by createTime desc limit 1",
                                keys);
                cursor.moveToFirst();
                int count = cursor.getCount();
                // The result of moveToFirst is ignored; this count check is what keeps the reads
                // below from running on an empty cursor.
                if (count > 0) {
                    cwareInfo = new CwareInfo();
                    String cwId = cursor.getString(0);
                    // vid is read as an integer and turned into text before HttpUtils.normalize. The
                    // formatted value is both stored and used as the join key below.
                    String vid = cursor.getInt(1) + "";
                    String videoId = HttpUtils.normalize(vid);
                    cwareInfo.setCwId(cwId);
                    cwareInfo.setVideoId(videoId);
                    //根据上面的课件id和视频id去查询课件详细信息
                    Cursor cursor2 = DBHelper
                            .getInstance()
                            .rawQuery("select a.cwareName,a.cwareUrl,a.cwareId,b.name,b.chapterid from CWARE as a inner join COURSE_VIDEO as b on a.cwId=b.cwId  where a.cwId= ? and b.vid=?",
                                    new String[]{cwId, videoId});
                    // When the join finds no CWARE and COURSE_VIDEO match, the returned object
                    // carries only cwId and videoId and its other fields stay unset.
                    cursor2.moveToFirst();
                    int count2 = cursor2.getCount();
                    if (count2 > 0) {
                        //-------------------取出课件名字-------课件url ------课件id------视频名字------章节id
                        cwareInfo.setCwareName(cursor2.getString(0));
                        cwareInfo.setCwareUrl(cursor2.getString(1));
                        cwareInfo.setCwareId(cursor2.getString(2));
                        cwareInfo.setVideoName(cursor2.getString(3));
                        cwareInfo.setChapterId(cursor2.getString(4));
                    }
                    cursor2.close();
                }
                cursor.close();
            } catch (Exception e) {
                // The exception is only printed and the method returns whatever cwareInfo holds at
                // that point, which may be partly filled.
                e.printStackTrace();
            }
        }
        return cwareInfo;
    }


    /**
     * 获取课程或者课件的所有播放记录
     *
     * @param uId
     * @return
     */
    public static Cursor queryRecords(String uId) {
        // Becomes true when at least one of the user's COURSE_RESULT_NEW rows has an empty
        // position; the join query is then used for all rows, not only the empty ones.
        boolean needCwid = false;
        Cursor cc = DBHelper
                .getInstance()
                .rawQuery("select _id as _id,cwid as courseid,cid as subjectID,vid as VideoID,createtime as CreateTime,time as Time,uid as UID,position as LastPlayTime from course_result_new where uid = ?",
                        new String[]{uId});
        // 有记录的播放位置为空时，改从COURSE_VIDEO_POSITION联表取播放位置
        while (cc.moveToNext()) {
            // Index 7 is the LastPlayTime alias, i.e. the position column written by
            // insertResultNew.
            String lastPlayTime = cc.getString(7);
            if (!HttpUtils.isNotEmpty(lastPlayTime)) {
                needCwid = true;
                break;
            }
        }
        cc.close();

        // Every row takes its position from course_video_position. Rows without a matching CWARE
        // and position row of the same user are left out of this result.
        String sql_cwid = "select a._id as _id,b.cwId as courseid,a.cid as subjectID,a.vid as VideoID,a.createtime as CreateTime,a.time as Time,a.uid as UID,c.position as LastPlayTime from course_result_new as a, CWARE as b,course_video_position as c where a.cwid = b.cwId and b.cwId=c.cwId and a.vid=c.vid and a.uid=b.uid and a.uid=c.uid and a.uid = ?";
        String sql_cid = "select _id as _id,cwid as courseid,cid as subjectID,vid as VideoID,createtime as CreateTime,time as Time,uid as UID,position as LastPlayTime from course_result_new where uid = ?";

        // Example: positions "30" and "" select sql_cwid, while positions "30" and "45" select
        // sql_cid. The cursor is returned open and the caller must close it.
        Cursor cursor = DBHelper.getInstance().rawQuery(needCwid ? sql_cwid : sql_cid,
                new String[]{uId});
        return cursor;
    }

}
