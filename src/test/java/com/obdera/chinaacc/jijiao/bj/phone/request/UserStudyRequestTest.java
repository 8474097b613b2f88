package com.obdera.chinaacc.jijiao.bj.phone.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.frame.activity.BaseApplication;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserStudyRequestTest {

	@Before
	public void logIn() {
		TestServer.logIn();
	}

	private Object send() {
		TestServer.Answer<List<StudyRecord>> answer = new TestServer.Answer<List<StudyRecord>>();
		BaseApplication.getInstance().addToRequestQueue(new UserStudyRequest(answer,
				RuntimeEnvironment.getApplication(), AppPrefs.getUid(), answer), "test");
		return answer.await();
	}

	@Test
	public void subjectsAreFetchedAndStored() {
		List<StudyRecord> list = (List<StudyRecord>) send();
		assertEquals(3, list.size());
		assertEquals(3, CourseDao.loadSubjects("100001").size());
		assertEquals("2099/12/31", CourseDao.loadSubjectEndDate("100001", "2001"));
	}

	@Test
	public void anErrorReplyFailsAndKeepsTheStoredSubjects() {
		send();
		AppPrefs.setUid("999999");
		assertEquals("failure", send());
		assertEquals(3, CourseDao.loadSubjects("100001").size());
	}

	@Test
	public void anUnreachableServerReachesTheErrorListener() {
		StubServer.stop();
		try {
			assertTrue(send() instanceof VolleyError);
		} finally {
			StubServer.start();
		}
	}
}
