/*
 * Pages through the questions one at a time in a ViewFlow to show the explained answers, starting
 * at the "currentPosition" extra. The header shows the 1-based index, the total and the current
 * question type. The switch listener keeps the header and currentPosition in step as the user
 * swipes. The action button and the hardware back key simply finish this page. The toolbar back
 * button asks before popping to SelectExamActivity. The question list is cleared when the activity
 * is destroyed.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.AnswerDescriptionAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ViewFlow;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;

/**
 * 描述：　　　　详细答题解析页
 * 
 */
public class AnswerResultDescriptionActivity extends BaseActivity {

	// 试题集合，用于查看解析
	private ArrayList<Question> questions;

	private AnswerDescriptionAdapter adapter;

	// 自定义viewFlow
	private ViewFlow viewFlow;

	// 当前页面位置
	private int currentPosition = 0;

	// 原始题总数
	private TextView totalText;

	// 题目索引
	private TextView indexText;

	// 题目类型
	private TextView questionTypeText;

	private TextView backButton;

	private TextView titleText;

	private TextView actionButton;

	private ModelApplication app;

	// 试卷
	private ExamInfo examPaper;

	private String userId = "";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_answer_result_description);

	}

	/**
	 * Reads the Intent extras here, before findViews, because findViews uses examPaper and
	 * questions to build the title and the pager.
	 */
	@Override
	protected void init() {
		app = (ModelApplication) this.getApplication();
		app.appServices.pushActivity(this);
		userId = AppPrefs.getUid();
		Intent data = getIntent();
		examPaper = (ExamInfo) data.getSerializableExtra("ExamPaper");
		questions = (ArrayList<Question>) data.getSerializableExtra("questions");
		currentPosition = data.getIntExtra("currentPosition", 0);
	}

	@Override
	protected void findViews() {
		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		backButton.setBackgroundResource(R.drawable.home_btn);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		// The title is the exam type string itself.
		titleText.setText(examPaper.getExamType());

		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setBackgroundResource(R.drawable.answercard_btn_up);

		viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
		questionTypeText = (TextView) findViewById(R.id.tv_ques_type);
		indexText = (TextView) findViewById(R.id.tv_question_index);
		totalText = (TextView) findViewById(R.id.tv_total_num);

		// With no questions the adapter stays null and the pager and counters are never filled.
		// onResume checks for this.
		if (hasQuestions()) {
			adapter = new AnswerDescriptionAdapter(AnswerResultDescriptionActivity.this,
					questions);
			// Opens the pager directly at the requested question instead of the first one.
			viewFlow.setAdapter(adapter, currentPosition);
			totalText.setText(" / " + questions.size());
			// Positions start at 0 while the display starts at 1. Position 4 of 20 shows "5" next
			// to " / 20".
			indexText.setText((currentPosition + 1) + "");
		}

	}

	@Override
	protected void setListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.appServices.finishActivity(mContext);
				overridePendingTransition(R.anim.push_no_anima, R.anim.push_up_out);
			}
		});

		// 滑动列表，上方题型和序号随之变化
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				// The position reported by the pager is used directly as an index into questions.
				// The adapter must list the questions in that same order.
				currentPosition = position;
				Question question = questions.get(position);
				questionTypeText.setText(question.questionType);
				indexText.setText((position + 1) + "");
			}
		});

	}

	@Override
	protected void handleMessage() {

	}

	private boolean hasQuestions() {
		return questions != null && questions.size() != 0;
	}

	@Override
	protected void onResume() {
		// Refreshes the pages on return in case the shared Question objects changed while away.
		if (adapter != null) adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The list is emptied before the reference is dropped.
		if (questions != null) questions.clear();
		questions = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the toolbar back button, the back key leaves without a confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			app.appServices.finishActivity(mContext);
			overridePendingTransition(R.anim.push_no_anima, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击返回按钮时确认是否去选择试卷页面
	 */
	private void confirmExit() {

		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(mContext);
		dialog.show();
		DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog.getConfirmView();
		confirmView.messageView.setText("你是否要去选择试卷页面？");
		confirmView.cancelView.setText("否");
		confirmView.deleteView.setText("是");
		confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		confirmView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				app.appServices.popUntil(SelectExamActivity.class);
				overridePendingTransition(0, R.anim.anim_right_in);

			}
		});

	}

	@Override
	protected void release() {

	}

}
