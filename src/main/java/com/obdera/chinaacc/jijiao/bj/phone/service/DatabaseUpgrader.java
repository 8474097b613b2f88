/*
 * Adds columns that an older install's SQLite tables lack. Each private helper reads its table's
 * CREATE statement from sqlite_master through the shared DBHelper singleton, lowercases it, and
 * runs ALTER TABLE ADD COLUMN for every wanted column name the text does not contain. upgrade,
 * which overrides the base class hook, calls all thirteen helpers one after another. Because a
 * column is only added when its name is absent, repeated runs on an already upgraded database
 * change nothing. The one exception with side effects beyond adding columns is the EXAMUPLOAD
 * helper, which also deletes rows.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.database.BaseDatabaseUpgrader;
import com.obdera.frame.db.DBHelper;

public class DatabaseUpgrader extends BaseDatabaseUpgrader {

	/***
	 * 在这里完成对数据库的升级操作
	 * 通过检查建表语句，为旧表补充缺少的列
	 */
	private void upgradeCourseVideo() {

		// SQLite compares text case-sensitively by default, so both the lowercase and uppercase
		// spellings of the table name are listed; a table stored under mixed case would not be
		// found.
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_video','COURSE_VIDEO')",
						null);
		// No row means there is no sqlite_master entry for this table, so nothing is altered. When
		// there are rows, only the first one is examined.
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			// This is a plain substring test on the lowercased statement, not a match on whole
			// column names. For example, "chapterid" counts as present if it appears anywhere in
			// the CREATE text.
			if (!sql.toLowerCase().contains("chapterid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_video add column chapterid TEXT");
			}
			if (!sql.toLowerCase().contains("cwareid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_video add column cwareid TEXT");
			}
			if (!sql.toLowerCase().contains("sequence")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_video add column sequence NUMERIC");
			}
			if (!sql.toLowerCase().contains("demotype")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_video add column demotype TEXT");
			}
			if (!sql.toLowerCase().contains("studylength")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_video add column studylength NUMERIC");
			}
		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
	}

	/**
	 * Follows the same pattern as upgradeCourseVideo. Each of the three columns is checked on its
	 * own, so a table may gain any subset of them.
	 */
	private void upgradeBaseProvince() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('base_province','BASE_PROVINCE')",
						null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("exam")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_province add column exam TEXT");
			}
			if (!sql.toLowerCase().contains("simulation")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_province add column simulation TEXT");
			}
			if (!sql.toLowerCase().contains("position")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_province add column position TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeBaseRegion() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('base_region','BASE_REGION')",
						null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("exam")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_region add column exam TEXT");
			}
			if (!sql.toLowerCase().contains("simulation")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_region add column simulation TEXT");
			}
			// The search string is lowercase while the added column is written isFree. This works
			// because the statement is lowercased before the test, and SQLite treats column names
			// case-insensitively.
			if (!sql.toLowerCase().contains("isfree")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_region add column isFree TEXT");
			}
			if (!sql.toLowerCase().contains("areaid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE base_region add column areaId TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeKnowledge() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('knowledge','KNOWLEDGE')",
						null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("backtime")) {
				DBHelper.getInstance().execSQL("ALTER TABLE knowledge add column BackTime TEXT");
			}
			if (!sql.toLowerCase().contains("testid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE knowledge add column TestID TEXT");
			}
			if (!sql.toLowerCase().contains("cwid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE knowledge add column cwID TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeCourseCourse() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_course','COURSE_COURSE')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			// The match succeeds if "sid" occurs anywhere in the statement text, not only as a
			// full column name.
			if (!sql.toLowerCase().contains("sid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_course add column sid TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeCourseCware() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_cware','COURSE_CWARE')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("pointopenmode")) {
				DBHelper.getInstance().execSQL("ALTER TABLE course_cware add column pointOpenMode TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeExamUpload() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('examupload','EXAMUPLOAD')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("scid")) {
				// The ALTER uses the uppercase table name even though the query accepts either
				// spelling. SQLite resolves table names case-insensitively, so this works for
				// both.
				DBHelper.getInstance().execSQL("ALTER TABLE EXAMUPLOAD add column SCID TEXT");
			}
			if (!sql.toLowerCase().contains("testid")) {
				// Adding TestID also empties EXAMUPLOAD, discarding rows stored before the column
				// existed. This happens only on the run that adds the column, because later runs
				// find "testid" in the statement.
				DBHelper.getInstance().execSQL("ALTER TABLE EXAMUPLOAD add column TestID TEXT");
				DBHelper.getInstance().execSQL("delete from EXAMUPLOAD");
			}
		}
		cursor.close();
	}

	private void upgradeBaseUserLogin() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('base_user_login','BASE_USER_LOGIN')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("lockscreensecond")) {
				DBHelper.getInstance().execSQL("ALTER TABLE BASE_USER_LOGIN add column LockScreenSecond TEXT");
			}
			if (!sql.toLowerCase().contains("studymemo")) {
				DBHelper.getInstance().execSQL("ALTER TABLE BASE_USER_LOGIN add column StudyMemo TEXT");
			}
			if (!sql.toLowerCase().contains("loginurl")) {
				DBHelper.getInstance().execSQL("ALTER TABLE BASE_USER_LOGIN add column loginUrl TEXT");
			}
			if (!sql.toLowerCase().contains("pointopenmode")) {
				// This column is declared NUMERIC here, whereas the pointOpenMode column in
				// course_cware is declared TEXT.
				DBHelper.getInstance().execSQL("ALTER TABLE BASE_USER_LOGIN add column pointOpenMode NUMERIC");
			}
			if (!sql.toLowerCase().contains("shortname")) {
				DBHelper.getInstance().execSQL("ALTER TABLE BASE_USER_LOGIN add column shortname TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeCourseUserCourse() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_user_course','COURSE_USER_COURSE')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("enddate")) {
				DBHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_COURSE add column enddate TEXT");
			}
			if (!sql.toLowerCase().contains("studymemo")) {
				DBHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_COURSE add column studyMemo TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeCourseDownload() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_download','COURSE_DOWNLOAD')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("cwareid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE COURSE_DOWNLOAD add column cwareID TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeCourseResultNew() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_result_new','COURSE_RESULT_NEW')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("cid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE COURSE_RESULT_NEW add column cid TEXT");
			}
			if (!sql.toLowerCase().contains("position")) {
				DBHelper.getInstance().execSQL("ALTER TABLE COURSE_RESULT_NEW add column position TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeCourseResultAll() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('course_result_all','COURSE_RESULT_ALL')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("studyid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE COURSE_RESULT_ALL add column studyID TEXT");
			}
		}
		cursor.close();
	}

	private void upgradeBaseUserField() {
		Cursor cursor = DBHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name in ('base_user_field','BASE_USER_FIELD')", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("agentid")) {
				DBHelper.getInstance().execSQL("ALTER TABLE BASE_USER_FIELD add column agentID TEXT");
			}
		}
		cursor.close();
	}


	/**
	 * The context is handed straight to the base upgrader.
	 */
	public DatabaseUpgrader(Context context) {
		super(context);
	}

	@Override
	protected void upgrade() throws Exception {
		upgradeBaseProvince();
		upgradeBaseRegion();
		upgradeCourseVideo();
		upgradeKnowledge();
		upgradeCourseCourse();
		upgradeCourseCware();
		upgradeExamUpload();
		upgradeBaseUserLogin();
		upgradeCourseUserCourse();
		upgradeCourseDownload();
		upgradeCourseResultNew();
		upgradeCourseResultAll();
		upgradeBaseUserField();
	}

}
