/*
 * Shows one fixed retry toast for every failure of the trial request.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.widget.ToastUtil;

/** The trial request failed (no network, or an unreadable reply). */
public class ExperienceErrorListener implements Response.ErrorListener {
	private ExperienceActivity activity;

	public ExperienceErrorListener(ExperienceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The error's kind and message are ignored, so network and parse failures look the same to
		// the user.
		ToastUtil.show(activity, "获取体验账号失败，请检查网络后重试");
	}
}
