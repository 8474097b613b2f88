/*
 * A Volley GET request for the IP list. getUrl builds the URL fresh, with the current time and an
 * MD5 key over deviceId, time and a fixed salt. The JSON response succeeds only when code is 1 and
 * yields the "ip" string.
 */
package com.obdera.classroom.cdelplayer.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取IP列表
 * 
 */
public class GetIPsRequest extends StringRequest {

	private final String tag = "GetIPsRequest";

	public GetIPsRequest(String deviceId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The empty URL is never used, because getUrl is overridden and computes the real address.
		super(Method.GET, "", listener, errorListener);
		this.deviceId = deviceId;
	}

	private String deviceId = "";
	private String schoolId;

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset from the response headers and falls back to the platform
			// default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		Logger.info(tag, parsed);

		JSONObject jobj;
		try {
			jobj = new JSONObject(parsed);
		} catch (Exception e) {
			e.printStackTrace();
			// A body that is not JSON fails with a VolleyError that has no message.
			return Response.error(new VolleyError());
		}

		// A missing code reads as 0 and is treated as failure.
		int code = jobj.optInt("code");
		if (code != 1)
			return Response.error(new VolleyError("获取IP列表失败"));

		// A missing "ip" succeeds with an empty string.
		String ips = jobj.optString("ip");
		return Response.success(ips, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public String getUrl() {
		// ?ptime=[时间]&platformSource=[平台来源]&pkey=[验证字符串]
		// &deviceID=[设备ID]&schoolID=[学校ID]&siteID=[站点ID]
		Map<String, String> params = new HashMap<String, String>();

		String platformSource = "1";
		String time = DateUtil.format(new Date());
		params.put("ptime", time);
		params.put("deviceID", deviceId);
		params.put("platformSource", platformSource);
		params.put("pkey",
				Md5Utils.md5(deviceId + time + "YOUR_IP_LIST_PKEY_SALT"));
		params.put("schoolID", schoolId);
		params.put("siteID", ConfigManager.getInstance().getProperties().getProperty("siteID"));
		String serverUrl = "http://manage.edu-service.example/analysisApi";
		String url = serverUrl + "/getiplist.shtm";
		return HttpUtils.buildUrl(url, params);
	}

}
