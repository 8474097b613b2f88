/*
 * Lists the current user's exam history for the session ID passed in the intent, with separate
 * counts of formal and mock attempts. handleMessage shows a progress dialog and starts a
 * background thread. That thread loads the records through ExamDao into the shared records field,
 * then posts message 1 to the Handler. The Handler dismisses the dialog and shows an empty state
 * when nothing came back. Otherwise it counts type 1 records as formal and the rest as mock, hides
 * the block for a zero count, and binds the records to the list adapter.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.RecordAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamHistory;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

import java.util.List;

public class ExamRecordActivity extends BaseActivity {
	private TextView backButton;
	private TextView titleText;
	private TextView actionButton;

	private TextView officialTimesText;
	private TextView virtualTimesText;
	private ListView recordList;

	private ModelApplication app;

	private ProgressDialog progressDialog;
	/**
	 * Written by the loader thread and read by the Handler only after message 1 arrives.
	 */
	private List<ExamHistory> records;
	private String sid;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exam_record);
	}

	@Override
	protected void init() {
		app = (ModelApplication) this.getApplication();
		app.appServices.pushActivity(this);
		sid = getIntent().getStringExtra("sid");
	}

	@Override
	protected void findViews() {

		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		titleText.setText("考试记录");
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setVisibility(View.GONE);

		virtualTimesText = (TextView) findViewById(R.id.tv_virtual_times);
		officialTimesText = (TextView) findViewById(R.id.tv_offical_times);
		recordList = (ListView) findViewById(R.id.lv_record);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.appServices.finishActivity(mContext);
				ExamRecordActivity.this.overridePendingTransition(0,
						R.anim.anim_right_in);
			}
		});
	}

	@Override
	protected void handleMessage() {
		// The dialog is created before the thread starts, so it always exists when the Handler
		// dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载考试记录...");
		progressDialog.show();
		LoadRecordsTask task = new LoadRecordsTask();
		new Thread(task).start();
	}

	/**
	 * Built with the no-argument constructor during activity construction, so its messages run on
	 * the thread that created the activity, where the views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// For null or empty records the dialog is already dismissed, and the no-data view
				// replaces the list, counts and divider.
				if (records == null || records.size() == 0) {
					showEmptyState();
					return;
				}
				int officialExamCount = 0;
				for (ExamHistory exam : records) {
					// type等于1，为正式考试次数
					if (exam.getType() == 1) {
						++officialExamCount;
					}
				}

				// Example: 5 records with 2 of type 1 give 2 formal and 3 mock.
				int mockExamCount = records.size() - officialExamCount;
				// A zero count hides only that block; its text is still set below.
				if (officialExamCount == 0) {
					hideOfficialLayout();
				}

				if (mockExamCount == 0) {
					hideVirtualLayout();
				}

				officialTimesText.setText("" + officialExamCount);
				virtualTimesText.setText("" + mockExamCount);

				RecordAdapter adapter = new RecordAdapter(
						ExamRecordActivity.this, records);
				recordList.setAdapter(adapter);
				break;

			default:
				break;

			}
		}
	};

	class LoadRecordsTask implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread; it only fills records and signals, leaving all view work
			// to the Handler.
			records = ExamDao.loadRecords(AppPrefs.getUid(), sid);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void release() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (SwipeDetector.isRightSwipe(ev, true)) {
			app.appServices.finishActivity(this);
			overridePendingTransition(0, R.anim.anim_right_in);
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/**
	 * Hides the divider, the count summary and the list, and shows the no-data text instead.
	 */
	private void showEmptyState() {

		((ImageView) findViewById(R.id.line_vertical))
				.setVisibility(View.GONE);

		findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
		((ListView) findViewById(R.id.lv_record)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.no_data))
				.setVisibility(View.VISIBLE);
	}

	private void hideOfficialLayout() {
		findViewById(R.id.tv_offical_lay).setVisibility(View.GONE);
	}

	private void hideVirtualLayout() {
		findViewById(R.id.tv_virtual_lay).setVisibility(View.GONE);
	}

}
