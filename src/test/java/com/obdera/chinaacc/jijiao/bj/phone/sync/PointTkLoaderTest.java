/*
 * Stores two knowledge points of lesson 310101 and lets PointTkLoader fetch their checkpoint
 * questions from GetCoursePointTK. The loader starts working when constructed; the test waits for
 * the stored questions, then checks their content and count and that nothing is stored under 9003.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.BookInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.ScheduleInfo;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checkpoint questions of a lesson's points are fetched (GetCoursePointTK) and stored. */
@RunWith(RobolectricTestRunner.class)
public class PointTkLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Title "120" and content "60" are the open and back times in seconds; status is the test id
	 * the questions are fetched for.
	 */
	private void point(String pointId, String testId) {
		BookInfo point = new BookInfo();
		point.setBookId(pointId);
		point.setCourseId("310101");
		point.setTypeId("point " + pointId);
		point.setTitle("120");
		point.setContent("60");
		point.setStatus(testId);
		ExerciseDao.insertKnowledge("jx-3101", point);
	}

	@Test
	public void questionsOfEachPointAreStoredAndAWrongTestIsRefused() {
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		point("7001", "8001");
		// Test 8999 is the one the server refuses.
		point("7002", "8999");
		// Construction alone starts the fetch; no further call is made.
		new PointTkLoader(context, "310101", "jx-3101");
		TestServer.idleUntil(() -> ExerciseDao.hasQuestion("9002"));
		ScheduleInfo question = ExerciseDao.loadQuestion(9001);
		assertEquals("A", question.getTeacher());
		// Point 7001 ends up with two stored questions, 9001 among them.
		assertEquals(2, ExerciseDao.getQuestionTids("7001").size());
		assertFalse(ExerciseDao.hasQuestion("9003"));
	}
}
