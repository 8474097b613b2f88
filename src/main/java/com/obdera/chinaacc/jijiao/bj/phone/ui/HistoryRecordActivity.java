/*
 * Shows a subject's study-time sync history as an expandable list, with one group per time entry
 * holding that entry's course items, fetched range by range from a remote endpoint. handleMessage
 * loads the current subject and requests the first range. Pull-to-refresh restarts from the first
 * range and pull-up asks for the next one, both through loadHistory. The paging state (fromIndex,
 * toIndex, hasMore) and historyGroups are shared between the listeners and the Volley callbacks,
 * and refreshAdapter binds historyGroups to the list view. Requests carry the activity TAG so
 * release can cancel them.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.HistoryExpandAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.TimeHistory;
import com.obdera.chinaacc.jijiao.bj.phone.model.TimeHistoryItem;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DisplayUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity {

    private EListView upDataListView;
    private StudyRecord session;
    /**
     * The range sent as from/to: the first request uses 0..20, and each load more moves it up,
     * e.g. 21..40, then 41..60.
     */
    private int fromIndex, toIndex; // 从第X条到第x条的记录
    private HistoryExpandAdapter historyAdapter;
    /**
     * The adapter created in refreshAdapter is given this list, so the list is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<TimeHistory> historyGroups = new ArrayList<TimeHistory>();
    private TextView titleTextView, actionButton, backButton, promptTextView; // promptTextView
                                                                              // 表头"无效听课时长:X小时"
    public static String syncSuccessText = "课程记录已同步";
    public static String syncFailureText = "课程记录同步失败";
    public static String offlineNetworkText = "断网状态无法同步学习时间，请连接网络！";
    private int totalInvalidTime; // 无效听课总时长
    private int totalValidTime; // 有效听课总时长
    /**
     * Only a successful response with an empty TimeList sets this to false; both refresh paths set
     * it back to true.
     */
    private boolean hasMore = true; // 是否有更多数据

    @Override
    protected void setContentView() {
        setContentView(R.layout.history_record_layout);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews() {
        titleTextView = (TextView) this.findViewById(R.id.titlebarTextView);

        backButton = (TextView) this.findViewById(R.id.backButton);
        DisplayUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        actionButton = (TextView) this.findViewById(R.id.actionButton);
        actionButton.setVisibility(View.GONE);

        promptTextView = (TextView) this.findViewById(R.id.promptTextView);
        upDataListView = (EListView) this.findViewById(R.id.upDataListView);
        upDataListView.setPullRefreshEnable(true);
        // Both gestures report back through the OnRefreshListener set in setListeners.
        upDataListView.setPullLoadEnable(true);
    }

    @Override
    protected void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryRecordActivity.this.finish();
                // Uses the same exit animation as the hardware back key in onKeyDown.
                HistoryRecordActivity.this.overridePendingTransition(0, R.anim.anim_right_in);
            }
        });
        // 设置ListView下拉刷新、上拉加载监听
        upDataListView.setRefreshListener(new EListView.OnRefreshListener() {
            // 下拉刷新时的操作
            @Override
            public void onRefresh() {
                hasMore = true;
                fromIndex = 0; // 重置index
                toIndex = 20; // 重置index
                loadHistory(true);
            }

            // 上拉加载时的操作
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Worked example: after the first range (0..20) this gives 21..40; if that
                    // request fails, loadHistory lowers toIndex by 20, so the next pull asks for
                    // 21..40 again.
                    fromIndex = toIndex + 1;
                    toIndex = toIndex + 20;
                    loadHistory(false);
                } else {
                    // Each path in this class calls stopLoad after a pull so the list leaves its
                    // loading state.
                    upDataListView.stopLoad();
                    ToastUtil.show(mContext.getApplicationContext(), "没有更多数据了");
                }
            }
        });

        upDataListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the click stops groups from collapsing on tap; refreshAdapter expands
                // all of them.
                return true;
            }
        });
    }

    @Override
    protected void handleMessage() {
        // loadHistory reads session.getStudyId(), so session is set here before the first request.
        session = CourseDao.loadSubject(AppPrefs.getUid(), AppPrefs.getSubjectId());
        titleTextView.setText(session.getStudyName() + "同步历史");
        if (historyGroups != null) {
            // Drops earlier rows before the first range is requested; the adapter is not notified
            // until a response arrives.
            historyGroups.clear();
        }
        hasMore = true;
        fromIndex = 0; // 重置index
        toIndex = 20; // 重置index
        loadHistory(true);

    }

    /**
     * 获取同步历史信息
     */
    private void loadHistory(final boolean isRefresh) {
        // When offline nothing is sent, and a pending load more is rolled back the same way as a
        // failed request.
        if (NetUtil.isNetworkAvailable(mContext)) {
            Map<String, String> param = new HashMap<String, String>();
            String ptime = DateUtil.format(new Date());
            // Pkey is the MD5 of a fixed prefix followed by agent id, uid and the same ptime that
            // is sent as Ptime, so both parameters come from one timestamp.
            String pkey = Md5Utils.md5("SIGN_SALT" + AppPrefs.getAgentId() + AppPrefs.getUid() + ptime);
            param.put("Pkey", pkey);
            param.put("Ptime", ptime);
            param.put("agentID", AppPrefs.getAgentId());
            param.put("uid", AppPrefs.getUid());
            param.put("sid", session.getStudyId());
            param.put("from", fromIndex + "");
            param.put("to", toIndex + "");
            // The base address is read from the loaded config properties under the key
            // jxjyxuexiapi.
            String url = ConfigManager.getInstance().getProperties().getProperty("jxjyxuexiapi") + "/MobileApi/JxjyStudyTime/GetHistoryStatistics";
            url = HttpUtils.buildUrl(url, param);
            // 0 为 GET 请求
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(0, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The raw Listener hands over an Object; StringRequest delivers the body as a
                    // String.
                    parseResponse((String) response);
                }

                public void parseResponse(String ret) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        int code = object.optInt("Code");
                        // The totals are read before Code is checked, so the header updates even
                        // when the list part is rejected; missing keys give 0.
                        totalInvalidTime = object.optInt("InvalidTimeAll");
                        totalValidTime = object.optInt("ValidTimeAll");
                        // A zero or negative total is shown as a formatted zero.
                        if (totalInvalidTime > 0) {
                            promptTextView.setText("无效听课时长："
                                    + TimeUtil.formatTime(totalInvalidTime));
                        } else {
                            promptTextView.setText("无效听课时长："
                                    + TimeUtil.formatTime(0));
                        }
                        if (code == 1) {
                            JSONArray timeList = object.optJSONArray("TimeList");
                            int timeListLenth = timeList.length();
                            // An empty range is the only signal that ends paging.
                            if (timeListLenth < 1) { // 如果数组长度小于1，证明没有更多数据了
                                hasMore = false;
                            }
                            // A refresh clears the old rows only after a good response, so they
                            // stay visible if the refresh fails; load more appends.
                            if (historyGroups != null && isRefresh) {
                                historyGroups.clear();
                            }
                            // If TimeList or CourseList is missing, optJSONArray returns null, the
                            // length call throws, and the catch below reports the failure.
                            for (int i = 0; i < timeListLenth; i++) {
                                TimeHistory timeHistory = new TimeHistory();
                                JSONObject object3 = timeList.getJSONObject(i);
                                timeHistory.setTime(object3.optString("Time"));
                                JSONArray courseList = object3.optJSONArray("CourseList");
                                int courseListLenth = courseList.length();
                                ArrayList<TimeHistoryItem> timeHistoryItems = new ArrayList<TimeHistoryItem>();
                                for (int j = 0; j < courseListLenth; j++) {
                                    TimeHistoryItem timeHistoryItem = new TimeHistoryItem();
                                    JSONObject object2 = courseList.getJSONObject(j);
                                    timeHistoryItem.setValidTime(object2.optInt("ValidTime"));
                                    timeHistoryItem.setInvalidTime(object2.optInt("InvalidTime"));
                                    timeHistoryItem.setCwareName(object2.optString("CwareName"));
                                    timeHistoryItem.setTime(object2.optString("Time"));
                                    timeHistoryItems.add(timeHistoryItem);
                                }
                                timeHistory.setItems(timeHistoryItems);
                                historyGroups.add(timeHistory);
                            }
                            // The adapter is notified only after every group of this range has
                            // been added.
                            upDataListView.stopLoad();
                            refreshAdapter();
                        } else {
                            // Undoes the toIndex step of onLoadMore so the same range is asked for
                            // again; a refresh needs no undo because its range is always reset to
                            // 0..20.
                            if (!isRefresh) toIndex -= 20;
                            upDataListView.stopLoad();
                            ToastUtil.show(mContext.getApplicationContext(), "获取记录数据失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isRefresh) toIndex -= 20;
                        upDataListView.stopLoad();
                        ToastUtil.show(mContext.getApplicationContext(), "获取记录数据失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isRefresh) toIndex -= 20;
                    upDataListView.stopLoad();
                    ToastUtil.show(mContext.getApplicationContext(), "获取记录数据失败");
                }
            });
            Logger.info(TAG, "url = " + url);
            BaseApplication.getInstance().addToRequestQueue(request, TAG);
        } else {
            if (!isRefresh) toIndex -= 20;
            upDataListView.stopLoad();
            ToastUtil.show(mContext.getApplicationContext(), "请连接网络");
        }
    }

    private void refreshAdapter() {
        // The adapter is created when the first non-empty range arrives; after that it is notified
        // even when the list is empty.
        if (historyGroups != null && (historyGroups.size() > 0 || historyAdapter != null)) {
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            } else {
                historyAdapter = new HistoryExpandAdapter(this, historyGroups);
                upDataListView.setAdapter(historyAdapter);
            }
            // Every group is expanded after each update, including groups appended by load more.
            int groupCount = historyAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++)
                upDataListView.expandGroup(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and closes the screen with the title-bar button's exit
        // animation; other keys go to the base class.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, R.anim.anim_right_in);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void release() {
        Logger.info("info", "release " + TAG + "'S  request");
        // Cancels the requests queued with this TAG in loadHistory, so Volley no longer delivers
        // their callbacks to this activity's views.
        BaseApplication.getInstance().cancelRequests(TAG);
    }
}
