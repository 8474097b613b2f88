/*
 * Shows the study records for the current subject. Local data is displayed first, and the list is
 * then refreshed from the server when a network is available. `refreshData` runs on each resume
 * and loads `studyInfo`, which `hasLocalRecords`, `showRecords` and `fetchRecords` all read.
 * `requestSync` first uploads any unsent local results through `CourseSyncManager`, and
 * `loadListener` then fetches records whether the upload succeeded or failed. If nothing is
 * waiting, it fetches directly. The server reply reaches `handler` as 1001 or 1002, and both fall
 * back to local records when the server gives nothing usable.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.HistoryAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.CourseRecordRequest;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseSyncManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 学习记录界面
 */
public class HistoryActivity extends BaseActivity {

	private TextView backButton, titleView, actionButton;
	private LinearLayout upLoadingLayout;
	private XListView listView;
	private HistoryAdapter adapter;
	private StudyRecord studyInfo;
	/**
	 * Created anew for each sync that has results to upload.
	 */
	private CourseSyncManager recordSyncTask;
	private Handler handler;
	private TextView upLoadingButton;
	/**
	 * Holds either the latest server list or the local list. It is overwritten by every
	 * `hasLocalRecords` call and every successful fetch.
	 */
	private ArrayList<CwareInfo> records = new ArrayList<CwareInfo>();

	/**
	 * Both outcomes lead to `fetchRecords`, so a failed upload still refreshes the list.
	 */
	private PromptCallback<Map<String, String>> loadListener = new PromptCallback<Map<String, String>>() {

		@Override
		public void onSuccess(Map<String, String> result) {
			fetchRecords();
		}

		@Override
		public void onFailure() {
			fetchRecords();
		}
	};

	private View.OnClickListener upLoadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetUtil.isNetworkAvailable(mContext)) {
				// Hides the upload bar before syncing. `showRecords` shows it again if unsent
				// results remain afterwards.
				upLoadingLayout.setVisibility(View.GONE);
				requestSync();
			} else {
				ToastUtil.show(mContext, "请连接网络");
			}
		}
	};

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.history_layout);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void findViews() {
		upLoadingLayout = (LinearLayout) findViewById(R.id.upLoadingLayout);
		upLoadingButton = (TextView) findViewById(R.id.upLoadingButton);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		backButton = (TextView) findViewById(R.id.backButton);
		backButton.setVisibility(View.GONE);
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setBackgroundResource(R.drawable.mine_update);
		listView = (XListView) findViewById(R.id.subjectListView);
		// Only pull-to-refresh is used, which is why `onLoadMore` does nothing.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);

	}

	@Override
	protected void setListeners() {
		upLoadingButton.setOnClickListener(upLoadClickListener);

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HistoryRecordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			}
		});
		listView.setRefreshListener(new XListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新时判断是否有网络是否有未上传记录
				if (NetUtil.isNetworkAvailable(mContext)) {
					requestSync();
				} else {
					// Without a network, the pull animation must be stopped here, because no reply
					// message will arrive to stop it.
					listView.stopRefresh();
					ToastUtil.show(mContext, "请连接网络");
				}
			}

			@Override
			public void onLoadMore() {

			}

		});
	}

	@Override
	protected void handleMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					listView.stopRefresh();
					// A non-empty server list is shown as it is. An empty one falls back to
					// `hasLocalRecords`, which replaces `records` with the local list before
					// showing it.
					if (records != null && records.size() > 0) {
						showRecords();
					} else if (hasLocalRecords()) {
						showRecords();
					} else {
						ToastUtil.show(mContext, "获取记录失败");
					}
					break;
				// Hides the upload bar.
				case 1:
					upLoadingLayout.setVisibility(View.GONE);
					break;
				case 1002:
					listView.stopRefresh();
					// On failure, local records are shown if any exist. Otherwise a toast reports
					// the failure.
					if (hasLocalRecords()) {
						showRecords();
					} else {
						ToastUtil.show(mContext, "获取记录失败");

					}
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * 刷新展示本地以及最新的列表
	 */
	private void refreshData() {
		// Must run before `hasLocalRecords`, which needs `studyInfo` for its query.
		studyInfo = CourseDao.loadSubject(AppPrefs.getUid(), AppPrefs.getSubjectId());
		// 先展示本地记录，有网络时再请求服务器
		if (hasLocalRecords()) {
			showRecords();
			if (NetUtil.isNetworkAvailable(this)) {
				requestSync();
			}
		} else {
			if (NetUtil.isNetworkAvailable(this)) {
				requestSync();
			} else {
				// No local data and no network: the upload bar is hidden and only a toast is
				// shown.
				upLoadingLayout.setVisibility(View.GONE);
				ToastUtil.show(this, "请连接网络");
			}
		}

	}

	/**
	 * 是否本地有记录
	 */
	private boolean hasLocalRecords() {
		// Besides answering the question, this call loads the local history into `records` as a
		// side effect, and callers rely on that before calling `showRecords`.
		records = CourseDao.loadHistory(AppPrefs.getUid(), studyInfo.getStudyId());
		if (records != null && records.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置展示本地记录
	 */
	private void showRecords() {
		titleView.setText(studyInfo.getStudyName() + "学习记录");
		if (records != null && records.size() > 0) {
			// Reuses the existing adapter when there is one. This avoids resetting the list when
			// the screen is refreshed.
			if (adapter != null) {
				adapter.setItems(records);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new HistoryAdapter(mContext, records);
				listView.setAdapter(adapter);
			}
		} else {
			ToastUtil.show(mContext.getApplicationContext(), "获取数据失败");
		}
		// 是否本地有未上传的记录
		if (CourseRecordDao.hasResults(AppPrefs.getUid())) {
			upLoadingLayout.setVisibility(View.VISIBLE);
		} else {
			upLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 先上传记录，然后请求记录
	 */
	private void requestSync() {
		// Starts the refresh indicator. It is stopped only when `handler` gets 1001 or 1002 from
		// `fetchRecords`.
		listView.startRefresh();
		if (CourseRecordDao.hasResults(AppPrefs.getUid())) {
			recordSyncTask = new CourseSyncManager(this);
			recordSyncTask.start();
			recordSyncTask.setCallback(loadListener);
		} else {
			fetchRecords();
		}

	}

	/**
	 * 请求最新的数据，更新本地记录表和展示
	 */
	private void fetchRecords() {
		// Both the callback's failure and a Volley error end as message 1002. Success stores the
		// list and sends 1001.
		CourseRecordRequest historyRequest = new CourseRecordRequest(this, studyInfo, new PromptCallback<ArrayList<CwareInfo>>() {
			@Override
			public void onSuccess(ArrayList<CwareInfo> list) {
				records = list;
				handler.sendEmptyMessage(1001);
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(1002);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(1002);
			}
		});
		// Queued under `TAG`, so `release` can cancel it when the screen goes away.
		BaseApplication.getInstance().addToRequestQueue(historyRequest, TAG);
	}

	@Override
	protected void release() {
		Logger.info("info", "release " + TAG + "'S  request");
		BaseApplication.getInstance().cancelRequests(TAG);
	}

}
