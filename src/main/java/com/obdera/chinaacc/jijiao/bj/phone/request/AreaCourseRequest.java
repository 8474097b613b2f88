/*
 * Fetches the course classes for one area and study subject, caches them through CourseDao and
 * hands them to a PromptCallback. Volley calls getUrl to build a signed GET query. It then calls
 * parseNetworkResponse on its worker thread, which decodes the JSON, replaces the cached free
 * classes and coursewares for that area and study, and reports the list or a failure through the
 * callback. The string returned from parsing reaches only deliverResponse and the empty onSuccess
 * hook, which a subclass may override to see the raw body.
 */
package com.obdera.chinaacc.jijiao.bj.phone.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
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

public class AreaCourseRequest extends Request<String> {
    /**
     * Receives either the parsed class list or a failure signal; it is the only route by which
     * parsed results leave this request.
     */
    private PromptCallback<ArrayList<ClassInfo>> callback;
    private StudyRecord subject;
    /**
     * Supplies the agentID and areaId query values; areaId also keys the cache rows that are
     * deleted and saved during parsing.
     */
    private Region userInfo;
    private Context context;

    public AreaCourseRequest(Context context, StudyRecord subject,
            Region userInfo,
            PromptCallback<ArrayList<ClassInfo>> callback,
            Response.ErrorListener listener) {
        // getUrl is overridden, so the query is rebuilt from these fields each time Volley asks
        // for it rather than stored here.
        super(Method.GET, "", listener);
        this.context = context;
        this.subject = subject;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    @Override
    public String getUrl() {

        Map<String, String> params = new HashMap<String, String>();
        // 时间
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken once and used both in the signature and as the time parameter, so
        // the two always carry the same string.
        String version = AppUtils.getVersionName(context);
        // 请求签名
        String pkey = Md5Utils.md5("YOUR_PKEY_SALT" + userInfo.getId() + userInfo.getAreaId()
                + subject.getStudyId() + version + time);
        // The pkey hash covers the fixed prefix followed by agent id, area id, study id, version
        // and time, in that order; the values sent below must match those hashed.
        params.put("agentID", userInfo.getId());
        params.put("areaId", userInfo.getAreaId());
        params.put("studyId", subject.getStudyId());
        params.put("pkey", pkey);
        // platformSource is the constant "1" and is not part of the signature.
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", version);
        String url = HttpUtils
                .buildUrl("http://api.example/mobileapi/Area/GetAreaStudyCourse", params);
        Logger.info("request", url);
        return url;
    }

    @Override
    protected void deliverResponse(String response) {
        // Forwards the raw body to the onSuccess hook; parsed data has already gone to the
        // callback.
        onSuccess(response);
    }

    protected void onSuccess(String response) {
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        String jsonString = "";
        try {
            // parseCharset uses the Content-Type charset or falls back to ISO-8859-1; an unknown
            // charset name raises UnsupportedEncodingException, handled below as a failure.
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonobject = new JSONObject(jsonString);
            // optString returns an empty string for a missing code, so such a body takes the
            // failure branch like any value other than "1".
            if (jsonobject.optString("code").equals("1")) {
                JSONArray classArray = jsonobject.optJSONArray("courseClass");
                // A missing courseClass array is a failure, but an empty one passes: cached
                // classes are deleted and the callback gets an empty list.
                if (classArray != null) {
                    // Cached rows for this area and study are cleared before any insert, so the
                    // cache then holds only the classes in this response.
                    CourseDao.deleteFreeCourses(userInfo.getAreaId(), subject.getStudyId());
                    JSONObject classObject;
                    ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();
                    int classSize = classArray.length();
                    JSONArray courseArray;
                    JSONObject cwareObject;
                    for (int i = 0; i < classSize; i++) {
                        classObject = classArray.optJSONObject(i);
                        ClassInfo classInfo = new ClassInfo();
                        classInfo.setClassId(classObject.optString("classId", ""));
                        classInfo.setClassName(classObject.optString("className", ""));
                        // optInt yields 0 when showOrder is absent or not numeric.
                        classInfo.setShowOrder(classObject.optInt("showOrder"));
                        courseArray = classObject.optJSONArray("courseList");
                        ArrayList<CwareInfo> cwList = new ArrayList<CwareInfo>();
                        // A class without courseList gets an empty courseware list rather than an
                        // error.
                        int cwareSize = courseArray == null ? 0 : courseArray.length();
                        // Coursewares cached for this class are removed before its new ones are
                        // saved, so a class whose list shrank keeps no stale rows.
                        CourseDao.deleteFreeCwares(userInfo.getAreaId(), subject.getStudyId(),
                                classInfo.getClassID());
                        for (int j = 0; j < cwareSize; j++) {
                            cwareObject = courseArray.optJSONObject(j);

                            CwareInfo cwareInfo = new CwareInfo();
                            cwareInfo.setCwId(cwareObject.optString("cwId", ""));
                            cwareInfo
                                    .setCwareId(cwareObject.optString("cwareID", ""));
                            cwareInfo.setPathUrl(cwareObject.optString("pathurl", ""));
                            cwareInfo.setPointOpenMode(cwareObject.optString("pointOpenMode",
                                    ""));
                            cwareInfo
                                    .setCourseName(cwareObject.optString("courseName", ""));
                            cwareInfo.setMobileOpen(cwareObject.optString("mobileopen", ""));
                            cwareInfo.setCourseHour(cwareObject.optString("courseHour", ""));
                            cwareInfo.setOrder(cwareObject.optInt("showOrder"));
                            cwList.add(cwareInfo);

                            // Each courseware is written as soon as it is parsed; a class with
                            // three entries makes three saveFreeCware calls before its single
                            // saveFreeCourse.
                            CourseDao.saveFreeCware(userInfo.getAreaId(), subject.getStudyId(),
                                    classInfo.getClassID(), cwareInfo);
                        }
                        classInfo.setCwareList(cwList);
                        classList.add(classInfo);

                        // The class is saved after its coursewares, carrying the list just set on
                        // it.
                        CourseDao.saveFreeCourse(userInfo.getAreaId(), subject.getStudyId(), classInfo);
                    }
                    callback.onSuccess(classList);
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
        // The decoded text, or an empty string if decoding failed, is returned as a success on
        // every branch, with cache headers taken from the response.
        return Response.success(jsonString,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
