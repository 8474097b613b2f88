/*
 * Shows the score summary of a finished exam using the ExamResult and ExamPaper from the launching
 * Intent: correct rate, time used, total and unanswered counts, a correct/error pie chart and a
 * pass or fail message. The right title button reopens the answer card and is visible only when
 * the result allows it. The left button returns to SelectExamActivity, and the explanation row
 * opens ExamDecriptionActivity for the same paper.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamResult;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.CirclePieView;

public class AnswerResultActivity extends TitleBarActivity {

    private TextView resultDescText;
    private TextView correctRateText;
    private TextView costTimeText;
    private TextView totalNumText;
    private TextView undoNumText;
    private CirclePieView circlePieView;
    private LinearLayout explainLayout;
   
    private ExamPaper examPaper;
    private ExamResult examResult;
    

    
    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_answer_result);
        ExamSessionHelper.pageNavigator.addActivity(this);
    }
    
    @Override
    protected void findViews() {
        super.findViews();
        circlePieView = (CirclePieView) findViewById(R.id.circlePieView);
        correctRateText = (TextView) findViewById(R.id.tv_correct_rate);
        costTimeText = (TextView) findViewById(R.id.tv_cost_time);
        totalNumText = (TextView) findViewById(R.id.tv_total_num);
        undoNumText = (TextView) findViewById(R.id.tv_undo_num);
        explainLayout = (LinearLayout)findViewById(R.id.ll_exam_explain);
    }

    @Override
    protected void setListeners() {
        explainLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleBar.setRightButtonBackground(R.drawable.pull_down_button);
        titleBar.setLeftButtonBackground(R.drawable.home_button);
        titleBar.setMiddleText("答题结果");
        Intent intent = getIntent();
        examPaper = (ExamPaper) intent.getSerializableExtra("ExamPaper");
        // The "result" extra is required; it is dereferenced without a null check.
        examResult = (ExamResult) intent.getSerializableExtra("result");
        correctRateText.setText(examResult.getCorrectRate());
        costTimeText.setText(examResult.getCostTime());
        totalNumText.setText(String.valueOf(examResult.getTotalCount()));
        undoNumText.setText(String.valueOf(examResult.getUndoCount()));
        circlePieView.setProgress(examResult.getCorrectPercent(), examResult.getErrorPercent());
        // Whether the answer card can be reopened is decided by the result, not by this screen.
        if (examResult.canViewAnswerCard()) {
            titleBar.showRightButton();
        }else {
            titleBar.hideRightButton();
        }
        showResultDescription();
    }

    /**
     * 显示本次考试结果描述
     */
    private void showResultDescription() {
    	// A correct percentage of 60 or more passes. Below that, the message depends on remaining
    	// attempts, examTotal − examCount. Example: 59 with examTotal 3 and examCount 3 leaves 0
    	// and shows the no-attempts-left text; with examCount 2 it shows the keep-trying text.
    	resultDescText = (TextView) findViewById(R.id.tv_result_desc);
        if (examResult.getCorrectPercent() >= 60) {
        	resultDescText.setText("恭喜你通过了考试！请查看考试说明，进行相关操作");
        } else {
            if (ExamSessionHelper.examTotal - ExamSessionHelper.examCount <= 0) {
                // 使用完了考试机会
            	resultDescText.setText("未通过考试，继续努力吧！请查看考试说明，重新报名或学习");
            } else {
            	resultDescText.setText("很遗憾，未通过考试！继续加油");
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_exam_explain:
                intent = new Intent(this, ExamDecriptionActivity.class);
                intent.putExtra("ExamPaper", examPaper);
                startActivityWithAnim(intent);
                break;
            
            default:
                break;
        }
        super.onClick(view);
    }

    
    @Override
    protected void onLeftButtonClick() {
    	// Returns to the paper selection screen through the navigator, closing the exam screens it
    	// has registered above it.
    	ExamSessionHelper.pageNavigator.backTo(SelectExamActivity.class);
    	overridePendingTransition(0, R.anim.anim_right_in);
    }
    
    @Override
    protected void onRightButtonClick() {
        // This screen's own Intent is reused with only the class changed. Every extra it received
        // is therefore forwarded, and AnswerCardActivity reads "ExamPaper", "questions",
        // "questionsCache" and "sid" from it, so whoever opens this screen must supply them.
        Intent intent=getIntent();
        intent.setClass(this, AnswerCardActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_no_anima);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// The first Back press (repeat count 0) is consumed and does nothing.
            	// Auto-repeated Back events, with a repeat count above 0, fall through to the
            	// default handling.
            	handled = event.getRepeatCount() == 0;
                break;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }
    
}
