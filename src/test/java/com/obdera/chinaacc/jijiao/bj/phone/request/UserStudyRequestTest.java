/*
 * Sends UserStudyRequest through the application's request queue and checks that an error reply
 * reports "failure" while the subjects already stored for the user stay in place.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class UserStudyRequestTest {

	@Before
	public void logIn() {
		TestServer.logIn();
	}

	/**
	 * The same Answer is passed as both listeners, and await blocks until one of them is called;
	 * it yields "failure" on an error.
	 */
	private Object send() {
		TestServer.Answer<List<StudyRecord>> answer = new TestServer.Answer<List<StudyRecord>>();
		BaseApplication.getInstance().addToRequestQueue(new UserStudyRequest(answer,
				RuntimeEnvironment.getApplication(), "1101", answer), "test");
		return answer.await();
	}

	@Test
	public void anErrorReplyFailsAndKeepsTheStoredSubjects() {
		// The first send, as user 100001, stores that user's three subjects; user 999999 is then
		// refused by the server.
		send();
		AppPrefs.setUid("999999");
		assertEquals("failure", send());
		assertEquals(3, CourseDao.loadSubjects("100001").size());
	}
}
