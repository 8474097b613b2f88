/*
 * Shows the courses of a region with pull-down refresh, grouped by subject, and lets the user
 * switch subject from a popup on the title. Loading starts from handleMessage(), right after the
 * handler is built. Online, it fetches the region's subject list with a signed request, caches it,
 * picks the first subject and requests that subject's courses. Offline, or when any step fails, it
 * falls back to the subjects and courses cached under the region's area id. The fields subject,
 * subjects and courses are shared by every path. Course replies reach the screen only through the
 * handler, and tapping an open courseware starts the video screen marked as free.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.ExpandableCourseAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.AreaCourseRequest;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResultHandler;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.SubjectChoosePopup;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseFreeActivity extends BaseActivity {
    private TextView backButton;
    private TextView actionButton;
    private TextView titleTextView;
    private EListView listView;
    private LoadingDialog loadingDialog;
    private SubjectChoosePopup subjectPopup;
    /**
     * Used only to record this screen as currentActivity before the video screen is opened.
     */
    private ModelApplication app;
    private ExpandableCourseAdapter adapter;
    private Handler handler;

    // 容器
    private ArrayList<ClassInfo> courses = new ArrayList<ClassInfo>();// 课程
    /**
     * Null until a subject list has been loaded; after that it holds the subject whose courses the
     * list shows and that every cache fallback reads.
     */
    private StudyRecord subject;// 学科
    /**
     * Filled either from the server reply or from the cache; the title popup needs it to be
     * non-empty.
     */
    private List<StudyRecord> subjects;// 学科列表
    /**
     * Its area id keys every cached subject and course, and its id and area id go into the subject
     * request.
     */
    private Region region;// 地域

    @Override
    protected void setContentView() {
        setContentView(R.layout.course_free_layout);
    }

    @Override
    protected void init() {
        app = (ModelApplication) getApplication();
        // The caller must put a Region under "region"; every cache read and request depends on it.
        region = (Region) getIntent().getExtras().get("region");
    }

    @Override
    protected void findViews() {
        listView = (EListView) findViewById(R.id.cwareListView);
        backButton = (TextView) findViewById(R.id.backButton);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        actionButton = (TextView) findViewById(R.id.actionButton);
        actionButton.setVisibility(View.GONE);
        // Left without text here; it gets the current subject's name once subjects load.
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(backClickListener);
        titleTextView.setOnClickListener(titleClickListener);
        listView.setOnGroupExpandListener(groupExpandListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setRefreshListener(new EListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh reloads the whole subject list, so a successful reply also
                // resets the shown subject to the first one.
                boolean hasNet = NetUtil.isNetworkAvailable(mContext);
                if (!hasNet) {
                    listView.stopRefresh();
                    ToastUtil.show(mContext, "请连接网络");
                    return;
                }
                requestSubjects();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private static final int REQUEST_COURSE_SUCCESS = 1001;
    private static final int REQUEST_COURSE_FAILURE = 1002;

    @Override
    protected void handleMessage() {
        // Bound to the thread that creates it, so course replies are applied to the views there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_COURSE_SUCCESS:
                        listView.stopRefresh();
                        // 更新UI
                        if (courses != null && courses.size() > 0)
                            showCourses();
                        else {
                            // Falls back to the cached courses of the subject that was just
                            // requested, which requestCourses() stored in the field.
                            if (loadCachedCourses(subject))
                                showCourses();
                            else {
                                // The list is hidden when there is nothing to show, so stale
                                // classes from an earlier subject do not stay visible.
                                listView.setVisibility(View.GONE);
                                ToastUtil.show(mContext,
                                        "获取课程失败");
                            }
                        }
                        break;
                    case REQUEST_COURSE_FAILURE:
                        listView.stopRefresh();
                        // 请求网络出错
                        if (loadCachedCourses(subject))
                            showCourses();
                        else {
                            listView.setVisibility(View.GONE);
                            ToastUtil.show(mContext,
                                    "获取课程失败");
                        }
                        break;
                }
            }
        };
        // Called only after the handler is assigned, because the course request started from here
        // posts its result to it.
        loadData();
    }

    private void loadData() {
        // 先从网络上请求学科列表
        if (NetUtil.isNetworkAvailable(this)) {
            // Online, the cache is not read first; the cache is used only when the subject request
            // fails.
            requestSubjects();
        } else {
            // 网络不可用，尝试从本地数据库加载学科
            if (loadCachedSubjects()) {
                // Keeps an already chosen subject and otherwise takes the first cached one, so the
                // title always names a subject from the list.
                if (subject == null)
                    subject = subjects.get(0);
                titleTextView.setText(subject.getStudyName());
                // 从本地数据库加载课程列表
                if (loadCachedCourses(subject)) {
                    showCourses();
                } else {
                    listView.setVisibility(View.GONE);
                    ToastUtil.show(this, "请连接网络");
                }
            } else {
                ToastUtil.show(this, "请连接网络");
            }
        }
    }

    // 从本地加载课程列表
    private boolean loadCachedCourses(StudyRecord subject) {
        // Overwrites the courses field with the cache for this area and study, returning true only
        // when at least one class is cached.
        this.courses = CourseDao.loadFreeCourses(region.getAreaId(),
                subject.getStudyId());
        if (courses == null || courses.size() <= 0)
            return false;
        else
            return true;
    }

    // 从本地数据库加载学科列表
    private boolean loadCachedSubjects() {
        // Overwrites the subjects field, returning true only when the area has at least one cached
        // subject.
        this.subjects = CourseDao.loadFreeSubjects(region.getAreaId());
        if (subjects == null || subjects.size() <= 0)
            return false;
        else
            return true;
    }

    // 从网络上请求学科列表
    private void requestSubjects() {
        // The dialog is dismissed in both the success and the error listener, so each reply ends
        // it.
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        String version = AppUtils.getVersionName(this);
        String time = DateUtil.format(new Date());
        // The key is an MD5 of a fixed prefix followed by the same values sent as parameters, in
        // this order: agent id, area id, platform "1", version, time. For example, id "7", area
        // "11" and version "2.0" hash the prefix plus "7" "11" "1" "2.0" and the formatted time.
        String key =
                Md5Utils.md5("<API_SALT>" + region.getId()
                        + region.getAreaId() + "1" + version + time);
        params.put("agentID", region.getId());
        params.put("areaId", region.getAreaId());
        params.put("pkey", key);// 验证key
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", version);// 版本号
        String url =
                HttpUtils.buildUrl(
                        "http://courses.example/mobileapi/Area/GetAreaStudy",
                        params);
        // Method 0 is Volley's GET, so all parameters travel in the URL built above.
        StringRequest stringRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        hideLoading();
                        try {
                            JSONObject jsonResults = new JSONObject(jsonString);
                            String result =
                                    jsonResults.optString("code");
                            // Only code "1" counts as success; any other code or a missing code
                            // falls back to the cache.
                            if (result.equals("1")) {
                                JSONArray subjectList =
                                        jsonResults.getJSONArray("subjectList");
                                // The cached subjects are deleted only when the reply has at least
                                // one subject, so an empty reply keeps the old cache for the
                                // fallback.
                                if (subjectList.length() > 0) {
                                    CourseDao.deleteFreeSubjects(region.getAreaId());
                                    // 解析学科对象列表
                                    subjects = new ArrayList<StudyRecord>();
                                    for (int i = 0; i < subjectList.length(); i++) {
                                        JSONObject item =
                                                subjectList.getJSONObject(i);

                                        // This local subject exists only inside the loop; each
                                        // parsed record is both kept in the list and saved to the
                                        // area's cache.
                                        StudyRecord subject = new StudyRecord();
                                        subject.setShowOrder(item.optString("showOrder"));// 显示的排序
                                        subject.setStudyId(item.optString("studyId"));// 学科id
                                        subject.setStudyName(item.optString("studyName"));// 学科名称
                                        subject.setStudyNeed(item.optString("studyNeed"));
                                        subjects.add(subject);
                                        CourseDao.saveFreeSubject(subject,
                                                region.getAreaId());
                                    }
                                    // 加载第一个学科的课程
                                    subject = subjects.get(0);
                                    titleTextView.setText(subject.getStudyName());
                                    requestCourses(subject);
                                } else {
                                    // 尝试从本地加载学科列表
                                    fallbackToCache();
                                }
                            } else {
                                // 尝试从本地加载学科列表
                                fallbackToCache();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is handled like a failed request.
                            fallbackToCache();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        fallbackToCache();
                    }
                });
        Logger.info(TAG, "url = " + url);
        BaseApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    // 从本地加载学科列表和课程列表
    private void fallbackToCache() {
        // A pull-down refresh may have started the indicator, and no course request will follow to
        // stop it.
        listView.stopRefresh();
        // 尝试从本地加载学科列表
        if (loadCachedSubjects()) {
            // Keeps the subject already shown if there is one; otherwise the first cached subject
            // becomes current.
            if (subject == null)
                subject = subjects.get(0);
            titleTextView.setText(subject.getStudyName());
            // 从本地数据库加载课程列表
            if (loadCachedCourses(subject)) {
                showCourses();
            } else {
                listView.setVisibility(View.GONE);
                ToastUtil.show(mContext, "获取数据失败");
            }
        } else {
            ToastUtil.show(mContext, "获取数据失败");
        }
    }

    // 点击学科弹出层
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is rebuilt from the current subject list each time it is shown. Later taps
            // toggle it and mark the current subject before showing it. Without a subject list
            // there is nothing to show.
            if (subjects == null || subjects.isEmpty()) {
                return;
            }
            // The first tap marks the first subject as current. Later taps either close an open
            // popup or build a new one that marks the subject now shown.
            if (subjectPopup == null) {
                subjectPopup = new SubjectChoosePopup(mContext, subjects,
                        subjectSelectListener, "user_of_listener");
                subjectPopup.setCurrentSubject(subjects.get(0));
                subjectPopup.showAsDropDown(titleTextView);
            } else {
                if (subjectPopup.isShowing()) {
                    subjectPopup.dismiss();
                } else {
                    subjectPopup = new SubjectChoosePopup(mContext, subjects,
                            subjectSelectListener, "user_of_listener");
                    subjectPopup.setCurrentSubject(subject);
                    subjectPopup.showAsDropDown(titleTextView);
                }
            }
        }
    };

    // 选中某学科回调
    private ResultHandler<StudyRecord> subjectSelectListener = new ResultHandler<StudyRecord>() {
        @Override
        public void handle(StudyRecord studyRecord) {
            // 更新课程列表
            titleTextView.setText(studyRecord.getStudyName());
            // The field is set before the request or the cache read, so later handler fallbacks
            // use the newly chosen subject.
            subject = studyRecord;
            boolean hasNet = NetUtil.isNetworkAvailable(mContext);
            if (hasNet) {
                requestCourses(studyRecord);
            } else {
                // 尝试从本地加载
                if (loadCachedCourses(studyRecord))
                    showCourses();
                else {
                    listView.setVisibility(View.GONE);
                    // Offline with no cached courses for this subject, the list stays hidden and
                    // the user is asked to connect.
                    ToastUtil.show(mContext, "请连接网络");
                }
            }
        }
    };

    // 根据区域和学科从网络请求课程列表
    private void requestCourses(StudyRecord studyRecord) {
        // The indicator is stopped by the handler in both the success and the failure case.
        listView.startRefresh();
        // Storing the subject here lets the handler's cache fallback read the same subject that
        // was requested.
        this.subject = studyRecord;
        AreaCourseRequest request = new AreaCourseRequest(this, studyRecord,
                region, new PromptCallback<ArrayList<ClassInfo>>() {
            @Override
            public void onSuccess(ArrayList<ClassInfo> s) {
                // Stored before posting because the handler reads the courses field, not the
                // message.
                courses = s;
                handler.sendEmptyMessage(REQUEST_COURSE_SUCCESS);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(REQUEST_COURSE_FAILURE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(REQUEST_COURSE_FAILURE);
            }
        });
        // Tagged with TAG so release() cancels it together with the subject request.
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.show(mContext);
        loadingDialog.setIconCentered(false);
        loadingDialog.setMessage("正在加载...");
        loadingDialog.show();
    }

    private void hideLoading() {
        // Guards against a dialog that was never created.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    // 显示课程列表
    private void showCourses() {
        // The list is made visible again here, because earlier failures may have hidden it.
        if (courses != null && courses.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setGroups(courses);
                adapter.notifyDataSetChanged();
            } else {
                // Same reuse rule as the paid list: build the adapter once, then swap groups and
                // notify it.
                adapter = new ExpandableCourseAdapter(mContext, courses, true);
                listView.setAdapter(adapter);
            }
        } else {
            listView.setVisibility(View.GONE);
            ToastUtil.show(mContext.getApplicationContext(), "获取数据失败");
        }
    }

    // 选中某个课程
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            CwareInfo cware = (CwareInfo) adapter.getChild(groupPosition, childPosition);
            if ("1".equals(cware.getOpenStatus())) {
                // Records this screen in the application object just before the video screen
                // starts.
                app.currentActivity = CourseFreeActivity.this;
                Intent intent = new Intent(mContext, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cware", cware);
                bundle.putSerializable("subject", subject);
                // Besides the courseware and subject, the video screen gets isFree set to true, an
                // extra that the paid course list does not send.
                bundle.putBoolean("isFree", true);// 免费课程
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_left_in,
                        R.anim.anim_left_out);
            } else {
                ToastUtil.show(mContext.getApplicationContext(),
                        "课程暂未开通,请时常关注");
            }
            // Returning false leaves the click unconsumed for the list's default handling.
            return false;
        }
    };

    // 展开某个课程
    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            // 控制同时只能展开一个
            int counts = adapter.getGroupCount();
            for (int i = 0; i < counts; i++) {
                if (groupPosition != i) {
                    listView.collapseGroup(i);
                }
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The closing animation is set right after finish(), the same as for the back key
            // below.
            finish();
            CourseFreeActivity.this.overridePendingTransition(0,
                    R.anim.anim_right_in);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here keeps its exit animation the same as the back button's.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            CourseFreeActivity.this.overridePendingTransition(0,
                    R.anim.anim_right_in);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void release() {
        Logger.info("info", "release " + TAG + "'S  request");
        // Cancels both the subject request and any course request, since both are queued under
        // this TAG.
        BaseApplication.getInstance().cancelRequests(TAG);
    }

}
