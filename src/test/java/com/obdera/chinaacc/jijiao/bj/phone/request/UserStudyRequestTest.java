package com.obdera.chinaacc.jijiao.bj.phone.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.frame.activity.BaseApplication;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserStudyRequestTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicReference<Object> result = new AtomicReference<Object>();

	private final PromptCallback<List<StudyRecord>> callback = new PromptCallback<List<StudyRecord>>() {
		@Override
		public void onSuccess(List<StudyRecord> list) {
			result.set(list);
		}

		@Override
		public void onFailure() {
			result.set("failure");
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			result.set(error);
		}
	};

	@Before
	public void logIn() {
		TestServer.logIn();
	}

	private void send() {
		BaseApplication.getInstance().addToRequestQueue(
				new UserStudyRequest(callback, context, AppPrefs.getUid(), errorListener), "test");
		TestServer.idleUntil(() -> result.get() != null);
	}

	@Test
	public void subjectsAreFetchedAndStored() {
		send();
		@SuppressWarnings("unchecked")
		List<StudyRecord> list = (List<StudyRecord>) result.get();
		assertEquals(3, list.size());
		List<StudyRecord> stored = CourseDao.loadSubjects("100001");
		assertEquals(3, stored.size());
		assertEquals("2099/12/31", CourseDao.loadSubjectEndDate("100001", "2001"));
	}

	@Test
	public void anErrorReplyFailsAndKeepsTheStoredSubjects() {
		send();
		result.set(null);
		AppPrefs.setUid("999999");
		send();
		assertEquals("failure", result.get());
		assertEquals(3, CourseDao.loadSubjects("100001").size());
	}

	@Test
	public void anUnreachableServerReachesTheErrorListener() {
		StubServer.stop();
		try {
			send();
		} finally {
			StubServer.start();
		}
		assertTrue(result.get() instanceof VolleyError);
		assertNotNull(CourseDao.loadSubjects("100001"));
	}
}
