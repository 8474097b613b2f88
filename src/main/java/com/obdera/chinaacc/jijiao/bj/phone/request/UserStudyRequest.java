/*
 * Fetches the study subjects of the signed-in user, replaces the user's cached subjects through
 * CourseDao and hands the parsed StudyRecord list to a PromptCallback. getUrl builds a GET query
 * signed with agent id, area id, uid, version and time. parseNetworkResponse decodes the JSON and
 * reports success only for a non-empty subjectList. Unlike the course requests, a missing or an
 * empty subjectList both end in failure and leave the cache untouched.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStudyRequest extends Request<String> {
    private PromptCallback<List<StudyRecord>> callback;
    private Context context;

    public UserStudyRequest(PromptCallback<List<StudyRecord>> callback, Context context,
            String regionId, Response.ErrorListener listener) {
        super(Method.GET, "", listener);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public String getUrl() {

        // uid is read once so the hash and the uid parameter agree.
        String uid = AppPrefs.getUid();

        Map<String, String> params = new HashMap<String, String>();
        // 时间
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // agentId
        String agentId = AppPrefs.getAgentId();
        String version = AppUtils.getVersionName(context);
        // Only a null agent id falls back to the AppConfig singleton; an empty string is used as
        // is.
        if (agentId == null) {
            agentId = AppConfig.getInstance().getAgentId();
        }
        // 请求签名
        String pkey = Md5Utils.md5("YOUR_PKEY_SALT" + agentId + AppPrefs.getAreaId()
                + "1" + uid + version + time);
        // The hash covers prefix, agent id, area id, the literal "1", uid, version and time in
        // that order; no studyId parameter is sent.
        params.put("agentID", agentId);
        params.put("areaId", AppPrefs.getAreaId());
        params.put("pkey", pkey);
        // platformSource "1" is sent but is not a separate part of the hash input.
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("uid", uid);
        params.put("version", version);
        String url = HttpUtils.buildUrl("http://api.example/mobileapi/User/GetUserStudy", params);
        return url;
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {

        String str = "";
        try {
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(str);
            // A missing code reads as an empty string and takes the failure branch.
            if (jsonObject.optString("code").equals("1")) {
                // getJSONArray throws when subjectList is missing or not an array, so that case
                // reaches the JSONException handler and reports failure.
                JSONArray jsonArray = jsonObject
                        .getJSONArray("subjectList");
                // An empty list reports failure, and because the delete sits inside this branch,
                // the previously cached subjects stay.
                if (jsonArray.length() > 0) {
                    CourseDao.deleteSubjects(AppPrefs.getUid());
                    JSONObject subjectObject;
                    List<StudyRecord> studyList = new ArrayList<StudyRecord>();
                    // getJSONObject throws on a non-object entry, ending the loop; subjects saved
                    // before it remain cached while the callback gets a failure.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        subjectObject = jsonArray
                                .getJSONObject(i);
                        StudyRecord cwareInfo = new StudyRecord();
                        cwareInfo.setEndDate(subjectObject
                                .optString("endDate"));
                        // showOrder is kept as a string here, whereas classes and coursewares read
                        // it with optInt.
                        cwareInfo.setShowOrder(subjectObject
                                .optString("showOrder"));
                        cwareInfo.setStudyId(subjectObject
                                .optString("studyId"));
                        cwareInfo.setStudyName(subjectObject
                                .optString("studyName"));
                        cwareInfo.setStudyNeed(subjectObject
                                .optString("studyNeed"));
                        cwareInfo.setUserProgress(subjectObject
                                .optString("userProgress"));
                        cwareInfo.setUserStudy(subjectObject
                                .optString("userStudy"));
                        studyList.add(cwareInfo);

                        // Each subject is saved under the current uid as soon as it is parsed.
                        CourseDao.saveSubject(AppPrefs.getUid(), cwareInfo);
                    }
                    // The callback receives the list on Volley's parsing thread, before
                    // deliverResponse runs.
                    callback.onSuccess(studyList);
                } else {
                    callback.onFailure();
                }

            } else {
                callback.onFailure();
            }

        } catch (UnsupportedEncodingException e) {

            callback.onFailure();

            e.printStackTrace();
        } catch (JSONException e) {

            callback.onFailure();

            e.printStackTrace();
        }

        // The decoded text, or an empty string after a decoding error, is returned as a success
        // whatever the callback received.
        return Response.success(str,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void onSuccess(String response) {
    }

    @Override
    protected void deliverResponse(String response) {
        // Forwards the raw body to the empty onSuccess hook for subclasses.
        onSuccess(response);
    }

}
