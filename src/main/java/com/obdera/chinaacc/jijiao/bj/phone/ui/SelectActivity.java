/*
 * Lists the user's study subjects for a region and sends the chosen one to MainActivity after
 * checking its end date. Online, any unsynced local study history is posted first; the server
 * study time is fetched next, and after that, subjects are read from the local course store.
 * Offline, local subjects are shown straight away. Each time the list is shown, remaining unsynced
 * history brings up a dialog whose confirm button reruns initData. Tapping a row checks the days
 * left before the subject ends: 15, 10 or 5 give a warning and then enter, negative values warn
 * and block, and any other value enters directly.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.YearAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.StudyTimeRequest;
import com.obdera.chinaacc.jijiao.bj.phone.request.XmlPostRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.SelectView;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.MessageDialog;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SelectActivity extends BaseUiActivity implements XListView.RefreshListener {
	/**
	 * Backs the list adapter and is refilled by showSubjects; selectedIndex indexes into it.
	 */
	List<StudyRecord> subjects = new ArrayList<StudyRecord>();

	/**
	 * Static, so the last choice is shared by every instance of this screen.
	 */
	static int selectedIndex = 0;

	String userId = "";
	MessageDialog messageDialog;

	@Override
	protected void setContentLayout() {
		selectView = new SelectView();
		setContentView(selectView.createContentView(this));
		selectView.initList();
		selectView.setRefreshListener(this, 9525);
	}

	SelectView selectView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void addToStack() {
		userId = AppPrefs.getUid();

		region = (Region) getIntent().getExtras().getSerializable(
				"region");

		// When the "skip" extra is true, the back key opens an exit dialog instead of leaving.
		skipEnabled = getIntent().getExtras().getBoolean("skip", false);

		selectView.setActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadStudyTime(true);
			}
		});

	}

	@Override
	protected void initData() {
		boolean netWorking = NetUtil.isConnected(this);
		if (netWorking) {
			boolean hasRecord = CourseRecordDao.hasResults(userId);
			if (hasRecord) {
				Cursor c = CourseRecordDao.queryRecords(userId);
				String uploadURL = appendQueryParams("http://api.example/MobileApi/JxjyUpload/SetHistory", null);
				// On success, studyOkListener runs; on failure, syncOkListener runs. Both end in
				// loadStudyTime(false).
				XmlPostRequest request = new XmlPostRequest(
						uploadURL, studyOkListener, syncOkListener);
				String xml = cursorToXmlWithAgent(false, c);
				c.close();
				Log.d("test", xml + "----studyTime");
				request.setParams(new String[] { xml });
				application.addToRequestQueue(request, className);
			} else { // 取服务器学习时间
				loadStudyTime(false);
			}

		} else {

			List<StudyRecord> localSubjects = loadLocalSubjects();// 选本地
			showSubjects(localSubjects);
		}
	}

	/**
	 * showDialog picks a blocking progress dialog (action button and pull-to-refresh) or the
	 * inline loading view (startup).
	 */
	private void loadStudyTime(boolean showDialog) {
		if (showDialog)
			selectView.showProgressDialog();
		else
			selectView.showLoadingView();
		String studyTimeURL = buildUrl("http://api.example/MobileApi/JxjyStudyTime/GetUserStudyTime");
		application.addToRequestQueue(new StudyTimeRequest(
				studyTimeURL, new Response.Listener<Map<String, Object>>() {

					@Override
					public void onResponse(Map<String, Object> json) {
						// Only a positive value updates the label; it is multiplied by 60 before
						// formatting, so 90 becomes 5400.
						if (json != null
								&& Integer.parseInt(json.get("studyTime") + "") > 0) {
							String time = TimeUtil.formatTime((Integer
									.parseInt(json.get("studyTime") + "")) * 60);
							selectView.setStudyTime(time);
						}

						// Both the success and error paths go on to show subjects from the local
						// store.
						List<StudyRecord> localSubjects = loadLocalSubjects();// 优先选本地
						showSubjects(localSubjects);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						List<StudyRecord> localSubjects = loadLocalSubjects();// 选本地
						showSubjects(localSubjects);
					}
				}), className);

	}

	private void showSubjects(List<StudyRecord> list) {
		boolean isEmpty = list == null || list.isEmpty();
		final LoadError loadView = selectView.getLoadErrorView();
		// An empty result is queried again only when the device is online.
		if (isEmpty) {
			if (NetUtil.isConnected(this)) {
				List<StudyRecord> localSubjectList = CourseDao.loadSubjects(AppPrefs.getUid());
				list = localSubjectList;
			}
		}

		// Offline with nothing to show, the error view appears without a new message.
		if (list == null || list.isEmpty()) {
			loadView.setVisibility(View.VISIBLE);
			if (NetUtil.isConnected(this))
				loadView.setErrMessage("数据加载失败,请稍后重试");

		} else {
			subjects.clear();
			subjects.addAll(list);
			selectView.setAdapter(new YearAdapter(this, null, subjects));
		}

		// 取学习时间后检查是否有需要上传的学习记录

		boolean hasRecord = CourseRecordDao.hasResults(userId);
		if (hasRecord) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("您有未同步的学习时长，是否联网同步？")
					.setPositiveButton("同步", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							initData();
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", null).show();

		}
	}

	final List<StudyRecord> loadLocalSubjects() {
		List<StudyRecord> result = CourseDao.loadSubjects(AppPrefs.getUid());
		return result;
	}

	@Override
	protected void bindListeners() {

		selectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not its position, is what indexes subjects.
				selectedIndex = (int) id;
				initManagers();
			}
		});

		selectView.getLoadErrorView().setRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});

	}

	/**
	 * Despite the name, this handles a failed history upload: nothing is deleted and study time is
	 * reloaded.
	 */
	private Response.ErrorListener syncOkListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadStudyTime(false);

		}
	};

	/**
	 * Local history is deleted only on code "1", and study time is reloaded either way.
	 */
	private Response.Listener<Map<String, String>> studyOkListener = new Response.Listener<Map<String, String>>() {

		@Override
		public void onResponse(Map<String, String> json) {
			if (json != null) {
				boolean updated = "1".equals(json.get("code"));
				if (updated) {
					CourseRecordDao.deleteResults(userId);
				}
			}

			loadStudyTime(false);
		}
	};

	Response.ErrorListener studyErrListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadStudyTime(false);

		}
	};

	Response.Listener<Map<String, String>> syncErrListener = new Response.Listener<Map<String, String>>() {

		@Override
		public void onResponse(Map<String, String> json) {
			loadStudyTime(false);

		}
	};

	private boolean skipEnabled = false;

	Region region;

	/**
	 * With no end date, remainingDays stays 29, which falls into the default branch and enters
	 * without a warning.
	 */
	public void initManagers() {
		Logger.log("info", "***************" + selectedIndex);
		String expireDate = CourseDao.loadSubjectEndDate(userId,
				subjects.get(selectedIndex).getStudyId());
		int remainingDays = 29;
		if (!"".equals(expireDate)) {
			Date expire = DateUtils.parseDate(expireDate, "yyyy/MM/dd");
			remainingDays = DateUtils.daysBetween(new Date(), expire);
		}

		// Only exactly 15, 10 or 5 days warn; for example, 14 days enters directly, while -3 shows
		// the expired message with "-3" appended and sets accountStatus to 1.
		switch (remainingDays) {
		case 15:
		case 10:
		case 5:
			showDialog("距离关课还有" + remainingDays + "天,请加紧考试");
			accountStatus = 0;
			break;
		default:
			if (remainingDays < 0) {
				showDialog("账号已经失效,请联系客服" + remainingDays);
				accountStatus = 1;
			} else {
				Log.d(className, remainingDays + "天间隔");
				enterMain();
			}
			break;
		}

	}

	/**
	 * Read by the dialog's OK button: 0 goes on to MainActivity, 1 only dismisses.
	 */
	static int accountStatus = 0;

	/**
	 * Passes the "subjects" and "region" extras that MainActivity.addToStack reads.
	 */
	final void enterMain() {
		Bundle bundle = new Bundle();

		bundle.putSerializable("subjects",
				subjects.get(selectedIndex));
		bundle.putSerializable("region", region);
		openActivity(MainActivity.class, bundle);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	private void showDialog(String message) {
		messageDialog = new MessageDialog(context);
		messageDialog.setTitle("温馨提醒");
		messageDialog.setMessage(message);
		// The dialog's exam view is reused as the OK button.
		messageDialog.getExamView().setText("ok");
		messageDialog.getExamView().setOnClickListener(itemClickListener);
		messageDialog.show();
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			messageDialog.dismiss();
			if (accountStatus == 0) {
				enterMain();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && skipEnabled) {
			showExitDialog(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		loadStudyTime(true);
	}

	@Override
	public void onLoadMore() {

	}

}
