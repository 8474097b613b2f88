/*
 * Pages through the questions of a submitted exam one at a time in a ViewFlow;
 * AnswerResultDescriptionAdapter provides each question's result view. The paper, question list
 * and starting position are read from the Intent in initContentView, before findViews uses them to
 * build the adapter and the "n / total" counter. ViewSwitchListener receives later page switches.
 * Back opens a confirm dialog, the home button returns to SelectExamActivity, and the pull-down
 * button closes this page.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.AnswerResultDescriptionAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ConfirmDialog;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ViewFlow;

import java.util.ArrayList;

public class AnswerResultDescriptionActivity extends TitleBarActivity {

    TextView questionTypeText;

    TextView questionIndexText;
    private TextView totalNumText;

    private TextView questionStateText;

    private ViewFlow viewFlow; // 容纳切换View的容器
    
    private AnswerResultDescriptionAdapter adapter; // 适配器

    /**
     * The default is replaced by ExamSessionHelper.getUserId() in initContentView.
     */
    private String userId = "10086";

    ArrayList<ExamQuestion> questions;

    private ExamPaper examPaper;

    /**
     * Zero-based index of the first question to show, taken from the "currentPosition" extra
     * (default 0).
     */
    int currentPosition = 0;

    private int currentIndex = 1;

    Dialog exitDialog;
    
    @Override
    protected void initContentView() {
        super.initContentView();
        ExamSessionHelper.pageNavigator.addActivity(this);
        userId = ExamSessionHelper.getUserId();
        setContentView(R.layout.activity_answer_result_description);
        // The extras are read here rather than in initData because findViews already needs
        // examPaper and questions.
        Intent intent = getIntent();
        examPaper = (ExamPaper) intent.getSerializableExtra("ExamPaper");
        questions = (ArrayList<ExamQuestion>) intent
                .getSerializableExtra("questions");
        currentPosition = intent.getIntExtra("currentPosition", 0);
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleBar.setLeftButtonBackground(R.drawable.home_button);
        titleBar.setRightButtonBackground(R.drawable.pull_down_button);
        viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
        questionTypeText = (TextView) findViewById(R.id.tv_ques_type);
        questionIndexText = (TextView) findViewById(R.id.tv_question_index);
        questionStateText = (TextView) findViewById(R.id.tv_question_state);
        totalNumText = (TextView) findViewById(R.id.tv_total_num);
        // The "ExamPaper" extra is required, because its name is read without a null check.
        titleBar.setMiddleText(examPaper.getPaperName());
        // With a null or empty list, no adapter is created and the counter texts are left unset.
        // onResume then skips the refresh.
        if (hasQuestions()) {
            adapter = new AnswerResultDescriptionAdapter(this, questions);
            viewFlow.setAdapter(adapter, currentPosition);
            totalNumText.setText(" / " + questions.size());
            // Shown one-based. Example: currentPosition 0 with 10 questions displays "1" beside "
            // / 10".
            questionIndexText.setText((currentPosition + 1) + "");
        }
    }

    @Override
    protected void setListeners() {
        viewFlow.setOnViewSwitchListener(new ViewSwitchListener(this));
        
    }
    
    @Override
    protected void initData() {
    }
    
    @Override
    protected void onLeftButtonClick() {
    	ExamSessionHelper.pageNavigator.backTo(SelectExamActivity.class);
    	overridePendingTransition(0, R.anim.anim_right_in);
    }
    
    @Override
    protected void onRightButtonClick() {
    	overridePendingTransition(R.anim.push_up_in, R.anim.push_no_anima);
    	ExamSessionHelper.pageNavigator.finishActivity(this);
    }

    private boolean hasQuestions() {
        return questions != null && questions.size() != 0;
    }
    
    @Override
    protected void onResume() {
        // Redraws the question pages when the screen returns to the foreground; adapter is null
        // when there were no questions.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Empties the list and drops the reference when the activity is destroyed.
        if (questions != null) {
            questions.clear();
        }
        questions = null;
        super.onDestroy();
    }
    /**
     * Left empty so the default finish never runs from here; Back is handled in onKeyDown instead.
     */
    @Override
    public void onBackPressed() {

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back is always consumed and asks for confirmation instead of closing the page.
            	handled = true;
                showExitDialog();
                break;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }
    
    private void showExitDialog() {
    	// The dialog is built once and reused. "否" goes to an ExitCancelListener, and "是" goes to
    	// a new ExamSessionHelper bound to this activity.
    	if (exitDialog == null) {
    		ConfirmDialog.Builder builder = new ConfirmDialog.Builder()
    		.setTitle("提醒").setMessage("你是否要去选择试卷页面？").setNegativeText("否").setNegativeListener(new ExitCancelListener(this))
    		.setPositiveText("是").setPositiveListener(new ExamSessionHelper(this));
    		exitDialog = ConfirmDialog.create(this, builder);
		}
    	exitDialog.show();
	}
    
}
