/*
 * Runs CourseSyncManager against TestServer and checks what StubServer received and what is left
 * in the local tables. sync starts the manager, then registers an Answer as its callback and waits
 * for the reply; uploaded searches StubServer's records for one endpoint. A successful sync
 * empties the study records and, asynchronously, the exam uploads; a refused one leaves the
 * records.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ScheduleInfo;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Queued study time and exam points are uploaded (SetHistory, SetPointLogin) and removed locally. */
@RunWith(RobolectricTestRunner.class)
public class CourseSyncManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
	}

	/**
	 * The callback is set after start(); the first value is "failure" on a refused sync, which
	 * becomes null, otherwise the reply is returned as a map.
	 */
	private Map<String, String> sync() {
		CourseSyncManager manager = new CourseSyncManager(context);
		manager.start();
		TestServer.Answer<Map<String, String>> answer = new TestServer.Answer<Map<String, String>>();
		manager.setCallback(answer);
		Object value = answer.await();
		return "failure".equals(value) ? null : answer.<Map<String, String>>await();
	}

	/**
	 * True when any record uploaded to endpoint has value under key.
	 */
	private boolean uploaded(String endpoint, String key, String value) {
		for (Map<String, String> node : StubServer.uploaded(endpoint)) {
			if (value.equals(node.get(key))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void studyTimeAndExamPointsAreUploadedAndRemovedLocally() throws Exception {
		// The last argument is the play position in milliseconds: 45000 is sent as LastPlayTime
		// 45, while the 300 is sent unchanged as Time.
		CourseRecordDao.insertResultNew("310101", "jx-3101", 600, "100001", "2001", "90000");
		CourseRecordDao.insertResultNew("310201", "jx-3102", 300, "100001", "2001", "45000");
		ScheduleInfo question = new ScheduleInfo();
		question.setStatus("9001");
		ExerciseDao.insertExamUpload(question, "M100001", "100001", "1", "2026-12-01 10:00:00", "jx-3101", "8001");

		assertEquals("1", sync().get("code"));
		assertFalse(CourseRecordDao.hasResults("100001"));
		assertTrue(uploaded("SetHistory", "VideoID", "310201"));
		List<Map<String, String>> history = StubServer.uploaded("SetHistory");
		Map<String, String> last = history.get(history.size() - 1);
		assertEquals("300", last.get("Time"));
		assertEquals("45", last.get("LastPlayTime"));
		// Exam points go out after the reply, so the test waits until none are left for user
		// 100001.
		TestServer.idleUntil(() -> !ExerciseDao.hasUploads("100001"));
		assertTrue(uploaded("SetPointLogin", "TID", "9001"));
	}

	@Test
	public void aRejectedUploadKeepsTheRecords() throws Exception {
		// User 999999 is refused by the server, so sync returns null and the study record stays.
		AppPrefs.setUid("999999");
		CourseRecordDao.insertResultNew("310101", "jx-3101", 600, "999999", "2001", "90000");
		assertEquals(null, sync());
		assertTrue(CourseRecordDao.hasResults("999999"));
	}
}
