/*
 * Downloads exercise questions for each knowledge point of a schedule and stores them in the local
 * exercise database. The constructor fetches the point ids for scid and memberId, looks up a test
 * id for each, and sends one GET per point through requestPointTk. The requests run independently
 * and their responses arrive later. Each response stream goes to saveQuestions, which parses it
 * with parseQuestions and inserts or updates each question keyed by its TID value. Failures are
 * only logged.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.content.Context;
import android.os.Message;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.j;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ScheduleInfo;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PointTkLoader {
    private Context context;
    /**
     * Point ids are read once in the constructor, and one request is issued per entry, so an empty
     * list means no requests at all.
     */
    private ArrayList<Integer> pointIds;
    private String scid;
    /**
     * These two fields are overwritten on every loop pass. requestPointTk receives the values as
     * arguments, so the response handlers work with their own captured copies, not these fields.
     */
    private String currentTestId;// 当前Id
    private String currentPointId;

    public PointTkLoader(Context context, String memberId, String scid) {
        this.context = context;
        this.scid = scid;
        pointIds = ExerciseDao.getPointIds(scid, memberId);
        // Requests are issued back to back without waiting. With three point ids, three GETs are
        // queued, and their responses may come back in any order.
        for (int i = 0; i < pointIds.size(); i++) {
            // 根据每个知识点id获取练习
            currentPointId = String.valueOf(pointIds.get(i));
            currentTestId = ExerciseDao.getTestId(scid, memberId, currentPointId);
            requestPointTk(currentPointId, currentTestId);
        }
    }

    /**
     * Returns silently when offline, so that point is simply skipped for this run.
     */
    private void requestPointTk(final String pointId, final String testId) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Pkey is the MD5 of a fixed prefix followed by utime, and the same utime goes out as
        // Ptime, so both values describe one moment.
        String utime = DateUtil.format(new Date());
        String pkey = Md5Utils.md5("YOUR_PKEY_SALT" + utime);

        params.put("Pkey", pkey);
        params.put("Ptime", utime);
        params.put("Pointid", pointId);
        params.put("TestID", testId);
        params.put("scid",scid);
        params.put("agentID", AppPrefs.getAgentId());
        // The base address comes from the jxjyxuexiapi config property and is passed with the
        // params map to HttpUtils.buildUrl to form the GET URL.
        String urlStr = ConfigManager.getInstance().getProperties().getProperty("jxjyxuexiapi")
                + "/MobileApi/JxjyPoint/GetCoursePointTK";
        String url = HttpUtils.buildUrl(urlStr, params);
        // The success listener receives the raw response stream and passes it on with the pointId
        // captured from this call, so each stored question is tied to the point that requested it.
        j stringRequest = new j(Request.Method.GET, url,
                new Response.Listener<InputStream>() {

                    @Override
                    public void onResponse(InputStream response) {
                        handleStream(response);
                    }

                    public void handleStream(InputStream result) {
                        saveQuestions(pointId, result);
                    }

                }, new Response.ErrorListener() {
                    // Errors are only logged, and the local questions for that point are left
                    // unchanged.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("DownloadPointTK",
                                error.toString());
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * A null stream or a null parse result ends the call without touching the database.
     */
    private void saveQuestions(String pointId, InputStream ins) {
        if (ins == null) {
            return;
        }
        Map<String, Object> map = parseQuestions(ins);
        if (map == null) {
            return;
        }
        // Questions exists only when the reply contained an items element, so question can be null
        // even when code is "0".
        @SuppressWarnings("unchecked")
        List<ScheduleInfo> question = (List<ScheduleInfo>) map.get("Questions");
        String code = (String) map.get("code");
        // Only code "0" leads to storage. The other code values, including "-1", "-2" and "-3",
        // and a missing code all leave the database unchanged.
        if ("0".equals(code)) {
            if (question != null) {
                int size = question.size();
                for (int i = 0; i < size; i++) {
                    ScheduleInfo info = question.get(i);
                    String statuId = info.getStatus();
                    // The lookup key is the TID value, which parseQuestions stores through
                    // setStatus. A question downloaded before is therefore updated in place
                    // instead of added twice.
                    if (!ExerciseDao.hasQuestion(statuId)) {// 本地没有该题时保存做题信息
                        ExerciseDao.insertQuestion(info, pointId);
                    }else{//已有做题信息更新
                        ExerciseDao.updateQuestion(info, pointId);
                    }
                }

            }
            Message msg = new Message();
            msg.obj = question;
            msg.what = 14;

        } else if ("-1".equals(code)) {

        } else if ("-2".equals(code)) {

        } else if ("-3".equals(code)) {

        }

    }

    /**
     * Pull-parses the reply into a map with the text of code, msg and totalRecord, and, under
     * Questions, a list built from every record inside items. Tags are matched case-insensitively
     * wherever they appear, so a nested code element is still picked up. An exception stops
     * parsing and returns whatever was collected so far. The map stays null only if the failure
     * comes before the first event is handled, as when setInput fails.
     */
    public static Map<String, Object> parseQuestions(InputStream in) {
        Map<String, Object> map = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();// 产生第一个事件

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<String, Object>();
                        break;
                    case XmlPullParser.START_TAG:
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the parser.next at the bottom of the loop moves past it.
                        if (parser.getName().equalsIgnoreCase("code")) {
                            map.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("msg")) {
                            map.put("msg", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase(
                                "totalRecord")) {
                            map.put("totalRecord", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("items")) {
                            // The inner loops consume everything up to the matching end tag
                            // themselves, so the outer switch never sees the children of items.
                            List<ScheduleInfo> infos = new ArrayList<ScheduleInfo>();
                            int type = parser.next();
                            while (!(type == XmlPullParser.END_TAG && parser
                                    .getName().equalsIgnoreCase("items"))) {
                                switch (type) {
                                    case XmlPullParser.START_TAG:
                                        // Only record children become questions; other elements
                                        // inside items, and their text, are passed over.
                                        if (parser.getName().equalsIgnoreCase(
                                                "record")) {
                                            ScheduleInfo lz = new ScheduleInfo();

                                            type = parser.next();
                                            // Each recognised child fills one ScheduleInfo field
                                            // as the code maps it: PointTitle to code, ForumID to
                                            // title, PointNum to type, TID to status, TClass to
                                            // startTime, TContent to endTime, TAnswer to teacher,
                                            // TAnaly to address and TSelNum to remark. Unknown
                                            // children are skipped, and a missing child leaves
                                            // that field at ScheduleInfo's initial value.
                                            while (!(type == XmlPullParser.END_TAG && parser
                                                    .getName()
                                                    .equalsIgnoreCase("record"))) {
                                                switch (type) {
                                                    case XmlPullParser.START_TAG:
                                                        if (parser.getName()
                                                                .equalsIgnoreCase(
                                                                        "PointTitle")) {
                                                            lz.setCode(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "ForumID")) {
                                                            lz.setTitle(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "PointNum")) {
                                                            lz.setType(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "TID")) {
                                                            lz.setStatus(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "TClass")) {
                                                            lz.setStartTime(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "TContent")) {
                                                            lz.setEndTime(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "TAnswer")) {
                                                            lz.setTeacher(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "TAnaly")) {
                                                            lz.setAddress(parser
                                                                    .nextText());
                                                        } else if (parser
                                                                .getName()
                                                                .equalsIgnoreCase(
                                                                        "TSelNum")) {
                                                            lz.setRemark(parser
                                                                    .nextText());
                                                        }
                                                        break;
                                                }
                                                type = parser.next();
                                            }
                                            // The record is added even when none of its children
                                            // matched, giving an entry with only ScheduleInfo's
                                            // initial values.
                                            infos.add(lz);
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                    default:
                                        break;
                                }
                                type = parser.next();
                            }
                            // An items element with no record children still stores an empty list,
                            // which saveQuestions loops over without effect.
                            map.put("Questions", infos);
                        }
                        break;
                }
                event = parser.next();// 产生处理下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
