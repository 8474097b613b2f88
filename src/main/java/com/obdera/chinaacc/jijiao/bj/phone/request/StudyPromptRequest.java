/*
 * Volley GET request that fetches the canExam, title and msg fields for one study record. The
 * request has no fixed URL: getUrl builds a signed query from stored prefs, the app version name
 * and the record each time Volley asks for it. parseNetworkResponse reads the JSON and reports an
 * ExamStatus or a failure straight to the PromptCallback. It then always returns the raw text as a
 * success, so deliverResponse passes it on to the onPromptLoaded hook.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ExamStatus;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyPromptRequest extends Request<String> {

    public StudyPromptRequest(Context context, StudyRecord study,
            PromptCallback<ExamStatus> callback, Response.ErrorListener listener) {
        // The URL passed here is empty; getUrl() builds the real one from prefs, app version and the
        // study when it is called.
        super(Method.GET, "", listener);
        this.context = context;
        this.study = study;
        this.callback = callback;
    }

    /**
     * Used by getUrl to read the app version name.
     */
    private Context context;
    /**
     * Called from parseNetworkResponse, so it runs on Volley's network thread rather than through
     * deliverResponse on the main thread.
     */
    private PromptCallback<ExamStatus> callback;
    private StudyRecord study;

    @Override
    protected void deliverResponse(String response) {
        onPromptLoaded(response);
    }

    /**
     * Empty hook for subclasses that want the raw body; it gets an empty string when the charset
     * could not be applied.
     */
    protected void onPromptLoaded(String str) {

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String str = "";
        try {
            str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject json;
            json = new JSONObject(str);
            // Only a code of "1" counts as success; a missing code reads as an empty string and
            // goes to onFailure.
            if (json.optString("code").equals("1")) {
                ExamStatus status = new ExamStatus();
                status.setCanExam(json.optString("canExam"));
                status.setTitle(json.optString("tittle"));
                status.setMsg(json.optString("msg"));
                callback.onSuccess(status);
            } else {
                callback.onFailure();
            }

        } catch (UnsupportedEncodingException e) {
            callback.onFailure();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure();
        }
        // Returned as a success even after onFailure, so Volley's error listener never hears about
        // bad content.
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getUrl() {
        String uid = AppPrefs.getUid();
        Map<String, String> md5Map = new HashMap<>();
        String timestamp = DateUtils.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss");
        String agentID = AppPrefs.getAgentId();
        String version = AppUtils.getVersionName(context);
        // Falls back to the agent ID from AppConfig when none is stored.
        if (agentID == null) {
            agentID = AppConfig.getInstance().getAgentId();
        }

        // 加密
        String pkey = Md5Utils.md5("YOUR_PKEY_SALT" + agentID + uid
                + study.getStudyId() + AppPrefs.getAreaId() + version
                + timestamp);
        // pkey is the MD5 of a fixed prefix followed by agentID, uid, studyId, areaId, version and
        // timestamp, in that order; the same values travel as plain parameters, so every getUrl
        // call produces a new time and pkey.
        md5Map.put("agentID", agentID);
        md5Map.put("areaId", AppPrefs.getAreaId());
        md5Map.put("pkey", pkey);
        md5Map.put("platformSource", "1");
        md5Map.put("studyId", study.getStudyId());
        md5Map.put("time", timestamp);
        md5Map.put("uid", uid);
        md5Map.put("version", version);
        String url = HttpUtils.buildUrl(
                "http://study.example/MobileApi/User/GetUserStudyPrompt",
                md5Map);
        Logger.debug("request", url);
        return url;
    }
}
