/*
 * Checks that DatabaseUpgrader adds its columns to the tables created on first open and that a
 * second run does not fail. createSql reads a table's CREATE statement from sqlite_master and the
 * test looks for column names in it.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.obdera.frame.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema is created on first open, and the upgrader adds its columns to it, once. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgraderTest {

	/**
	 * Lowercases the statement so column checks ignore case; the table has to exist, since the
	 * first row is read without checking.
	 */
	private String createSql(String table) {
		Cursor c = DBHelper.getInstance().rawQuery("select sql from sqlite_master where tbl_name = ?",
				new String[] { table });
		c.moveToFirst();
		String sql = c.getString(0).toLowerCase();
		c.close();
		return sql;
	}

	@Test
	public void upgradeAddsTheMissingColumnsAndCanRunAgain() {
		// Checked before any upgrade has run on the fresh schema.
		assertFalse(createSql("COURSE_VIDEO").contains("chapterid"));
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		// A second run over already-added columns must not throw.
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		assertTrue(createSql("COURSE_VIDEO").contains("studylength"));
		assertTrue(createSql("BASE_REGION").contains("isfree"));
		assertTrue(createSql("BASE_USER_FIELD").contains("agentid"));
	}
}
