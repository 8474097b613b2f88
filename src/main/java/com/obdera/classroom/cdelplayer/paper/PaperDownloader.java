/*
 * loadPaper first tries the cached paper and time list. Only when there is no cached paper and the
 * network is up does it request newUrl, whose parsed code decides the rest: 1 with a paper
 * delivers both, 2 falls back to loadOldPaper, anything else fails. The constructor keeps only the
 * activity and callback, so the URLs and school must be set before loadPaper. All requests go onto
 * the application queue under one tag.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.j;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 讲义下载：先读讲义目录中的缓存；没有时请求新接口（GetKcjy.aspx），其返回码为 2 时改用旧接口
 * （getKcjy.ashx 取讲义，getTime.ashx 取时间点）。结果交给 PaperCallback。
 */
public class PaperDownloader {
	/** 请求标签，讲义释放时（BasePaper.release）一并取消 */
	private static final String TAG = "BasePaper";
	private Activity activity;
	private PaperCallback callback;
	/**
	 * school is only passed along with a cached paper; answers from the network report true for
	 * the new interface and false for the old one.
	 */
	private boolean school;
	private String newUrl, oldUrl, oldTimeUrl;
	/**
	 * These record what the cache read returned on the last loadPaper call, whichever path
	 * followed.
	 */
	private boolean paperFromLocal, timeListFromLocal;

	public PaperDownloader(Activity activity, TimeList timeList, String cwareId, String cwareUrl,
			String videoId, PaperCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void setSchool(boolean school) {
		this.school = school;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public void setOldUrl(String oldUrl) {
		this.oldUrl = oldUrl;
	}

	public void setOldTimeUrl(String oldTimeUrl) {
		this.oldTimeUrl = oldTimeUrl;
	}

	public boolean isPaperFromLocal() {
		return paperFromLocal;
	}

	public boolean isTimeListFromLocal() {
		return timeListFromLocal;
	}

	public void loadPaper(String dir, String key, String name) {
		String paper = PaperCache.loadPaper(dir, key);
		List<TimeNode> timelist = PaperCache.loadTimeList(dir);
		paperFromLocal = paper != null;
		timeListFromLocal = timelist != null;
		// A cached paper is delivered without any request; if the cached time list is missing,
		// that is reported as a failure, not fetched.
		if (paper != null) {
			callback.onGetPaperSuccess(paper, school);
			if (timelist != null) {
				callback.onTimeListSuccess(timelist);
			} else {
				callback.onTimeListFail();
			}
		} else if (!NetUtil.isNetworkAvailable(activity)) {
			callback.onGetPaperFail();
		} else {
			add(new j(Request.Method.GET, newUrl, new Response.Listener<InputStream>() {
				@SuppressWarnings("unchecked")
				public void onResponse(InputStream in) {
					Map<String, Object> result = PaperXmlParser.parsePaperXml(in);
					// A null parse result gives a null code, which falls through to the failure
					// branch.
					String code = result == null ? null : (String) result.get("code");
					// Code 1 also needs a non-empty paper; the time list from the same answer is
					// passed on as it is, even if null.
					if ("1".equals(code) && HttpUtils.isNotEmpty((String) result.get("paper"))) {
						callback.onGetPaperSuccess((String) result.get("paper"), true);
						callback.onTimeListSuccess((List<TimeNode>) result.get("timelist"));
					} else if ("2".equals(code)) {
						loadOldPaper();
					} else {
						callback.onGetPaperFail();
					}
				}
			}, paperError));
		}
	}

	private void loadOldPaper() {
		add(new StringRequest(Request.Method.GET, oldUrl, new Response.Listener<String>() {
			public void onResponse(String paper) {
				if (HttpUtils.isEmpty(paper)) {
					callback.onGetPaperFail();
					return;
				}
				// The paper is delivered before the time-list request is queued, so its success
				// stands whatever the time list later returns.
				callback.onGetPaperSuccess(paper, false);
				add(new j(Request.Method.GET, oldTimeUrl, new Response.Listener<InputStream>() {
					public void onResponse(InputStream in) {
						List<TimeNode> timelist = PaperCache.readTimeList(in);
						// An unparsable (null) or empty time list counts as a failure.
						if (timelist != null && !timelist.isEmpty()) {
							callback.onTimeListSuccess(timelist);
						} else {
							callback.onTimeListFail();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callback.onTimeListFail();
					}
				}));
			}
		}, paperError));
	}

	/**
	 * Shared by the new and old paper requests, so a network error on either reports a paper
	 * failure.
	 */
	private final Response.ErrorListener paperError = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			callback.onGetPaperFail();
		}
	};

	private void add(Request<?> request) {
		// Every request carries TAG, so all of them can be cancelled together by that tag.
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
}
