/*
 * Shows the answer card for an exam, with questions grouped into sections and counts of done and
 * undone questions, or of right and wrong ones after submission. Its behaviour depends on the
 * shared static flag StartExamActivity.examFinished. While the flag is false, tapping a question
 * returns its position to the activity that started this one, and the commit button submits the
 * paper through ExamRecorder. While it is true, taps open AnswerResultDescriptionActivity for
 * review. A successful submission sets the flag and stops the shared countdown timer. A failed one
 * saves progress with ExamCache and marks the paper as continuable through ExamDao.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.AnswerCardAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.callback.ItemCallback;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamProgress;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionSection;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.ExamRecorder;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.QuestionLoader;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 答题卡
 */
public class AnswerCardActivity extends BaseActivity implements View.OnClickListener {

    private ListView answerCardList;

    private ArrayList<Question> questions;

    private AnswerCardAdapter adapter;

    private TextView backButton;

    private TextView titleText;

    private TextView actionButton;

    private LinearLayout commitButton;

    private TextView alreadyDoneText;

    private TextView noDoneText;

    private String sessionId;

    // 试卷
    private ExamInfo examPaper;

    // 保存的答题进度
    private ExamProgress questionsCache;

    private ModelApplication app;

    private LoadingView loadingView;

    private String userId = "";


    /**
     * setContentView is overridden to load activity_answer_card.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_answer_card);
    }

    @Override
    protected void init() {
        app = (ModelApplication) this.getApplication();
        app.appServices.pushActivity(this);
        userId = AppPrefs.getUid();
    }

    @Override
    protected void findViews() {
        // actionbar
        backButton = (TextView) findViewById(R.id.backButton);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        // The toolbar back button stays hidden in both modes. Leaving happens through the action
        // button or the hardware back key.
        backButton.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        titleText.setText("答题卡");

        actionButton = (TextView) findViewById(R.id.actionButton);
        actionButton.setBackgroundResource(R.drawable.answercard_btn_up);

        loadingView = (LoadingView) findViewById(R.id.loadingView);

        answerCardList = (ListView) findViewById(R.id.lv_answercard);
        commitButton = (LinearLayout) findViewById(R.id.btn_commit);
        alreadyDoneText = (TextView) findViewById(R.id.tv_already_do_num);
        noDoneText = (TextView) findViewById(R.id.tv_no_do_num);
    }

    @Override
    protected void setListeners() {
        commitButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Everything needed here comes from the starting Intent: "ExamPaper", "sid", "questions" and
     * "questionsCache". A missing ExamPaper would fail at the exam type check.
     */
    @Override
    protected void handleMessage() {
        Intent data = getIntent();
        examPaper = (ExamInfo) data.getSerializableExtra("ExamPaper");
        sessionId = data.getStringExtra("sid");
        // Only the exact type string for a formal exam gives 1. Every other value, including null,
        // gives 0. The result is sent with the submission.
        if ("正式考试".equals(examPaper.getExamType())) {
            examType = 1;
        } else {
            examType = 0;
        }
        Logger.info(TAG, "getExamType" + examType);
        // 考试题目
        questions = (ArrayList<Question>) data.getSerializableExtra("questions");
        // 未提交考试,缓存的进度
        questionsCache = (ExamProgress) data.getSerializableExtra("questionsCache");
        // The adapter shows the questions as the sections built by QuestionLoader.groupByType. The
        // flat questions list is still what gets submitted and passed on.
        List<QuestionSection> questionSection = QuestionLoader.groupByType(questions);
        adapter = new AnswerCardAdapter(AnswerCardActivity.this, questionSection,
                new ItemCallback<Integer>() {
                    @Override
                    public void onResult(Integer item, int... defaultValue) {
                        // The flag is read when the item is tapped, not when the adapter is built.
                        // A submission made while this screen is open therefore switches taps to
                        // review mode.
                        if (StartExamActivity.examFinished) {
                            Intent intent = new Intent(AnswerCardActivity.this, AnswerResultDescriptionActivity.class);
                            intent.putExtra("currentPosition", item);
                            intent.putExtra("questions", questions);
                            intent.putExtra("ExamPaper", examPaper);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_no_anima);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("currentPosition", item);
                            // Hands the tapped position back as "currentPosition" with RESULT_OK,
                            // then closes, so the starting activity can jump to that question.
                            setResult(Activity.RESULT_OK, intent);
                            closeActivity();
                        }
                    }
                });
        answerCardList.setAdapter(adapter);
        Logger.info(TAG, "StartExamActivity.isCommitPaper   " + StartExamActivity.examFinished);
        updateCounts(StartExamActivity.examFinished);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // After submission the same button opens the review pages at the first question
            // instead of submitting again.
            case R.id.btn_commit: {
                if (StartExamActivity.examFinished) {
                    Intent intent = new Intent(AnswerCardActivity.this, AnswerResultDescriptionActivity.class);
                    intent.putExtra("currentPosition", 0);
                    intent.putExtra("questions", questions);
                    intent.putExtra("ExamPaper", examPaper);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_no_anima);
                } else {
                    // 提交试卷
                    showLoading("正在提交试卷");
                    submitPaper(questions);
                }

                break;
            }

            // After submission the action button finishes with the slide-out animation. Before
            // submission it closes without setting a result.
            case R.id.actionButton: {
                if (StartExamActivity.examFinished) {
                    app.appServices.finishActivity(this);
                    overridePendingTransition(R.anim.push_no_anima, R.anim.push_up_out);
                } else {
                    closeActivity();
                }
                break;
            }
            default:
                break;

        }

        super.onClick(v);
    }

    /**
     * 正式考试为 1，否则为 0
     */
    private int examType;

    /**
     * 正在提交试卷 执行此方法
     */
    private void submitPaper(final ArrayList<Question> questions) {
        String uid = AppPrefs.getUid();
        String siteID = AppPrefs.getAgentId();
        String costTime = StartExamActivity.countdownTimer.getTimeText();
        ExamRecorder recorder = new ExamRecorder(this, uid, sessionId, siteID, examPaper,
                questions, costTime, examType);
        recorder.setListener(new ExamRecorder.ResultListener() {

            @Override
            public void onResult(ExamScore result, boolean succeed) {
                // Hidden before either branch, so the loading view never stays up after a reply.
                hideLoading();
                // 记录已经提交
                if (succeed) {
                    StartExamActivity.examFinished = true;
                    // 停掉表
                    if (StartExamActivity.countdownTimer != null) {
                        StartExamActivity.countdownTimer.stop();
                    }
                    // A score of exactly -1.0f is not shown as a result. Its message is shown as a
                    // toast and the stack returns to SelectExamActivity.
                    if (result.getScore() == -1.0f) {
                        ToastUtil.show(mContext, result.getMsg());
                        app.appServices.popUntil(SelectExamActivity.class);
                        overridePendingTransition(0, R.anim.anim_right_in);
                    } else {
                        Intent intent = new Intent(AnswerCardActivity.this, AnswerResultActivity.class);
                        intent.putExtra("result", result);
                        intent.putExtra("questions", questions);
                        intent.putExtra("ExamPaper", examPaper);
                        startActivity(intent);
                        closeActivity();
                    }
                } else {
                    // 保存记录
                    StartExamActivity.examFinished = false;
                    ToastUtil.show(mContext, "提交考试结果失败！");
                    saveRecord();
                }
            }
        });
        recorder.submit();

    }

    /**
     * 更新已做未做个数，交卷后改为显示错误和正确个数
     */
    private void updateCounts(boolean slideToUnFinishFirst) {
        // 未做数量
        int noDoNum = 0;
        // 错误
        int wrongNum = 0;
        // 正确
        int rightNum = 0;
        int size = questions.size();
        for (Question question : questions) {
            // 3 正确，4 错误，0 未做
            int result = question.judgeResult();
            // 正确
            if (result == 3) {
                rightNum += 1;
            } else if (result == 4) {
                // 错误
                wrongNum += 1;
            } else if (result == 0) {
                // 未做
                noDoNum += 1;
            }
        }
        // setBounds is needed because setCompoundDrawables draws a drawable only within bounds
        // already set on it.
        if (StartExamActivity.examFinished) {
            backButton.setVisibility(View.GONE);
            commitButton.setClickable(true);
            // 错误个数用红色,正确个数用绿色
            alreadyDoneText.setText("错误: " + wrongNum);
            Drawable errorDraw = this.getResources().getDrawable(
                    R.drawable.answercard_image_redbglittle);
            errorDraw.setBounds(0, 0, errorDraw.getMinimumWidth(), errorDraw.getMinimumHeight());
            alreadyDoneText.setCompoundDrawables(errorDraw, null, null, null);
            noDoneText.setText("正确 : " + rightNum);
            Drawable rightDraw = this.getResources().getDrawable(
                    R.drawable.answercard_image_greenbglittle);
            rightDraw.setBounds(0, 0, rightDraw.getMinimumWidth(), rightDraw.getMinimumHeight());
            noDoneText.setCompoundDrawables(rightDraw, null, null, null);
        } else {
            commitButton.setClickable(true);
            // Example: 10 questions with 3 judged 0 show "已做 : 7" and "未做 : 3".
            alreadyDoneText.setText("已做 : " + (size - noDoNum));
            noDoneText.setText("未做 : " + noDoNum);
        }

    }

    /**
     * 保存记录
     */
    public void saveRecord() {
        // Uses the user id as namespace and the exam id as key. A later load must use the same
        // pair to find this save.
        ExamCache cache = new ExamCache(userId, examPaper.getExamID(), mContext);
        // What gets saved is the progress object received in the Intent, not the answers held in
        // questions.
        cache.save(questionsCache);
        // 更新数据库
        examPaper.setIsContinue("1");
        // isContinue "1" is written to the database along with the paper.
        ExamDao.savePaper(examPaper);
        Logger.info(TAG,
                "储存本次做题记录....position:" + questionsCache.getPosition()
                        + "  costTime:" + questionsCache.getCostTime());
    }

    /**
     * The shared exit path for item taps, the action button and the back key.
     */
    private void closeActivity() {
        app.appServices.finishActivity(this);
        overridePendingTransition(0, R.anim.push_up_out);
    }

    protected void showLoading(String text) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setMessage(text);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击back键触发事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it closes with the same animation and without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void release() {

    }

}
