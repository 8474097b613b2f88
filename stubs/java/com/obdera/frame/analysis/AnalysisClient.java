package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.model.ContactInfo;
import com.obdera.frame.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the frame's analysis client: posts a feedback message to the feedback address. */
public class AnalysisClient {

	static final String FEEDBACK_URL = "http://api.example/analysis/feedback";
	private final Context context;

	public AnalysisClient(Context context) {
		this.context = context;
	}

	/** What the post answered; onResponse gets the reply body. */
	public class Callback {
		public void onResponse(Object result) {
		}

		public void onSuccess(String result) {
		}

		public void onFailure(String error) {
		}
	}

	public void sendFeedback(ContactInfo info, final Callback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", info.content);
		params.put("phone", info.phone);
		params.put("appkey", AppUtils.getAppKey(context));
		params.put("version", AppUtils.getVersionName(context));
		params.put("deviceID", AppUtils.getDeviceId(context));
		StringRequest request = new StringRequest(Request.Method.POST, FEEDBACK_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailure(String.valueOf(error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
}
