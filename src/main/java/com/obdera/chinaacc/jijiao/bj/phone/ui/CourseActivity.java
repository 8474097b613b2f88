/*
 * Shows the classes and coursewares of one subject, which the caller passes in, as an expandable
 * list with pull-down refresh. Each time the screen resumes, it shows classes cached by CourseDao
 * under the user id and study id, then asks the server for a fresh list when a network is
 * available. Request callbacks only store the result in the courses field and post a success or
 * failure code to the handler. The handler stops the refresh indicator and shows the list, falling
 * back to the cache when the reply is empty or failed. Requests carry the TAG so that release()
 * can cancel them.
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
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.ExpandableCourseAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.request.StudyCourseRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

public class CourseActivity extends BaseActivity {
    private TextView backButton;
    private TextView actionButton;
    private TextView titleTextView;
    private EListView listView;
    private ExpandableCourseAdapter adapter;
    /**
     * Only path from the request callbacks to the screen; it is assigned in handleMessage(), and
     * any request whose callback fires before that would hit a null handler.
     */
    private Handler handler;

    // 容器
    private ArrayList<ClassInfo> courses = new ArrayList<ClassInfo>();// 课程列表
    /**
     * Replaced in init() by the caller's subject, so this empty record is only what the field
     * holds before then.
     */
    private StudyRecord subject = new StudyRecord();// 学科

    /**
     * Message codes posted by the request callbacks; they only need to differ from each other.
     */
    private static final int REQUEST_COURSE_SUCCESS = 1001;
    private static final int REQUEST_COURSE_FAILURE = 1002;

    @Override
    protected void setContentView() {
        setContentView(R.layout.course_layout);
    }

    @Override
    protected void init() {
        // The caller must put a StudyRecord under "subject". Every cache lookup and request reads
        // its study id. Without one (no subject chosen yet) the screen closes.
        subject = (StudyRecord) getIntent().getSerializableExtra("subject");
        if (subject == null) {
            ToastUtil.show(this, "请先选择科目");
            finish();
        }
    }

    @Override
    protected void findViews() {
        listView = (EListView) findViewById(R.id.cwareListView);
        backButton = (TextView) findViewById(R.id.backButton);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        actionButton = (TextView) findViewById(R.id.actionButton);
        actionButton.setVisibility(View.GONE);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        titleTextView.setText("课程选择");

        // Only pull-down refresh is on; paging stays off, which is why onLoadMore below does
        // nothing.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(backClickListener);
        listView.setOnGroupExpandListener(groupExpandListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setRefreshListener(new EListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the indicator is stopped at once, since no request will reach
                // the handler that normally stops it.
                boolean hasNet = NetUtil.isNetworkAvailable(mContext);
                if (!hasNet) {
                    listView.stopRefresh();
                    ToastUtil.show(mContext, "请连接网络");
                    return;
                }
                requestCourses();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void handleMessage() {
        // A Handler built with no looper argument binds to the thread that creates it, so request
        // results are applied to the views on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_COURSE_SUCCESS:
                        // A success can still carry a null or empty list; then the cached list is
                        // tried before a failure toast is shown.
                        listView.stopRefresh();
                        // 更新UI
                        if (courses != null && courses.size() > 0)
                            showCourses();
                        else {
                            // loadCachedCourses() overwrites the courses field, so showCourses()
                            // then displays the cached classes.
                            if (loadCachedCourses())
                                showCourses();
                            else
                                ToastUtil.show(mContext,
                                        "获取课程失败");
                        }
                        break;
                    case REQUEST_COURSE_FAILURE:
                        // Network or server errors end the same way: stop the indicator, then show
                        // the cache if it has at least one class.
                        listView.stopRefresh();
                        // 请求网络出错
                        if (loadCachedCourses())
                            showCourses();
                        else {
                            ToastUtil.show(mContext,
                                    "获取课程失败");
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded each time the user comes back from the
        // video screen.
        refreshCourses();
    }

    // 刷新界面数据
    private void refreshCourses() {
        // 先加载本地数据，有网络时再请求更新
        if (loadCachedCourses()) {
            // Cached classes appear at once; if a request follows, its reply later replaces them
            // through the handler.
            showCourses();
            if (NetUtil.isNetworkAvailable(this))
                requestCourses();
        } else {
            if (NetUtil.isNetworkAvailable(this)) {
                requestCourses();
            } else {
                ToastUtil.show(this, "请连接网络");
            }
        }

    }

    // 加载数据库中缓存的课程列表
    private boolean loadCachedCourses() {
        // Writes the field rather than returning the list, and returns true only when at least one
        // class came back, e.g. an empty cache gives false and leaves courses empty.
        this.courses = CourseDao.loadCourses(AppPrefs.getUid(),
                subject.getStudyId());
        if (courses == null || courses.size() <= 0)
            return false;
        else
            return true;
    }

    // 从server上请求课程列表
    private void requestCourses() {
        // Every handler branch calls stopRefresh(), so this indicator ends whether the request
        // succeeds or fails.
        listView.startRefresh();
        StudyCourseRequest mine = new StudyCourseRequest(this, subject,
                new PromptCallback<ArrayList<ClassInfo>>() {
                    @Override
                    public void onSuccess(ArrayList<ClassInfo> courseList) {
                        // The list is stored before the message is posted because the handler
                        // reads it from this field.
                        courses = courseList;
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
        // The TAG is what release() uses to cancel this request.
        BaseApplication.getInstance().addToRequestQueue(mine, TAG);
    }

    // 显示课程列表
    private void showCourses() {
        // The adapter is made once, then later loads swap its groups and notify it, which keeps
        // the same adapter on the list.
        if (courses != null && courses.size() > 0) {
            if (adapter != null) {
                adapter.setGroups(courses);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ExpandableCourseAdapter(mContext, courses, false);
                listView.setAdapter(adapter);
            }
        } else {
            ToastUtil.show(mContext.getApplicationContext(), "获取数据失败");
        }
    }

    // 选中某个课程
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // Only coursewares whose open status is "1" start the video screen; it receives the
            // courseware and the current subject.
            CwareInfo cware = (CwareInfo) adapter.getChild(groupPosition, childPosition);
            if ("1".equals(cware.getOpenStatus())) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cware", cware);
                bundle.putSerializable("subject", subject);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_left_in,
                        R.anim.anim_left_out);
            } else {
                ToastUtil.show(mContext.getApplicationContext(),
                        "课程暂未开通,请时常关注");
            }
            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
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
            // The exit animation is set right after finish() so it applies to this screen's
            // closing.
            finish();
            CourseActivity.this.overridePendingTransition(0,
                    R.anim.anim_right_in);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same animation as the back button; returning
        // true stops default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            CourseActivity.this.overridePendingTransition(0,
                    R.anim.anim_right_in);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void release() {
        Logger.info("info", "release " + TAG + "'S  request");
        // Cancels every queued request tagged with this screen's TAG, so Volley delivers no reply
        // for them afterwards.
        BaseApplication.getInstance().cancelRequests(TAG);
    }

}
