/*
 * Sends the current user's locally stored exercise records to the server as one XML POST, and
 * clears them once the server accepts. The constructor does all the work. It stops when there is
 * no network or no pending rows for AppPrefs.getUid(). Otherwise it reads the rows through a
 * cursor, turns them into XML with buildUploadXml, closes the cursor and queues a PointXmlRequest
 * under the tag "UpdateExamPoint". The outcome arrives later through the two listener fields: only
 * a response whose "code" is "1" deletes the stored rows, and both paths report to listener when
 * it is set.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class ExamPointUploader {
    /**
     * Optional callback for the upload result. Every use is guarded by a null check, so without a
     * callback the upload still runs, and on success the sent rows are still deleted.
     */
    private PromptCallback<Map<String, String>> listener;
    private Response.Listener<Map<String, String>> successListener = new Response.Listener<Map<String, String>>() {

        @Override
        public void onResponse(Map<String, String> response) {
            handleResponse(response);
        }

        public void handleResponse(Map<String, String> response) {
            // PointXmlRequest.parseResultXml sets code to "1" only when the reply has no msg
            // element. A msg with content gives "0", and an empty msg leaves code absent. Both of
            // those count as failure here, so the rows stay for a later attempt.
            if ("1".equals(response.get("code"))) {
                Log.d("UpdateExamPoint", "examuplad---sucess");
                ExerciseDao.deleteUploads(AppPrefs.getUid());
                if (listener != null) {
                    listener.onSuccess(response);
                }
                return;
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The message is logged only when present; the failure callback fires either way.
            if (error != null && error.getMessage() != null) {
                Log.d("UpdateExamPoint", error.getMessage()
                        + "-------examuplad");
            }
            if (listener != null) {
                listener.onFailure();
            }
        }
    };

    public ExamPointUploader(Context context) {
        // Returns before touching the database when offline, so pending rows stay in place,
        // nothing is queued and no callback fires.
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (!ExerciseDao.hasUploads(AppPrefs.getUid())) {
            return;
        }
        Cursor c = ExerciseDao.queryUploads(AppPrefs.getUid());
        String url = "http://api.example/MobileApi/JxjyUpload/SetPointLogin";
        // Parsing the URI and turning it back into a string adds no parameters, so the request
        // goes to the fixed address unchanged.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.toString();
        PointXmlRequest request = new PointXmlRequest(url, successListener,
                errorListener);
        // The cursor is read to its end here and closed right after, because buildUploadXml never
        // closes it.
        String xml = buildUploadXml(context, c);
        c.close();
        // An empty string means buildUploadXml caught an exception, so nothing is sent and no
        // callback fires.
        if (xml.length() == 0) {
            return;
        }
        Log.d("test", xml + "----exam");
        // PointXmlRequest.getBody sends args[0], so the XML has to be set before the request is
        // queued.
        request.setParams(new String[]{xml});
        BaseApplication.getInstance().addToRequestQueue(request,
                "UpdateExamPoint");

    }

    /**
     * Builds the upload document from the cursor's current position to its end. The root ret holds
     * DeviceID, Source fixed at "1", MemberID from AppPrefs.getMemberId (held in qqnum), Uid, and
     * agentID from AppPrefs.getAgentId (held in memberid). Then comes one Node per row, whose
     * children are named after the cursor columns. For a row with columns X and Y holding "5" and
     * null, the result is <Node><X>5</X><Y></Y></Node>. Any exception during building returns the
     * empty string.
     */
    public static String buildUploadXml(Context context, Cursor cursor) {
        String xmlString = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        String memberid = AppPrefs.getAgentId();
        String uid = AppPrefs.getUid();

        String qqnum = AppPrefs.getMemberId();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            String deviceId = DeviceUtil.getDeviceId(context);
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            String nameSpace = "";
            serializer.startTag(nameSpace, "ret");

            serializer.startTag(nameSpace, "DeviceID");
            serializer.text(deviceId);
            serializer.endTag(nameSpace, "DeviceID");
            serializer.startTag(nameSpace, "Source");
            serializer.text("1");
            serializer.endTag(nameSpace, "Source");
            serializer.startTag(nameSpace, "MemberID");
            serializer.text(qqnum);

            serializer.endTag(nameSpace, "MemberID");

            serializer.startTag(nameSpace, "Uid");
            serializer.text(uid);
            serializer.endTag(nameSpace, "Uid");

            serializer.startTag(nameSpace, "agentID");
            serializer.text(memberid);
            serializer.endTag(nameSpace, "agentID");
            while (cursor.moveToNext()) {
                serializer.startTag(nameSpace, "Node");
                for (int i = 0; i < cursor.getColumnCount(); i++) {

                    serializer.startTag(nameSpace, cursor.getColumnName(i));
                    // Null cells become empty text, so every column still gets an element.
                    if (cursor.getString(i) != null)
                        serializer.text(cursor.getString(i));
                    else
                        serializer.text("");
                    serializer.endTag(nameSpace, cursor.getColumnName(i));
                }
                serializer.endTag(nameSpace, "Node");
            }

            serializer.endTag(nameSpace, "ret");

            serializer.endDocument();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("UpdateExamPoint", "build upload xml failed", e);
            return xmlString;
        }

        xmlString = new String(out.toByteArray());
        return xmlString;
    }

}
