package com.obdera.chinaacc.jijiao.bj.phone.ui;

import com.android.volley.Response;
import com.obdera.frame.widget.ToastUtil;

import java.util.Map;

/** The trial account came: it becomes the logged-in user and the subject list opens; else the server's message. */
public class ExperienceSuccessListener implements Response.Listener<Map<String, String>> {
	private ExperienceActivity activity;

	public ExperienceSuccessListener(ExperienceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Map<String, String> reply) {
		if ("1".equals(reply.get("code"))) {
			activity.saveUserInfo(reply.get("uid"), reply.get("MemberID"), reply.get("agentID"));
			activity.startNextActivity(SelectActivity.class);
		} else {
			ToastUtil.show(activity, reply.get("msg"));
		}
	}
}
