/*
 * Lists the downloaded course wares of one subject, loading them off the main thread each time the
 * screen resumes. initManagers starts a fresh empty list and a background LoadCoursesRunnable.
 * registerMediaReceiver then turns whatever that list holds into either the adapter or the
 * empty-page view. The subject comes from the intent in addToStack and is forwarded when a video
 * is opened. isBeforeNow is a static helper that compares a date string in one of two text formats
 * with the current time.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.course.adapter.DownloadedCourseAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.dao.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.entity.CourseWare;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Subject;
import com.obdera.chinaacc.jijiao.bj.phone.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

//下载课程
public class DownloadCoursesActivity extends BaseUiActivity {
    /**
     * Reassigned to a new empty list on each resume, so courses from an earlier visit never carry
     * over.
     */
    ArrayList<CourseWare> courses;
    Subject subject;
    private TextView titleTextView;
    private ListView courseListView;
    private LinearLayout nullPageLayout;
    private Button backButton;
    private Button actionButton;
    private View lineLeft;
    String subjectName;
    DownloadedCourseAdapter courseAdapter;
    Handler handler;
    ModelApplication app;

    private AdapterView.OnItemClickListener itemClickListener = new DownloadItemClickListener(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.download_course_layout);
    }

    @Override
    protected void addToStack() {
        app = (ModelApplication) getApplicationContext();
        // getSerializableExtra yields null when the key is absent, and the subject name is read
        // right away, so callers must send a Subject under "subjects".
        subject = (Subject) getIntent().getSerializableExtra("subjects");
        subjectName = subject.getSubjectName();
    }

    @Override
    protected void findViews() {
        courseListView = (ListView) findViewById(R.id.courseListView);
        nullPageLayout = (LinearLayout) findViewById(R.id.nullPage);
        backButton = (Button) findViewById(R.id.backButton);
        getHitRect(backButton);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);

        actionButton = (Button) findViewById(R.id.actionButton);
        lineLeft = findViewById(R.id.line_left);
    }

    @Override
    protected void bindListeners() {
        courseListView.setOnItemClickListener(itemClickListener);
        backButton.setOnClickListener(new DownloadBackClickListener(this));
    }

    @Override
    protected void initData() {
        titleTextView.setText("已下载课程");
        // Same title-bar setup as the full course list: no action button, and the left divider
        // hidden while it keeps its space.
        actionButton.setVisibility(View.GONE);
        lineLeft.setVisibility(View.INVISIBLE);
        handler = new CourseHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.obdera.frame.log.Logger.info(className, "onResume");
        initManagers();
    }

    private void initManagers() {
        courses = new ArrayList<CourseWare>();
        // Loading runs on a plain thread so the main thread is not blocked. Views may only be
        // changed on the main thread, so the list must be shown from there, not from this thread.
        Thread t = new Thread(new LoadCoursesRunnable(this));
        t.start();
    }

    final void registerMediaReceiver() {
        // Touches views, so it must run on the main thread. A non-empty list gets a new adapter,
        // the list is shown and the empty page hidden. An empty or null list clears the adapter
        // and shows the empty page instead.
        if (courses != null && courses.size() > 0) {
            // The value CourseDao.getCourseId returns for this uid is passed to the adapter as its
            // userId argument.
            String userId = CourseDao.getCourseId(app.getUid());
            courseAdapter = new DownloadedCourseAdapter(this, courses, userId);
            courseListView.setAdapter(courseAdapter);
            nullPageLayout.setVisibility(View.GONE);
            courseListView.setVisibility(View.VISIBLE);
        } else {
            courseListView.setAdapter(null);
            nullPageLayout.setVisibility(View.VISIBLE);
            courseListView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the chosen ware to DownloadVideoActivity through a Bundle. The courseID key carries
     * the cwareID argument rather than a field of the ware, and the activity key carries the fixed
     * value "download".
     */
    private void openVideo(CourseWare ware, String cwareID) {
        Intent intent = new Intent(this, DownloadVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cwID", ware.getCwId());
        bundle.putString("cwareID", ware.getCwareId());
        bundle.putString("cwareUrl", ware.getCwareUrl());
        bundle.putString("courseID", cwareID);
        bundle.putString("cwareName", ware.getCwareName());
        bundle.putString("activity", "download");
        bundle.putSerializable("subject", subject);
        intent.putExtras(bundle);
        startActivity(intent);
        // The transition runs on context.getParent(), which is non-null only when this activity is
        // embedded in a parent activity.
        context.getParent().overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    /**
     * Returns true only when the text parses to a moment later than now: now.before(parsed) checks
     * that the current time comes first. Null or empty text, or text that fits neither pattern,
     * gives false.
     */
    public static boolean isBeforeNow(String date) {
        boolean isBeforeNow = false;
        if (com.obdera.frame.util.StringUtil.isNotEmpty(date)) {
            Date now = new Date();

            // The first pattern uses the default locale. The second matches the output of
            // Date.toString() and is fixed to Locale.US, so English day and month names parse on
            // any device.
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            DateFormat df1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

            try {
                isBeforeNow = now.before(df.parse(date));
            } catch (ParseException e) {
                // Reached only when the slash pattern fails, for example with text produced by
                // Date.toString().
                try {
                    isBeforeNow = now.before(df1.parse(date));
                } catch (ParseException e1) {
                    // Text that fits neither format is only logged; the method then returns the
                    // initial false.
                    e1.printStackTrace();
                }
            }
        }

        return isBeforeNow;
    }
}
