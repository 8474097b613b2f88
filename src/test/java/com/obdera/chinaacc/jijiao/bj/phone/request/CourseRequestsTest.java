package com.obdera.chinaacc.jijiao.bj.phone.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.ExamStatus;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subject's classes and coursewares, the region's free ones, the study records and the prompt. */
@RunWith(RobolectricTestRunner.class)
public class CourseRequestsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final StudyRecord subject = new StudyRecord();

	@Before
	public void logIn() {
		TestServer.logIn();
		subject.setStudyId("2001");
	}

	private int cwareCount(ArrayList<ClassInfo> classes) {
		int n = 0;
		for (ClassInfo c : classes) {
			n += c.getCwares().size();
		}
		return n;
	}

	@Test
	public void userCoursesAreFetchedAndStoredWithTheirCoursewares() {
		TestServer.Answer<ArrayList<ClassInfo>> answer = new TestServer.Answer<ArrayList<ClassInfo>>();
		BaseApplication.getInstance().addToRequestQueue(
				new StudyCourseRequest(context, subject, answer, answer), "test");
		ArrayList<ClassInfo> classes = answer.await();
		assertTrue(classes.size() > 1);
		ArrayList<ClassInfo> stored = CourseDao.loadCourses("100001", "2001");
		assertEquals(classes.size(), stored.size());
		assertEquals(cwareCount(classes), cwareCount(stored));
	}

	@Test
	public void freeCoursesOfTheRegionAreStored() {
		Region region = new Region();
		region.setId("1101");
		region.setAreaId("11");
		TestServer.Answer<ArrayList<ClassInfo>> answer = new TestServer.Answer<ArrayList<ClassInfo>>();
		BaseApplication.getInstance().addToRequestQueue(
				new AreaCourseRequest(context, subject, region, answer, answer), "test");
		ArrayList<ClassInfo> classes = answer.await();
		ArrayList<ClassInfo> stored = CourseDao.loadFreeCourses("11", "2001");
		assertEquals(classes.size(), stored.size());
		assertEquals(cwareCount(classes), cwareCount(stored));
	}

	@Test
	public void studyRecordsAreFetchedAndAnUnknownSubjectFails() {
		TestServer.Answer<ArrayList<CwareInfo>> answer = new TestServer.Answer<ArrayList<CwareInfo>>();
		BaseApplication.getInstance().addToRequestQueue(
				new CourseRecordRequest(context, subject, answer, answer), "test");
		ArrayList<CwareInfo> records = answer.await();
		assertTrue(records.size() > 1);
		assertEquals(records.size(), CourseDao.loadHistory("100001", "2001").size());

		StudyRecord other = new StudyRecord();
		other.setStudyId("9999");
		answer = new TestServer.Answer<ArrayList<CwareInfo>>();
		BaseApplication.getInstance().addToRequestQueue(
				new CourseRecordRequest(context, other, answer, answer), "test");
		assertEquals("failure", answer.await());
	}

	@Test
	public void studyPromptOfACompletedSubjectAllowsTheExam() {
		subject.setStudyId("2003");
		TestServer.Answer<ExamStatus> answer = new TestServer.Answer<ExamStatus>();
		BaseApplication.getInstance().addToRequestQueue(
				new StudyPromptRequest(context, subject, answer, answer), "test");
		ExamStatus status = answer.await();
		assertEquals("1", status.getCanExam());
		assertEquals("学习完成", status.getTitle());
		assertTrue(status.getMsg().length() > 0);
	}
}
