/*
 * Sends the video-server address requests through the app's Volley queue and waits for the stub
 * server's reply. One listener pair stores either the body or the error in a single field, which
 * send() returns.
 */
package com.obdera.classroom.cdelplayer.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.frame.activity.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video-server address requests: the school's IP list, its server and time address, an unknown school. */
@RunWith(RobolectricTestRunner.class)
public class ServerIpRequestsTest {

	/**
	 * Holds a String from the listener or a VolleyError from the error listener.
	 */
	private Object answer;

	private final Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			answer = response;
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			answer = error;
		}
	};

	private Object send(Request<String> request) {
		// Cleared first so that the wait ends on this request's own answer, not on the previous
		// one.
		answer = null;
		TestServer.logIn();
		BaseApplication.getInstance().addToRequestQueue(request, "test");
		TestServer.idleUntil(() -> answer != null);
		return answer;
	}

	@Test
	public void addressesOfTheSchoolAreReadAndAnUnknownSchoolFails() {
		assertEquals("127.0.0.1,127.0.0.2", send(new GetIPsRequest("1101", listener, errorListener)));
		// The server address and the study-time address come back in one string separated by '#'.
		assertEquals("mobile.video-host.example#http://api.example/MobileApi/JxjyStudyTime/GetUserStudyTime",
				send(new GetServerIpRequest("1101", listener, errorListener)));
		// An unknown school id reaches the error listener, not the listener.
		assertTrue(send(new GetServerIpRequest("9999", listener, errorListener)) instanceof VolleyError);
	}
}
