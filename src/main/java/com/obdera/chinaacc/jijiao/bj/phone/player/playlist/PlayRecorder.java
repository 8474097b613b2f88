/*
 * Saves per-video play positions and study results through static CourseRecordDao calls, scoped by
 * the userId, courseId and planId given at construction. savePosition and initRecord both call
 * hasRecord first: savePosition updates or inserts, while initRecord only inserts when nothing
 * exists yet. Write and read failures are caught and printed, so callers never see them; hasRecord
 * does not catch.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player.playlist;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;

/**
 * 
 * 播放器播放状态记录
 * 
 */
public class PlayRecorder {
	private String userId;
	private String courseId;
	private String planId;

	public PlayRecorder(Context context, String userId,
			String courseId, String planId) {
		this.userId = userId;
		this.courseId = courseId;
		this.planId = planId;
	}

	/**
	 * save the current play position
	 */
	public void savePosition(String vId, int position) {
		// The check and the write are separate calls, so the choice between insert and update
		// depends on the state seen at the check.
		boolean has = this.hasRecord(vId);
		if (!has) {
			try {
				CourseRecordDao.insertPosition(vId, courseId, position, userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				CourseRecordDao.updatePosition(vId, courseId, position, userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//无任何记录时，再保存
	public void initRecord(String vId, int position) {
		boolean has = this.hasRecord(vId);
		if (!has) {
			try {
				CourseRecordDao.insertPosition(vId, courseId, position, userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If the lookup throws, the result is 0.
	 */
	public int getPosition(String vId) {
		try {
			return CourseRecordDao.getPosition(vId, courseId, userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * query whether exists the record in db
	 */
	public boolean hasRecord(String vId) {
		boolean has = CourseRecordDao.hasPosition(vId, courseId, userId);
		return has;
	}
	

	/**
	 * save play result records
	 */
	public void saveStudyTime(String vId, String cwId,
			int duration, String uid, String sessionID) {
		// Both inserts share one try, so if the first throws the second is skipped.
		try {
			CourseRecordDao.insertResultNew(vId, courseId, duration, userId,
					planId, sessionID);
			CourseRecordDao.insertResultAll(vId, courseId, duration, userId,
					planId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
