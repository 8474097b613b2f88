/*
 * GET request for an exam's questions. HttpUtils.buildUrl combines the caller's params with the
 * fixed endpoint, and the raw response string goes to the listener.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.util.HttpUtils;

import java.util.Map;

public class GetExamRequest extends StringRequest {

	/*
	 * 获取模块测试题目
	 */

	public GetExamRequest(Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.GET, HttpUtils
				.buildUrl("http://api.example/mobileApi/JxjyExam/GetExam", params),
				listener, errorListener);
	}
}
