package com.obdera.chinaacc.jijiao.bj.phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Starts the stand-in server once per test JVM and waits for Volley's answers on the main looper. */
public final class TestServer {

	static {
		StubServer.start();
	}

	private TestServer() {
	}

	/** Logs in user 100001 of region 1101 (area 11), as a successful login stores it. */
	public static void logIn() {
		AppPrefs.setUid("100001");
		AppPrefs.setAgentId("1101");
		AppPrefs.setAreaId("11");
	}

	/** Puts the device on Wi-Fi or mobile data (a ConnectivityManager type), or offline (null). */
	public static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** What a request answered: the parsed value, "failure", or the Volley error. */
	public static class Answer<T> implements PromptCallback<T>, Response.ErrorListener {
		public volatile Object value;

		@Override
		public void onSuccess(T t) {
			value = t;
		}

		@Override
		public void onFailure() {
			value = "failure";
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			value = error;
		}

		/** Waits for the answer and returns it. */
		@SuppressWarnings("unchecked")
		public <R> R await() {
			idleUntil(() -> value != null);
			return (R) value;
		}
	}

	/** Idles the main looper until done is true, failing after 15 seconds. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer within 15 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
