/*
 * Shows the chosen exam paper's description, rendered from HTML, under a title picked by exam
 * type. It only reads the ExamPaper passed in the Intent, and it closes via the left button or a
 * touch that TouchEventUtil accepts.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.text.Html;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.ui.TouchEventUtil;

/**
 * 考试说明界面
 * 
 * 
 */
public class ExamDecriptionActivity extends TitleBarActivity  {


	private TextView descriptionView;
	private ExamPaper examPaper;

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_exam_description);
		app.activityManager.addActivity(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		descriptionView = (TextView) findViewById(R.id.descrition_content);
		// The extra is cast and used without a null check, so the caller must supply an ExamPaper
		// under "ExamPaper", as ExamBaseCenterActivity does.
		examPaper = (ExamPaper) getIntent().getSerializableExtra("ExamPaper");
		titleBar.showLeftButton();
		// Only the exact text "正式考试" selects the formal title; anything else gets the mock-exam
		// title.
		if ("正式考试".equals(examPaper.getExamType())) {
			titleBar.setMiddleText("考试说明");
		} else {
			titleBar.setMiddleText("模考说明");
		}
		descriptionView.setText(Html.fromHtml(examPaper.getDescription()));
	}

	@Override
	protected void bindListeners() {
	}



	@Override
	protected void initData() {

	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
		finishWithAnim (this);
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
