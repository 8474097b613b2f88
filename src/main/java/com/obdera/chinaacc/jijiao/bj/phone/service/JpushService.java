/*
 * Started service that fetches the user's push tags from a server, registers them with TagManager,
 * then stops itself. onCreate sends one Volley GET when the network is up; otherwise it stops at
 * once. Both the success path and the error path go through registerTags, which always adds a
 * VersionCode tag, so after an error the version tag is the only one registered. onDestroy stops
 * the request queue.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.jpush.util.TagManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 pushtags
 * 
 */
public class JpushService extends Service {

	private RequestQueue mRequestQueue;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (NetUtil.isNetworkAvailable(this.getApplicationContext())) {
			// The stored user id serves as the token and is sent as userID.
			String token = AppPrefs.getUid();
			requestTags(token);
		} else {
			this.stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	/** 获取 tags */
	private void requestTags(final String token) {

		String urlPrefix = ConfigManager.getInstance().getProperties().getProperty("courseapi");
		String urlSuffix = ConfigManager.getInstance().getProperties().getProperty("GET_PUSH_TAGS");
		String url = urlPrefix + urlSuffix;
		String key = ConfigManager.getInstance().getProperties().getProperty("personalkey");

		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.format(new Date());
		// pkey is the MD5 of the user id, the formatted time and the configured personal key,
		// joined in that order.
		String pkey = Md5Utils.md5(token + time + key);
		params.put("userID", token);
		params.put("time", time);
		params.put("pkey", pkey);

		String m = HttpUtils.buildUrl(url, params);
		Log.v("jpush", m);

		StringRequest request = new StringRequest(m,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {

						handleResponse(s);

					}

					public void handleResponse(String s) {
						if (!TextUtils.isEmpty(s)) {
							Log.v("jpush", s);

							Set<String> tags = parseTags(s);
							registerTags(tags);

							Log.v("jpush", "jpush service over");
							
							stopSelf();
						}
					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("jpush", error.toString());
						
						// An empty set means registerTags registers only the version tag.
						registerTags(new HashSet<String>());
						
						stopSelf();
					}
				});

		// A new queue is made for each request and kept in the field so that onDestroy can stop
		// it.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mRequestQueue.add(request);
	}

	public static Set<String> parseTags(String result) {
		Set<String> tags = new HashSet<String>();
		// 解析返回数据
		try {
			JSONObject jsonInfo = new JSONObject(result);
			// code defaults to 0 when it is missing, so tags are read only for an explicit 1.
			int resultcode = jsonInfo.optInt("code", 0);
			/** 解析成功 */
			if (resultcode == 1) {
				JSONArray arrayInfo = jsonInfo.optJSONArray("tags");
				int len = arrayInfo.length();
				String tag;
				for (int i = 0; i < len; i++) {
					tag = (String)arrayInfo.get(i);
					// Tags that are blank after trimming are dropped, but kept tags are added
					// untrimmed.
					if (!TextUtils.isEmpty(tag.trim())) {
						tags.add(tag);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tags;
	}
	
	private void registerTags(Set<String> tags) {
		if (tags != null) {
			// For example, version code 42 adds the tag VersionCode_42.
			tags.add(String.format("VersionCode_%d", AppUtils.getVersionCode(this.getApplicationContext())));
			
			TagManager.getInstance().setTags(this.getApplicationContext(), AppPrefs.getUid(), tags);
		} else {
			// A null set gets a fresh set holding only the version tag.
			Set<String> tags2 = new HashSet<String>();
			tags2.add(String.format("VersionCode_%d", AppUtils.getVersionCode(this.getApplicationContext())));
			TagManager.getInstance().setTags(this.getApplicationContext(), AppPrefs.getUid(), tags2);
		}
		this.finishRegistration();
	}
	
	private void finishRegistration() {
		return;
	}
}
