/*
 * Shows the score of a submitted exam from the ExamScore in the "result" extra. The screen shows
 * the correct rate, cost time, a pie of score against total, the number of questions done, and a
 * pass or fail message. The action button appears only when the result carries correct answers. It
 * reopens AnswerCardActivity with this activity's own Intent, which still holds "questions" and
 * "ExamPaper". "Read note" opens the exam description page. The toolbar back button and the
 * hardware back key both ask for confirmation, then pop to SelectExamActivity.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.CirclePieView;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

/**
 * 描述：　　　　答题结果页
 * 
 */
public class AnswerResultActivity extends BaseActivity implements View.OnClickListener {

	// back键 换考
	private TextView backButton;

	// 标题
	private TextView titleText;

	// 查看解析
	private TextView actionButton;

	// 圆形进度条
	private CirclePieView pieView;

	// 考试结果
	private ExamScore examResult;

	// 阅读考试说明
	private TextView readNoteText;

	// 时间统计
	private TextView timeCountText;

	// 正确率统计
	private TextView rightCountText;

	// 已做统计
	private TextView doCountText;

	/**
	 * Looked up in showResultDesc rather than in findViews.
	 */
	private TextView resultDescText;

	// 试卷
	private ExamInfo examPaper;

	private ModelApplication app;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_answer_result);
	}

	@Override
	protected void init() {
		app = (ModelApplication) this.getApplication();
		app.appServices.pushActivity(this);
	}

	@Override
	protected void findViews() {
		// actionbar
		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		backButton.setBackgroundResource(R.drawable.home_btn);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		titleText.setText("答题结果");

		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setBackgroundResource(R.drawable.answercard_btn_down);

		pieView = (CirclePieView) findViewById(R.id.circlePieView);

		readNoteText = (TextView) findViewById(R.id.exam_read_note);

		timeCountText = (TextView) findViewById(R.id.exam_time_count);
		rightCountText = (TextView) findViewById(R.id.exam_right_count);
		doCountText = (TextView) findViewById(R.id.exam_do_count);
	}

	@Override
	protected void setListeners() {
		readNoteText.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@Override
	protected void handleMessage() {
		Intent data = getIntent();
		examPaper = (ExamInfo) data.getSerializableExtra("ExamPaper");
		// 答题结果

		examResult = (ExamScore) data.getSerializableExtra("result");

		// 正确率
		rightCountText.setText(examResult.getCorrectRate());
		// 花费的时间
		timeCountText.setText(examResult.getCostTime());
		// 正确结果和标准分饼状图
		pieView.setScore(examResult.getScore(), examResult.getTotalScore());
		// 已做题数
		int doNum = examResult.getTotalNum() - examResult.getUnDoNum();
		doCountText.setText(String.valueOf(doNum));
		// 如果没有查看结果的权限，则把查看结果隐藏起来
		if (examResult.getHasCorrectAnswers()) {
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
		}
		showResultDesc();
	}

	/**
	 * 根据返回的分数，显示结果说明
	 */
	private void showResultDesc() {
		resultDescText = (TextView) findViewById(R.id.tv_result_desc);
		// 60分以上显示 恭喜，需要考生阅读说明
		if (examResult.getScore() >= 60) {
			resultDescText.setText("恭喜你通过了考试！请查看考试说明，进行相关操作");
		} else {// 60分以下显示未通过
			// Example: with a maximum of 3 attempts and 2 used, the difference is 1 and the
			// re-register text shows. With 1 used the difference is 2 and the keep-going text
			// shows.
			if (AppPrefs.getExamMaxNum()
					- AppPrefs.getUserExamNum() <= 1) {// 计数是考前的，本次考试也算一次
				resultDescText.setText("未通过考试，继续努力吧！请查看考试说明，重新报名或学习");
			} else {
				resultDescText.setText("很遗憾，未通过考试！继续加油");
			}
		}
	}

	// 点击事件,实现答题结果查看
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				confirmExit();
				break;
			// 实现考试说明页面跳转
			case R.id.exam_read_note: {

				Intent intent = new Intent(mContext,
						ExamDecriptionActivity.class);
				intent.putExtra("ExamPaper", examPaper);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_left_out);
			}
				break;
			case R.id.actionButton:

				// Changes the class of this activity's own Intent and reuses it. All of its
				// extras, including "result", go to AnswerCardActivity.
				startActivity(getIntent().setClass(AnswerResultActivity.this,
						AnswerCardActivity.class));
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_no_anima);

				break;

		}

		super.onClick(v);

	}

	/**
	 * The dialog's delete button serves as "是" and pops back to SelectExamActivity. Its cancel
	 * button only dismisses the dialog.
	 */
	private void confirmExit() {

		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(
				mContext);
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

	/**
	 * 点击back键触发事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down event opens the dialog, so holding back does not stack several
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void release() {

	}
}
