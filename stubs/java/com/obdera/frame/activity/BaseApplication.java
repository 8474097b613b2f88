package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Stand-in for the frame library's Application base class: it keeps the application context and
 * the one Volley request queue of the app.
 */
public class BaseApplication extends Application {

	public static Context appContext;
	private static BaseApplication instance;
	private RequestQueue requestQueue;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	public void cancelRequests(String tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/** Hook for the frame's own modules; this stand-in has none to start. */
	protected void initFrameworks() {
	}

	/** Hook for the frame's analytics; the app starts its own StatsAgent. */
	protected void initAnalysis() {
	}

	/** Closes what the frame keeps open (the database) before the app exits. */
	public void releaseAnalysis() {
		com.obdera.frame.db.DBHelper.release();
	}
}
