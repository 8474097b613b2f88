/*
 * Displays the description of the exam paper passed in the intent, rendered from HTML, under a
 * title chosen by exam type. init must run before findViews, which dereferences examPaper without
 * a check. The back button and a right swipe both close the screen through the application's
 * activity services with the same exit animation.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

public class ExamDecriptionActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleText;
	private TextView actionButton;
	private TextView descriptionText;
	private ExamInfo examPaper;
	private ModelApplication app;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exam_description);
	}

	@Override
	protected void init() {
		app = (ModelApplication) this.getApplication();
		app.appServices.pushActivity(this);
		examPaper = (ExamInfo) getIntent().getSerializableExtra("ExamPaper");
	}

	@Override
	protected void findViews() {

		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		// Hidden, and no listener is attached to it in setListeners.
		actionButton.setVisibility(View.GONE);
		descriptionText = (TextView) findViewById(R.id.descrition_content);
		// Only the formal exam type gets the exam-description title; every other type is titled as
		// a mock exam.
		if ("正式考试".equals(examPaper.getExamType())) {
			titleText.setText("考试说明");
		} else {
			titleText.setText("模考说明");
		}
		descriptionText.setText(Html.fromHtml(examPaper.getExamShuoming()));
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.appServices.finishActivity(mContext);
				ExamDecriptionActivity.this.overridePendingTransition(0,
						R.anim.anim_right_in);
			}
		});
	}

	@Override
	protected void handleMessage() {

	}

	@Override
	protected void release() {

	}

	/**
	 * Right swipes are consumed and close the screen; all other touches dispatch normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (SwipeDetector.isRightSwipe(ev, true)) {
			app.appServices.finishActivity(mContext);
			overridePendingTransition(0, R.anim.anim_right_in);
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

}
