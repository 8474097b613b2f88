/*
 * Downloads the signed-in user's study history for one study subject, rewrites the cached history
 * rows through CourseDao and passes the parsed coursewares to a PromptCallback. getUrl signs the
 * query with the study id, the uid from AppPrefs, the app version and the current time.
 * parseNetworkResponse decodes the JSON, deletes the user's cached history for the study, saves
 * each entry as it is read, and then calls the callback. The raw body goes on only to
 * deliverResponse and the empty onSuccess hook.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseRecordRequest extends Request<String> {
    private PromptCallback<ArrayList<CwareInfo>> callback;
    private StudyRecord subject;
    private Context context;

    public CourseRecordRequest(Context context, StudyRecord subject,
            PromptCallback<ArrayList<CwareInfo>> callback,
            Response.ErrorListener listener) {
        super(Method.GET, "", listener);
        this.context = context;
        this.subject = subject;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        // uid is read once so the signature and the uid parameter carry the same value.
        String uid = AppPrefs.getUid();
        Map<String, String> params = new HashMap<String, String>();
        // 时间
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String version = AppUtils.getVersionName(context);
        // 请求签名
        String pkey = Md5Utils
                .md5("YOUR_PKEY_SALT" + subject.getStudyId() + uid + version + time);
        // The hash covers prefix, study id, uid, version and time in that order; the order of map
        // insertion has no effect on it.
        params.put("studyId", subject.getStudyId());
        params.put("pkey", pkey);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("uid", uid);
        params.put("version", version);
        String url = HttpUtils.buildUrl("http://api.example/mobileapi/User/GetUserStudyCourseRecord", params);
        Logger.info("request", url);
        return url;
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {

        String jsonString = "";

        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonobject = new JSONObject(jsonString);
            // A missing code reads as an empty string and ends in failure.
            if (jsonobject.optString("code").equals("1")) {
                JSONArray historyArray = jsonobject
                        .optJSONArray("historyList");
                // A missing historyList is a failure; an empty one clears the cached history and
                // reports an empty list.
                if (historyArray != null) {
                    // The uid is read from AppPrefs again at parse time, so the delete and every
                    // save below use the value current then.
                    CourseDao.deleteHistory(AppPrefs.getUid(), subject.getStudyId());
                    JSONObject historyObject;
                    ArrayList<CwareInfo> courseList = new ArrayList<CwareInfo>();
                    int length = historyArray.length();
                    for (int i = 0; i < length; i++) {
                        historyObject = historyArray.optJSONObject(i);
                        CwareInfo cwareInfo = new CwareInfo();
                        cwareInfo
                                .setCwId(historyObject.optString("cwId", ""));
                        cwareInfo.setCourseName(historyObject.optString("courseName", ""));
                        // With no fallback given, optString still yields an empty string for a
                        // missing studyTime or lastTime.
                        cwareInfo.setStudyTime(historyObject.optString("studyTime"));
                        // The entry order comes from historyOrder, not showOrder, and is 0 when
                        // absent.
                        cwareInfo.setOrder(historyObject.optInt("historyOrder"));
                        cwareInfo.setLastTime(historyObject.optString("lastTime"));
                        courseList.add(cwareInfo);

                        // Each history entry is saved right after it is parsed, before the
                        // callback sees the full list.
                        CourseDao.saveHistory(AppPrefs.getUid(), subject.getStudyId(), cwareInfo);
                    }
                    // The callback runs here on Volley's parsing thread, not through
                    // deliverResponse.
                    callback.onSuccess(courseList);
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
        return Response.success(jsonString,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Hands the raw body to the onSuccess hook, which is empty unless a subclass overrides it.
        onSuccess(response);

    }

    protected void onSuccess(String response) {
    }

}
