/*
 * Shows the answer card for an exam paper. It counts questions by answer state, and its bottom
 * button either submits the paper or, after submission, opens a question-by-question result
 * review. The paper, question list, question cache and session ID all come from the launching
 * Intent. Which mode is shown follows the static StartExamActivity.submitted flag, not state held
 * by this activity. Submitting hands everything to ExamSubmitTask with a SubmitCallback and stops
 * the shared StartExamActivity.timer. Leaving the screen goes through
 * ExamSessionHelper.pageNavigator, which registers the activity in initContentView.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.AnswerCardAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamProgressStore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.data.ExamDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.data.ExamQuestionDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamQuestionCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.QuestionItem;
import com.obdera.chinaacc.jijiao.bj.phone.exam.task.ExamSubmitTask;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardActivity extends TitleBarActivity {

    private Button commitButton;

    private TextView doneCountText;

    private TextView noDoneCountText;

    private ListView answerListView;

    private AnswerCardAdapter answerCardAdapter;

    /**
     * The default is replaced by ExamSessionHelper.getUserId() in initContentView. saveExamRecord
     * uses it as part of the progress-store key.
     */
    private String userId = "10086";

    ExamPaper examPaper;

    /**
     * 1 when the paper name is exactly "正式考试", otherwise 0; it is passed to ExamSubmitTask.
     */
    private int examType;

    private String sessionId;



    ArrayList<ExamQuestion> questions;

    /**
     * Taken from the launching Intent and written back only by saveExamRecord.
     */
    private ExamQuestionCache questionsCache;

    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_answer_card);
        // Registered with the navigator so finishActivity and backTo calls from this and other
        // exam screens can close it.
        ExamSessionHelper.pageNavigator.addActivity(this);
        userId = ExamSessionHelper.getUserId();
    }

    @Override
    protected void findViews() {
        super.findViews();
        answerListView = (ListView) findViewById(R.id.lv_answercard);
        commitButton = (Button) findViewById(R.id.btn_commit);
        doneCountText = (TextView) findViewById(R.id.tv_already_do_num);
        noDoneCountText = (TextView) findViewById(R.id.tv_no_do_num);
        // The card has no left button; the right pull-up button closes it.
        titleBar.hideLeftButton();
        titleBar.setMiddleText("答题卡");
        titleBar.setRightButtonBackground(R.drawable.pull_up_button);
        titleBar.findViewById(R.id.left_line).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setListeners() {
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void onRightButtonClick() {
        // Both branches leave with push_up_out. After submission the entering screen uses
        // push_no_anima; before it, finishWithAnimation uses no enter animation.
        if (StartExamActivity.submitted) {
            ExamSessionHelper.pageNavigator.finishActivity(this);
            overridePendingTransition(R.anim.push_no_anima, R.anim.push_up_out);
        } else {
            finishWithAnimation();
        }

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The "ExamPaper" extra is required, because getPaperName is called without a null check.
        // This method also relies on answerListView having been found in findViews.
        examPaper = (ExamPaper) intent.getSerializableExtra("ExamPaper");
        sessionId = intent.getStringExtra("sid");
        if ("正式考试".equals(examPaper.getPaperName())) {
            examType = 1;
        } else {
            examType = 0;
        }
        Logger.info(logTag, "getExamType" + examType);
        questions = (ArrayList<ExamQuestion>) intent
                .getSerializableExtra("questions");
        questionsCache = (ExamQuestionCache) intent
                .getSerializableExtra("questionsCache");
        // The serialized questions are converted to QuestionItem rows for the list.
        // AnswerCardItemListener receives row taps.
        List<QuestionItem> list = ExamQuestionDao.toQuestionItems(questions);
        answerCardAdapter = new AnswerCardAdapter(this, list,
                new AnswerCardItemListener(this));
        answerListView.setAdapter(answerCardAdapter);
        Logger.info(logTag, "StartExamActivity.isCommitPaper   " + StartExamActivity.submitted);
        showExamStatus(StartExamActivity.submitted);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_commit:
                // The same button submits the paper before submission and opens the review
                // afterwards.
                if (StartExamActivity.submitted) {

                    intent = new Intent(this, AnswerResultDescriptionActivity.class);
                    // The review starts at the first question and receives the same question list
                    // and paper.
                    intent.putExtra("currentPosition", 0);
                    intent.putExtra("questions", questions);
                    intent.putExtra("ExamPaper", examPaper);
                    startActivityWithAnim(intent);

                } else {
                    showProgress("正在提交试卷");
                    submitExam(questions);
                }
                break;

            default:
                break;
        }
        // The click is also passed to TitleBarActivity's own handler after this activity's
        // handling.
        super.onClick(view);
    }

    /**
     * 提交考试
     */
    private void submitExam(ArrayList<ExamQuestion> questions) {
        // The user ID is read from the helper again instead of using the field.
        String userId = ExamSessionHelper.getUserId();
        String pkId = ExamSessionHelper.getPkId();
        String costTime = StartExamActivity.timer.getCostTime();
        ExamSubmitTask task = new ExamSubmitTask(this, userId, sessionId, pkId, examPaper, questions, costTime,
                examType);
        task.setCallback(new SubmitCallback(this, questions));
        // The timer is stopped only after submit() returns; the cost time was already read before
        // the task was built.
        task.submit();
        StartExamActivity.timer.stop();
    }

    /**
     * 显示试卷状态信息
     */
    private void showExamStatus(boolean isCommit) {
        // Status 3 counts as correct, 4 as wrong (kept in num_done), and 0 as not done. Any other
        // status is counted in none of them.
        int num_done = 0;
        int num_undo = 0;
        int num_correct = 0;
        int totalCount = questions.size();

        for (ExamQuestion question : questions) {
            int status = question.getAnswerState();
            // 3: 答对, 4: 答错, 0: 未做
            if (status == 3) {
                num_correct++;
            } else if (status == 4) {
                num_done++;
            } else if (status == 0) {
                num_undo++;
            }
        }

        // The branch follows the static flag, not the isCommit parameter.
        if (StartExamActivity.submitted) {
            titleBar.hideLeftButton();
            titleBar.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
            commitButton.setText("答题结果");
            commitButton.setClickable(true);
            // After submission the two labels change meaning. The first shows the status-4 count
            // with a red icon, and the second shows the status-3 count with a green icon.
            doneCountText.setText("错误: " + num_done);

            Drawable drawable = getResources().getDrawable(R.drawable.answercard_image_redbglittle);
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so they
            // are set to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            doneCountText.setCompoundDrawables(drawable, null, null, null);
            noDoneCountText.setText("正确 : " + num_correct);
            drawable = getResources().getDrawable(R.drawable.answercard_image_greenbglittle);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            noDoneCountText.setCompoundDrawables(drawable, null, null, null);
        } else {
            titleBar.findViewById(R.id.left_line).setVisibility(View.INVISIBLE);
            commitButton.setText("交卷");
            commitButton.setClickable(true);
            // Before submission, any status other than 0 counts as done. Example: 20 questions
            // with 5 at status 0 shows "已做 : 15" and "未做 : 5".
            doneCountText.setText("已做 : " + (totalCount - num_undo));
            noDoneCountText.setText("未做 : " + num_undo);
        }
    }

    /**
     * Saves questionsCache to an ExamProgressStore keyed by user and paper ID, then sets the
     * paper's state to "1" and updates it in ExamDataStore. It is public so code outside this
     * class can trigger the save.
     */
    public void saveExamRecord() {

        ExamProgressStore paperRuning = new ExamProgressStore(userId, examPaper.getPaperId(), context);
        paperRuning.save(questionsCache);// 更新试题信息
        ExamDataStore dataStore = new ExamDataStore(context);
        examPaper.setState("1");
        dataStore.updatePaper(examPaper);// 更新试卷信息
        Logger.info(logTag, "储存本次做题记录....position:" + questionsCache.getPosition() + "  costTime:"
                + questionsCache.getCostTime());
    }

    final void finishWithAnimation() {
        ExamSessionHelper.pageNavigator.finishActivity(this);
        overridePendingTransition(0, R.anim.push_up_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and closes the card the same way the right button does before
        // submission, whether or not the paper has been submitted.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                finishWithAnimation();
                break;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

}
