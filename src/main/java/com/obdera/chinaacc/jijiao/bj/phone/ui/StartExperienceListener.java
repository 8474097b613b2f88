/*
 * The reply is parsed in the response callback, not in the request. A body that isn't JSON is
 * therefore wrapped in a ParseError and sent to the same error listener that Volley uses for
 * network failures.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.View;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.frame.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "立即体验": asks the server for a trial account for this device (GetExperience with the screen's
 * signed parameters) and hands the JSON reply's fields to the screen's listeners.
 */
public class StartExperienceListener implements View.OnClickListener {
	private ExperienceActivity activity;

	public StartExperienceListener(ExperienceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The base address comes from the "jxjyxuexiapi" config value; the query parameters are
		// whatever initManagers returns.
		String url = HttpUtils.buildUrl(AppConfig.getInstance().getValue("jxjyxuexiapi")
				+ "/MobileApi/JxjyLogin/GetExperience", activity.initManagers());
		// The request is queued with the screen's className as the second argument.
		activity.application.addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String body) {
				Map<String, String> reply = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject(body);
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						reply.put(key, json.optString(key));
					}
				} catch (JSONException e) {
					// Returning here keeps a partly filled map from reaching the success listener.
					activity.errorListener.onErrorResponse(new ParseError(e));
					return;
				}
				// No code check happens here; ExperienceSuccessListener decides by "code".
				activity.successListener.onResponse(reply);
			}
		}, activity.errorListener), activity.className);
	}
}
