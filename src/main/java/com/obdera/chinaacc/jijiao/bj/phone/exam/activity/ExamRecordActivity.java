/*
 * Lists the user's exam records for one sid. initData shows a progress dialog and starts
 * LoadRecordsTask on a new thread. The task queries ExamDao with the app's uid and that sid,
 * stores the result in records, and sends message 1 to handler, an ExamRecordHandler built with
 * this activity. showNoData, hideOfficialLayout and hideVirtualLayout are the view toggles left
 * for that handler side to call.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.db.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamRecord;
import com.obdera.chinaacc.jijiao.bj.phone.ui.TouchEventUtil;

import java.util.List;

/**
 * 考试记录页面
 * 
 * 
 */
public class ExamRecordActivity extends TitleBarActivity {

	TextView virtualTimesView;
	TextView officialTimesView;
	ListView recordList;
	private String sid;
	List<ExamRecord> records;
	ProgressDialog loadingDialog;//加载考试记录时弹出的进度条

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_exam_record);
		app.activityManager.addActivity(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		virtualTimesView = (TextView) findViewById(R.id.tv_virtual_times);
		officialTimesView = (TextView) findViewById(R.id.tv_offical_times);
		recordList = (ListView) findViewById(R.id.lv_record);
		titleBar.setMiddleText("考试记录");
		titleBar.showLeftButton();
		titleBar.hideRightButton();
	}

	@Override
	protected void bindListeners() {
		
	}

	@Override
	protected void initData() {
		// sid has to be read before the thread starts, because LoadRecordsTask reads this field.
		sid = getIntent().getStringExtra("sid");
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载考试记录...");
		loadingDialog.show();
		new Thread(new LoadRecordsTask()).start();
	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
		finishWithAnim (this);
	}
	
	class LoadRecordsTask implements Runnable {

		@Override
		public void run() {
			// Runs off the UI thread. records is assigned before the message is sent, so it is
			// already set when message 1 is handled.
			ExamDao dao = new ExamDao(ExamRecordActivity.this);
			records = dao.queryRecords(app.getUid(), sid);
			handler.sendEmptyMessage(1);
		}

	}

	// 记录加载完成后由该Handler刷新界面
	private Handler handler = new ExamRecordHandler(this);
	
	/**
	 * 没有考试记录 隐藏其它控件
	 */
	
	final void showNoData() {
		((ImageView) findViewById(R.id.line_vertical)).setVisibility(View.GONE);
		// Replaces the record area with the no-data text by hiding the divider, this block and the
		// list.
		findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
		((ListView) findViewById(R.id.lv_record)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
	}
	
	final void hideOfficialLayout() {
		findViewById(R.id.tv_offical_lay).setVisibility(View.GONE);
	}
	
	
	final void hideVirtualLayout() {
		findViewById(R.id.tv_virtual_lay).setVisibility(View.GONE);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (TouchEventUtil.shouldFinish(ev, true)) {
			this.finishWithAnim (this);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
