/*
 * Shows the course wares of one subject passed in through the intent, and on every resume rebuilds
 * the list and checks local storage for study records not yet sent. The base activity's hooks
 * split the setup: addToStack reads the subject, findViews binds views and prepares the title bar,
 * bindListeners attaches the click handlers, and initData creates the handler. The listeners are
 * separate classes that receive this activity. Several fields and registerMediaReceiver are
 * package-private, which lets those classes in this package reach them.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.course.adapter.CourseListAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.dao.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.entity.CourseWare;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Subject;
import com.obdera.chinaacc.jijiao.bj.phone.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.ui.api.ApiType;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//全部课程
public class CourseActivity extends BaseUiActivity {
    private ListView courseListView;
    LinearLayout uploadLayout;
    ImageView uploadIconView;
    TextView uploadTextView;
    private RelativeLayout uploadButton;
    private Button backButton;
    private TextView titleTextView;
    private Button actionButton;
    private View lineLeft;
    /**
     * Starts empty, but addToStack replaces it with the subject's own list. It becomes null if the
     * subject carries none, and initManagers treats null the same as empty.
     */
    List<CourseWare> courseList = new ArrayList<CourseWare>();
    /**
     * Replaced in addToStack by the subject read from the intent.
     */
    Subject subject = new Subject();
    ModelApplication app;
    CourseListAdapter adapter;
    Handler handler;

    /**
     * Field initializers run in declaration order during construction, so every listener here
     * exists before any lifecycle hook uses it, including those declared further down.
     */
    private AdapterView.OnItemClickListener itemClickListener = new CourseItemClickListener(this);

    private View.OnClickListener viewClickListener = new ViewClickListener(this);

    Response.Listener<Map<String, String>> syncSuccessListener = new SyncSuccessListener(this);

    Response.ErrorListener syncErrorListener = new SyncErrorListener(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.course_layout);
    }

    @Override
    protected void addToStack() {
        app = (ModelApplication) getApplicationContext();
        // Reads the Subject stored under the "subjects" key; the caller must supply the extras and
        // put a Serializable Subject there.
        subject = (Subject) getIntent().getExtras().getSerializable("subjects");
        courseList = subject.getCourseWares();
    }

    @Override
    protected void findViews() {
        courseListView = (ListView) findViewById(R.id.cwareListView);
        uploadLayout = (LinearLayout) findViewById(R.id.upLoadingLayout);
        uploadButton = (RelativeLayout) findViewById(R.id.upLoadingButton);
        uploadIconView = (ImageView) findViewById(R.id.upLoadingButtonImageView);
        uploadTextView = (TextView) findViewById(R.id.upLoadingButtonTextView);
        backButton = (Button) findViewById(R.id.backButton);
        getHitRect(backButton);
        actionButton = (Button) findViewById(R.id.actionButton);
        // This screen has no action button or left divider. GONE frees the button's space, while
        // INVISIBLE keeps the divider's.
        actionButton.setVisibility(View.GONE);
        lineLeft = findViewById(R.id.line_left);
        lineLeft.setVisibility(View.INVISIBLE);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        titleTextView.setText("全部课程");
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        actionButton.setOnClickListener(actionClickListener);
        courseListView.setOnItemClickListener(itemClickListener);
        uploadButton.setOnClickListener(viewClickListener);
    }

    @Override
    protected void initData() {
        handler = new AllCoursesHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once in setup, so coming back to this screen shows the
        // current sync state and a fresh adapter.
        initManagers();
    }

    private void initManagers() {
        // The banner depends only on whether the DAO holds unsynced records for the logged-in uid;
        // with none, it is removed from the layout.
        if (CourseDao.hasUnsyncedRecords(app.getUid())) {
            uploadIconView.setImageResource(R.drawable.download_online_icon_notsynchronized);
            uploadTextView.setText("有未同步的记录，点击同步");
            uploadLayout.setVisibility(View.VISIBLE);
        } else {
            uploadLayout.setVisibility(View.GONE);
        }
        if (courseList != null && courseList.size() > 0) {
            // The value CourseDao.getCourseId returns for this uid is what the adapter receives as
            // its userId argument.
            String userId = CourseDao.getCourseId(app.getUid());
            adapter = new CourseListAdapter(context, courseList, userId);

            courseListView.setAdapter(adapter);

        } else {
            // A null or empty course list clears the adapter, so no rows remain from an earlier
            // resume, and the user is told that loading failed.
            ToastUtil.show(context.getApplicationContext(), "获取数据失败");
            courseListView.setAdapter(null);
        }
    }

    final void registerMediaReceiver() {
        // buildUrl comes from the base activity. The request is built by the factory for
        // ApiType.StudyTime and queued with className as its tag.
        String url = buildUrl("http://study.example/MobileApi/JxjyStudyTime/GetUserStudyTime");
        app.addToRequestQueue(dataManager.getRequestFactory(ApiType.StudyTime).createRequest(url, studyTimeListener,
                studyTimeErrorListener, this), className);
    }

    private Response.Listener<Map<String, Object>> studyTimeListener = new StudyTimeListener(this);

    private Response.ErrorListener studyTimeErrorListener = new StudyTimeErrorListener(this);

    private View.OnClickListener actionClickListener = new ActionClickListener(this);

    private View.OnClickListener backClickListener = new CourseBackClickListener(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the activity finishes with an exit animation, and returning true
        // keeps the key from default handling. Every other key falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, R.anim.anim_right_in);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void releaseRequests() {
    }
}
