/*
 * Uploads recorded study-time entries for one course and clears them once the server accepts. The
 * constructor stores courseId and returns early when offline or when CourseRecordDao.hasResults
 * finds nothing for the current uid. Otherwise it reads the course's records, turns them into XML
 * with ResponseParser.buildNodeXml, closes the cursor and queues an XmlPostRequest tagged with
 * logTag. The listener field is read only when a callback fires, so a listener given through
 * setListener after construction is used if it is set before the response comes back.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResponseParser;
import com.obdera.chinaacc.jijiao.bj.phone.request.XmlPostRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

import java.util.Map;

/**
 * 上传学习时长
 */
public class TimePointUploader {

    private final String logTag = "UploadTimePoint";
    private PromptCallback<Map<String, String>> listener;
    /**
     * Kept so that the success path deletes the results of the same course that was queried and
     * sent.
     */
    private String courseId;
    private Response.Listener<Map<String, String>> successListener = new Response.Listener<Map<String, String>>() {

        @Override
        public void onResponse(Map<String, String> response) {
            handleResponse(response);
        }

        public void handleResponse(Map<String, String> response) {
            // Only code "1" deletes the sent results for courseId; any other value, and any
            // network error, keeps them for the next run.
            if ("1".equals(response.get("code"))) {
                CourseRecordDao.deleteResults(courseId);
                if (listener != null) {
                    listener.onSuccess(response);
                }
                Logger.info(logTag, "同步学习时长成功");
                return;
            } else {
                Logger.error(logTag, "同步学习时长失败");
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error(logTag, "同步学习时长失败");
            if (listener != null) {
                listener.onFailure();
            }
        }
    };

    public TimePointUploader(Context context, String courseId) {
        this.courseId = courseId;
        // Being offline, or having no stored results, ends the constructor with nothing queued and
        // no callback.
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (!CourseRecordDao.hasResults(AppPrefs.getUid())) {
            return;
        }
        Cursor c = CourseRecordDao.queryRecords(courseId);
        String url = "http://api.example/MobileApi/JxjyUpload/SetHistory";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.toString();
        XmlPostRequest request = new XmlPostRequest(url, successListener,
                errorListener);
        String xml = ResponseParser.buildNodeXml(context, false, c);
        // The XML is fully built before the cursor is closed, so the request no longer depends on
        // it.
        c.close();
        Log.d("test", xml + "");
        request.setParams(new String[]{xml});
        BaseApplication.getInstance().addToRequestQueue(request, logTag);

    }

    public void setListener(PromptCallback<Map<String, String>> listener) {
        this.listener = listener;
    }
}
