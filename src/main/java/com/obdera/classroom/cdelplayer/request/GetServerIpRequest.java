/*
 * A Volley GET request for one server IP. getUrl signs the current time and platform source with
 * MD5 and sends school, site, app version and cdn=1. A response with code 1 becomes
 * "serverIp#msg", where msg comes from the JSON string held in timeParam.
 */
package com.obdera.classroom.cdelplayer.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器IP
 * 
 */
public class GetServerIpRequest extends StringRequest {

	private final String tag = "GetIPRequest";

	public GetServerIpRequest(String schoolId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The URL given here is never used; getUrl builds the request address each time.
		super(Method.GET, "", listener, errorListener);
		this.schoolId = schoolId;
	}

	private String schoolId = "";

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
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
			return Response.error(new VolleyError());
		}

		int code = jobj.optInt("code");
		// A missing code reads as 0 and is rejected, just like any value other than 1.
		if (code != 1)
			return Response.error(new VolleyError("获取单个IP失败"));

		// 返回格式: serverIp#timeParam中的msg
		String ip = jobj.optString("serverIp");
		String timeUrl = "";
		try {
			// A missing or malformed timeParam throws JSONException and leaves timeUrl empty. The
			// result is then "ip#", so callers splitting on '#' must handle an empty second part.
			JSONObject json = new JSONObject(jobj.optString("timeParam"));
			timeUrl = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Response.success(ip + "#" + timeUrl, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public String getUrl() {
		// ?time=[时间]&platformSource=[平台来源]&pkey=[验证字符串]
		// &schoolID=[学校ID]&siteID=[站点ID]&version=[版本ID]&cdn=[是否返回CDN]
		Map<String, String> params = new HashMap<String, String>();

		String platformSource = "1";
		String time = DateUtil.format(new Date());
		params.put("time", time);
		params.put("platformSource", platformSource);
		// Unlike the IP-list request, the key here covers the platform source rather than a device
		// id.
		params.put("pkey", Md5Utils.md5(platformSource + time + "YOUR_SERVER_IP_PKEY_SALT"));
		params.put("schoolID", schoolId);
		params.put("siteID", ConfigManager.getInstance().getProperties().getProperty("siteID"));
		params.put("version", AppUtils.getVersionName(BaseApplication.appContext));
		params.put("cdn", "1");
		String url = "http://manage.edu-service.example/analysisApi/getServerIP.shtm";
		return HttpUtils.buildUrl(url, params);
	}

}
