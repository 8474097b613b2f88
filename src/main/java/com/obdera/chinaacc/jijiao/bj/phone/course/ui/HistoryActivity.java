/*
 * Shows a subject's study history and uploads locally stored study records the server has not yet
 * received. On resume, while the history list is visible, registerMediaReceiver does one of three
 * things: it posts pending records as XML through a SyncRequest, or, with nothing pending, asks
 * the server for the user's study time, or, without a network, ends at once through onSyncFinished
 * with the offline message. A second list shows statistics that loadStatistics fetches for the
 * range from fromTime to toTime and that refreshUpData shows as expanded groups. Responses reach
 * this activity through listener classes that are given the activity, so much of its state is
 * package-private or public.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.course.adapter.HistoryGroupAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.course.adapter.HistoryListAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.dao.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.entity.CourseWare;
import com.obdera.chinaacc.jijiao.bj.phone.entity.HistoryRecord;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Subject;
import com.obdera.chinaacc.jijiao.bj.phone.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.api.ApiType;
import com.obdera.chinaacc.jijiao.bj.phone.ui.request.SyncRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 同步记录
public class HistoryActivity extends BaseUiActivity {
    /**
     * Toast texts for the sync outcomes, set once in the static block and public so any class can
     * read them.
     */
    public static String syncSuccessMsg;
    public static String syncFailMsg;
    public static String offlineSyncTip;

    List<CourseWare> historyCourses;
    private Button backButton;
    TextView historyTab;
    TextView upDataTab;
    ArrayList<HistoryRecord> upDataRecords;

    TextView nameTextView;
    TextView promptTextView1;
    TextView promptTextView2;

    EListView historyListView;
    EListView upDataListView;
    Subject subject;
    HistoryListAdapter historyAdapter;
    String userId;
    boolean historyMode;
    int historyPage;
    int upDataPage;

    private HistoryGroupAdapter upDataGroupAdapter;
    /**
     * Lower and upper bounds that loadStatistics sends as "from" and "to". Both default to 0 and
     * are sent as decimal text.
     */
    int fromTime;
    int toTime;

    static {
        HistoryActivity.syncSuccessMsg = "课程记录已同步";
        HistoryActivity.syncFailMsg = "课程记录同步失败";
        HistoryActivity.offlineSyncTip = "断网状态无法同步学习时间，请连接网络！";
    }

    /**
     * Sets empty collections and an empty userId, so lists and adapters never see null before
     * addToStack and initData fill them.
     */
    public HistoryActivity() {
        super();
        this.historyCourses = new ArrayList<CourseWare>();
        this.userId = "";
        this.upDataRecords = new ArrayList<HistoryRecord>();
        this.historyMode = true;
    }

    protected void setContentLayout() {
        this.setContentView(R.layout.history_layout);
    }

    protected void addToStack() {
        // Unlike the other course screens, views are bound here in addToStack; they must exist
        // before initData and bindListeners use them.
        this.historyListView = (EListView) this.findViewById(R.id.subjectListView);
        this.upDataListView = (EListView) this.findViewById(R.id.upDataListView);
        this.backButton = (Button) this.findViewById(R.id.backButton);
        this.getHitRect(this.backButton);
        this.historyTab = (TextView) this.findViewById(R.id.historyButton);
        this.upDataTab = (TextView) this.findViewById(R.id.upDataButton);
        this.nameTextView = (TextView) this.findViewById(R.id.nameTextView);
        this.promptTextView1 = (TextView) this.findViewById(R.id.prompt1);
        this.promptTextView2 = (TextView) this.findViewById(R.id.prompt2);
        // The history list supports pull-to-refresh only. The statistics list also supports
        // load-more, which loadStatistics stops when offline.
        this.historyListView.setPullRefreshEnable(true);
        this.historyListView.setPullLoadEnable(false);
        this.upDataListView.setPullRefreshEnable(true);
        this.upDataListView.setPullLoadEnable(true);
        this.userId = this.application.getUid();
    }

    protected void onResume() {
        super.onResume();
        // A sync on resume happens only while the history list is showing, so resuming with the
        // statistics list in view starts no upload.
        if (this.historyListView.getVisibility() == View.VISIBLE) {
            this.registerMediaReceiver();
        }
    }

    final void registerMediaReceiver() {
        // When records are still pending, the existing adapter is redrawn first, so rows show the
        // local state before the server answers.
        if (historyAdapter != null) {
            if (initManagers()) {
                historyAdapter.notifyDataSetChanged();
            }
        }
        if (NetUtil.isNetworkAvailable(context)) {
            // Shows the refresh indicator; onSyncFinished stops it again.
            historyListView.startRefresh();
            // The DAO is queried again here: pending records go up first, and the study time is
            // fetched only when none remain.
            if (initManagers()) {

                // cursorToXmlWithAgent from the base activity turns this user's unsynced rows into
                // one XML string, which becomes the request's only parameter.
                final Cursor cursors = CourseDao.queryUnsyncedRecords(userId);
                String url = this.appendQueryParams("http://study.example/MobileApi/JxjyUpload/SetHistory", null);
                // The factory for ApiType.Uplaod must return a SyncRequest, since the result is
                // cast so the XML parameter can be set.
                SyncRequest request = (SyncRequest) this.dataManager.getRequestFactory(ApiType.Uplaod)
                        .createRequest(url, upDataSuccessListener, upDataErrorListener, this.context);
                String xmlResult = this.cursorToXmlWithAgent(false, cursors);
                Log.d("test", xmlResult + "");
                request.setParams(new String[]{xmlResult});
                this.application.addToRequestQueue(request, className);
            } else {
                syncStudyTime();
            }
        } else {
            // With no network, the sync ends at once as a failure with the offline tip, which also
            // stops load-more and the refresh indicator.
            onSyncFinished(false, offlineSyncTip, null);
        }
    }

    protected void initData() {
        // Reads the Subject under "subjects". Its title fills the header, and an empty prompt
        // hides the first prompt line.
        this.subject = (Subject) this.getIntent().getSerializableExtra("subjects");
        this.nameTextView.setText((CharSequence) subject.getTitle());
        if (StringUtil.isNotEmpty(subject.getPrompt())) {
            promptTextView1.setVisibility(View.VISIBLE);
            promptTextView1.setText(subject.getPrompt());
        } else {
            promptTextView1.setVisibility(View.GONE);
        }

        String userId = this.application.getUid();
        // The second prompt reflects only whether the DAO still holds unsynced records for this
        // user.
        if (CourseDao.hasUnsyncedRecords(userId)) {
            promptTextView2.setText("本地有未同步时长，请联网后同步");
        } else {
            promptTextView2.setText("所有学习记录已同步");
        }

        if (subject != null && subject.getCourseWares() != null) {
            // addAll fills the same list object the adapter is given below, so later
            // notifyDataSetChanged calls show its contents.
            historyCourses.addAll(subject.getCourseWares());
        }

        historyAdapter = new HistoryListAdapter(historyCourses, this);
        historyListView.setAdapter(this.historyAdapter);
    }

    final void syncStudyTime() {
        // Study-time request, used when nothing is left to upload; replies go to the statistics
        // listeners.
        String url = this.buildUrl("http://study.example/MobileApi/JxjyStudyTime/GetUserStudyTime");
        this.application.addToRequestQueue(this.dataManager.getRequestFactory(ApiType.StudyTime)
                .createRequest(url, this.statisticsListener, this.statisticsErrorListener, this), className);
    }

    private Response.Listener<Map<String, Object>> statisticsListener = new StatisticsListener(this);
    private Response.ErrorListener statisticsErrorListener = new StatisticsErrorListener(this);

    /**
     * Reports only whether this user has unsynced records; registerMediaReceiver uses it to choose
     * between uploading and fetching study time.
     */
    public boolean initManagers() {
        boolean needSync = CourseDao.hasUnsyncedRecords(userId);
        return needSync;
    }

    /**
     * Wrappers over CourseDao bound to the current userId, public so any class holding the
     * activity can query by course.
     */
    public boolean isCourseSynced(String courseId) {
        boolean synced = CourseDao.isCourseSynced(userId, courseId);
        return synced;
    }

    public int getSyncedTime(String courseId) {
        int synced = CourseDao.getSyncedTime(userId, courseId);
        return synced;
    }

    /**
     * Collapses groups 0 to groupCount-1 of the history list; onSyncFinished passes
     * historyCourses.size(), one group per course ware.
     */
    private void collapseGroups(int groupCount) {
        for (int i = 0; i < groupCount; ++i) {
            this.historyListView.collapseGroup(i);
        }
    }

    Response.Listener<Map<String, String>> upDataSuccessListener = new UpDataSuccessListener(this);
    Response.ErrorListener upDataErrorListener = new UpDataErrorListener(this);

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new HistoryBackClickListener(this));
        historyTab.setOnClickListener(new HistoryTabClickListener(this));
        upDataTab.setOnClickListener(new UpDataTabClickListener(this));
        // Each list gets its own refresh listener and key string.
        upDataListView.setRefreshListener(new UpDataPullListener(this), new String[]{"historyTime"});
        historyListView.setRefreshListener(new HistoryPullListener(this), new String[]{"history"});
        historyListView.setOnChildClickListener(new HistoryChildClickListener(this));
        upDataListView.setOnGroupClickListener(new UpDataGroupClickListener(this));
    }

    private void loadStatistics(boolean isPull) {
        if (NetUtil.isNetworkAvailable(context)) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The same formatted time is hashed into Pkey and sent as Ptime, so both must come
            // from this one call. Pkey hashes a fixed prefix followed by agent id, uid and that
            // time, joined in this order.
            String requestTime = DateUtil.format(new Date());
            paramsMap.put("Pkey", HashUtil.hash("YOUR_PKEY_SECRET" + application.getAgentId() + application.getUid() + requestTime));
            paramsMap.put("Ptime", requestTime);
            paramsMap.put("agentID", application.getAgentId());
            paramsMap.put("uid", application.getUid());
            paramsMap.put("sid", subject.getSubjectId());
            paramsMap.put("from", fromTime + "");
            paramsMap.put("to", toTime + "");

            // The host comes from the jxjyxuexiapi property of ConfigManager; appendParams joins
            // the map onto that URL.
            String url = com.obdera.frame.util.StringUtil.appendParams(
                    com.obdera.frame.config.ConfigManager.getInstance().getProperties().getProperty("jxjyxuexiapi")
                            + "/MobileApi/JxjyStudyTime/GetHistoryStatistics",
                    paramsMap);

            // isPull is handed to the response listener together with this activity.
            com.android.volley.toolbox.s request = new com.android.volley.toolbox.s(0, url,
                    new StatisticsResponseListener(this, isPull), new StatisticsResponseErrorListener(this));
            Logger.info(className, "url = " + url);

            BaseApplication.getInstance().addToRequestQueue(request, className);
        } else {
            // Offline: the load-more footer is stopped so it does not keep spinning, and the user
            // is asked to connect.
            upDataListView.stopLoadMore();
            ToastUtil.show(context.getApplicationContext(), "请连接网络");
        }
    }

    final void refreshUpData() {
        // Empty or null records leave the list as it was. The adapter is created once on the
        // upDataRecords list itself and afterwards only notified.
        if (upDataRecords != null && upDataRecords.size() > 0) {
            if (upDataGroupAdapter != null) {
                upDataGroupAdapter.notifyDataSetChanged();
            } else {
                upDataGroupAdapter = new HistoryGroupAdapter(this, upDataRecords);
                upDataListView.setAdapter(upDataGroupAdapter);
            }
            int groupCount = upDataGroupAdapter.getGroupCount();
            // Every group is expanded after each refresh, so newly added groups also appear open.
            for (int i = 0; i < groupCount; ++i) {
                upDataListView.expandGroup(i);
            }
        }
    }

    final void onSyncFinished(boolean flag, String msg, com.android.volley.x error) {
        // Only a non-null error with a message is logged; the offline path passes null.
        if (error != null && error.getMessage() != null) {
            Logger.error(className, error.getMessage());
        }

        // Load-more is stopped only on failure. The toast, the end of the refresh indicator, the
        // redraw and the collapse happen for every outcome.
        if (!flag) {
            historyListView.stopLoadMore();
        }
        this.showToast(msg);
        historyListView.stopRefresh();
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
        // All groups are collapsed after each sync, one per course ware in historyCourses.
        this.collapseGroups(historyCourses.size());
    }
}
