/*
 * Runs one timed exam session. The question list and time used so far come either from a saved
 * ExamProgress passed in the intent or, on a first attempt, from a plain question list. The
 * questions are paged through in a ViewFlow while a static ExamCountDownTimer counts down what is
 * left. Time spent is always computed as totalTime minus remainingTime (earlier sessions) plus the
 * timer's elapsed millis, both when opening the answer card and when saving progress. Submission
 * runs submitExam, then uploadResult, then an ExamRecorder callback that either opens the result
 * screen or saves progress. findViews reads the questions, currentPosition and remainingTime that
 * init sets.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.StartExamAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamCountDownTimer;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamProgress;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.ExamRecorder;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ViewFlow;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

/**
 * 考试做题界面
 */
public class StartExamActivity extends BaseActivity {
	private ViewFlow viewFlow;
	private TextView titleView, actionView;
	private String examSid;
	private TextView questionTypeView, doneNumView, totalNumView, backButtonView;
	private ArrayList<Question> questions;
	private StartExamAdapter adapter;
	private ModelApplication app;
	private String userId = "";
	private int currentPosition = 0;
	/**
	 * 1 for a formal exam, 0 otherwise; passed to ExamRecorder when the sheet is uploaded.
	 */
	private int examType = 1;
	private int doneCount = 0;
	private int answerMode = 1;
	private ExamInfo examPaper;
	/**
	 * Full exam length in milliseconds, derived from the paper's minute count.
	 */
	private long totalTime;
	private LoadingView loadingView;
	/**
	 * Time left when this session began; it stays fixed afterwards, so totalTime minus
	 * remainingTime is the time used in earlier sessions.
	 */
	private long remainingTime;
	/**
	 * Created in findViews only when there are questions, and set back to null by releaseTimer in
	 * onDestroy.
	 */
	public static ExamCountDownTimer countdownTimer;
	/**
	 * Becomes true only after a successful upload; it switches the back button and back key from
	 * the stop prompt to closing the screen.
	 */
	public static boolean examFinished;
	// 时间是否已经到了
	public static boolean timeUp = false;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_start_exam);
	}

	@Override
	protected void init() {
		// 退出栈管理
		app = (ModelApplication) getApplication();
		// Registered so appServices.finishActivity and popUntil can close this screen.
		app.appServices.pushActivity(this);
		userId = AppPrefs.getUid();
		examFinished = false;
		Intent intent = getIntent();
		examSid = intent.getStringExtra("sid");
		examPaper = (ExamInfo) intent.getSerializableExtra("ExamPaper");
		// 正式考试
		if ("正式考试".equals(examPaper.getExamType())) {
			examType = 1;
		} else {
			examType = 0;
		}
		// The total time must be an integer string, or parseInt throws. For example, "90" gives 90
		// * 60 * 1000 = 5,400,000 ms.
		int minute = Integer.parseInt(examPaper.getExamTotalTime());
		totalTime = minute * 60 * 1000;
		ExamCache cache = new ExamCache(userId, examPaper.getExamID(), this);
		ExamProgress questionsCache = (ExamProgress) intent
				.getSerializableExtra("QuestionBeanCache");
		// 是否是继续做题
		if (questionsCache != null) {
			questions = (ArrayList<Question>) questionsCache.getQuestions();
			currentPosition = questionsCache.getPosition();
			long costTime = questionsCache.getCostTime();
			// For example, with 5,400,000 ms total and 1,200,000 ms already spent, the timer
			// resumes at 4,200,000 ms.
			remainingTime = totalTime - costTime;// 剩余时间
			Logger.info(TAG, "上次做题开始...currentPosition:" + currentPosition
					+ "已经花费时间:" + costTime);
			// 重新答题，删除缓存
			cache.delete();
		} else {
			questions = (ArrayList<Question>) intent
					.getSerializableExtra("questions");
			remainingTime = totalTime;
			Logger.info(TAG, "第一次做题...");
		}
	}

	@Override
	protected void findViews() {
		backButtonView = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButtonView, 80, 80, 80, 80);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		actionView = (TextView) findViewById(R.id.actionButton);
		actionView.setBackgroundResource(R.drawable.exam_note_button);
		viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
		questionTypeView = (TextView) findViewById(R.id.tv_ques_type);
		doneNumView = (TextView) findViewById(R.id.tv_have_do_num);
		totalNumView = (TextView) findViewById(R.id.tv_total_num);
		loadingView = (LoadingView) findViewById(R.id.loadingView);

		// 设置答题卡界面的数据
		if (hasQuestions()) {
			adapter = new StartExamAdapter(this, questions);
			updateDoneCount();
			// 当第一次做题的时候，自动展开题目描述
			if (doneCount < 1) {
				adapter.setDescriptionHidden(false);
			}
			viewFlow.setAdapter(adapter, currentPosition);
			updateDoneCount();

			// 初始化动态刷新数据的定时器
			countdownTimer = new ExamCountDownTimer(remainingTime);
			countdownTimer.setTickListener(new CountdownHandler());
			countdownTimer.start();

			totalNumView.setText(" / " + questions.size());
		}

	}

	class CountdownHandler implements ExamCountDownTimer.TickListener {
		@Override
		public void onTick2(long millisUntilFinished) {
			Logger.info(TAG, "millisUntilFinished -- " + millisUntilFinished);
			titleView.setText(formatTime(millisUntilFinished));
			// Any tick under 900 ms counts as expiry. timeUp then stays set, so onResume and the
			// back key keep showing the submit prompt until onDestroy clears it.
			if (millisUntilFinished < 900) {
				timeUp = true;
				showTimeUpDialog();
				countdownTimer.stop();
			}
		}
	}

	@Override
	protected void setListeners() {
		backButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (examFinished) {
					app.appServices.finishActivity(mContext);
					// 退出动画
					overridePendingTransition(0, R.anim.anim_right_in);
				} else {
					showStopDialog();
				}
			}
		});
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamProgress cacheQuestion = new ExamProgress();
				cacheQuestion.setPosition(currentPosition);
				cacheQuestion.setQuestions(questions);
				// 已经花费的时间=已经度过的时间+上一次花费的时间
				long costTime = countdownTimer.getElapsedMillis()
						+ (totalTime - remainingTime);
				cacheQuestion.setCostTime(costTime);
				// Reuses the launching intent, so its existing extras such as ExamPaper travel
				// along. Request code 1 is the one onActivityResult handles.
				Intent intent = getIntent();
				intent.setClass(mContext, AnswerCardActivity.class);
				intent.putExtra("questions", questions);
				intent.putExtra("questionsCache", cacheQuestion);
				intent.putExtra("sid", examSid);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_no_anima);
			}
		});
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				currentPosition = position;
				Question question = questions.get(position);
				questionTypeView.setText(question.questionType);
				if (examFinished) {
					doneNumView.setText(position + 1 + "");
				}
				updateDoneCount();

				// Reaching the last question after it has been answered (status 2) offers
				// submission.
				if (currentPosition == questions.size() - 1
						&& question.getSelectStatus() == 2) {
					showLastQuestionDialog();
				}
			}
		});
	}

	@Override
	protected void handleMessage() {
	}

	/**
	 * Advances one question with a slide animation; past the end it offers submission instead.
	 */
	public void nextQuestion() {
		slideToQuestion(currentPosition + 1);
	}

	/**
	 * A valid index is selected. An index equal to the list size means the user went past the end
	 * and gets the submit prompt. Any other index is ignored.
	 */
	private void goToQuestion(int position) {
		if (position >= 0 && position <= questions.size() - 1) {
			viewFlow.setSelection(position);
			currentPosition = position;
		} else if (position == questions.size()) {
			showLastQuestionDialog();
		}
	}

	/**
	 * The animation slides the ViewFlow left by its own width over 200 ms, and only when it ends
	 * does the page change. That step uses currentPosition + 1, not the position argument.
	 */
	private void slideToQuestion(int position) {
		if (canAdvance(position)) {
			// 移动动画
			TranslateAnimation ta = new TranslateAnimation(viewFlow.getLeft(),
					viewFlow.getLeft() - viewFlow.getWidth(), 0, 0);
			ta.setDuration(200);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					goToQuestion(currentPosition + 1);
				}
			});
			viewFlow.startAnimation(ta);
		}
	}

	/**
	 * A position at or past the end refreshes the done count and the adapter, shows the submit
	 * prompt, and blocks the slide.
	 */
	private boolean canAdvance(int position) {
		boolean isAdvance = true;
		if (position >= questions.size()) {
			updateDoneCount();
			adapter.notifyDataSetChanged();
			showLastQuestionDialog();
			isAdvance = false;
		}
		return isAdvance;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The answer card returns the chosen index, with 0 as the default. Setting the adapter
			// again jumps the ViewFlow there.
			currentPosition = data.getIntExtra("currentPosition", 0);
			viewFlow.setAdapter(adapter, currentPosition);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断是否有题目
	 */
	private boolean hasQuestions() {
		return (this.questions != null) && (this.questions.size() != 0);
	}

	/**
	 * 格式化时间
	 * 
	 * @param milliseconds
	 *            ms
	 */
	private String formatTime(long milliseconds) {
		// For example, 3,725,000 ms gives hour 1, minute 2, second 5, which formats as "01:02:05".
		// With 125,000 ms the hour is 0 and is dropped, giving "02:05".
		int hour = (int) (milliseconds / (60 * 60 * 1000));
		int minute = (int) (milliseconds / (60 * 1000) % 60);
		int second = (int) (milliseconds % (60 * 1000) / 1000);
		String sHour = (hour < 10) ? ("0" + hour) : ("" + hour);
		String sMinute = (minute < 10) ? ("0" + minute) : ("" + minute);
		String sSecond = (second < 10) ? ("0" + second) : ("" + second);
		return ("00".equals(sHour) ? "" : sHour + ":") + sMinute + ":"
				+ sSecond;
	}

	/**
	 * 关闭定时器
	 */
	private void releaseTimer() {
		// The timer exists only when there were questions, so it may already be null here.
		if (countdownTimer != null) {
			countdownTimer.stop();
		}
		countdownTimer=null;
	}

	@Override
	protected void onResume() {

		// The timer is stopped once time is up, so the prompt must be shown again each time the
		// screen returns.
		if (timeUp) {
			showTimeUpDialog();
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void release() {

	}

	@Override
	protected void onDestroy() {
		// The static flags are reset here so the next exam screen does not inherit timeUp or
		// examFinished from this one.
		releaseTimer();
		// 防止内存泄露
		if (questions != null) {
			questions.clear();
		}
		questions = null;
		examFinished = false;
		timeUp = false;
		super.onDestroy();
	}

	/**
	 * 考试时间结束的提示
	 */
	private void showTimeUpDialog() {
		// "不" only dismisses the dialog. Because the timer has already stopped, the prompt
		// reappears on resume or on back.
		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(mContext);
		dialog.show();
		DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog.getConfirmView();
		confirmView.messageView.setText("考试时间已经结束，请交卷！");
		confirmView.cancelView.setText("不");
		confirmView.deleteView.setText("交卷");
		confirmView.cancelView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		confirmView.deleteView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						submitExam();
					}
				});
	}

	/**
	 * 显示做完最后以道题提交的对话框
	 */
	private void showLastQuestionDialog() {
		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(mContext);
		dialog.show();
		final DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog.getConfirmView();
		confirmView.messageView.setText("已经最后一题了，是否交卷？");
		confirmView.cancelView.setText("取消");
		confirmView.deleteView.setText("交卷");
		confirmView.cancelView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirmView.deleteView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				submitExam();
			}
		});

	}

	private void showStopDialog() {
		final DeleteConfirmDialogCopy dialog = new DeleteConfirmDialogCopy(mContext);
		dialog.show();
		DeleteConfirmDialogCopy.DeleteConfirmViewCopy confirmView = dialog.getConfirmView();
		confirmView.messageView.setText("真的要停止做题吗？");
		confirmView.cancelView.setText("不");
		confirmView.deleteView.setText("停止");
		confirmView.cancelView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		confirmView.deleteView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				overridePendingTransition(0, R.anim.anim_right_in);
				// Returns to the exam selection screen without calling saveProgress.
				app.appServices.popUntil(SelectExamActivity.class);
			}
		});
	}

	/**
	 * 保持做题记录
	 */
	public void saveProgress() {
		// Stores position, questions and total time spent through ExamCache, then marks the paper
		// with isContinue "1" through ExamDao. It reads countdownTimer, so it relies on the timer
		// having been created.
		ExamCache cache = new ExamCache(userId, examPaper.getExamID(), mContext);
		ExamProgress cacheQuestion = new ExamProgress();
		cacheQuestion.setPosition(currentPosition);
		cacheQuestion.setQuestions(questions);
		long costTime = countdownTimer.getElapsedMillis();
		long cost = (totalTime - remainingTime) + costTime;// 已经花费时间=本次时间+上一次花费时间
		cacheQuestion.setCostTime(cost);
		cache.save(cacheQuestion);
		examPaper.setIsContinue("1");
		ExamDao.savePaper(examPaper);
		Logger.info(TAG, "储存本次做题记录....position:" + currentPosition + "  costTime:"
				+ costTime);
	}

	/**
	 * 交卷
	 */
	public void submitExam() {
		// Prevents a second upload after a result has been accepted, and does nothing when there
		// are no questions.
		if (hasQuestions() && !examFinished) {
			uploadResult(questions);
		}
	}

	/**
	 * 上传考试结果
	 * 
	 * @param currentQuestions
	 */
	private void uploadResult(final ArrayList<Question> currentQuestions) {
		showLoading("正在上传考试结果...");
		String agentId = AppPrefs.getAgentId();
		// The time text is read when the sheet is sent.
		String timeText = countdownTimer.getTimeText();
		ExamRecorder recorder = new ExamRecorder(this, this.userId, examSid,
				agentId, examPaper, currentQuestions, timeText, examType);
		recorder.setListener(new ExamRecorder.ResultListener() {
			@Override
			public void onResult(ExamScore result, boolean isSuccess) {
				hideLoading();
				if (isSuccess) {
					examFinished = true;
					// The timer stops once the result is accepted.
					if (countdownTimer != null) {
						countdownTimer.stop();
					}
					// A score of -1 is treated as a message-only result: the message is shown and
					// the user goes back to exam selection.
					if (result.getScore() == -1) {
						ToastUtil.show(mContext, result.getMsg());
						app.appServices.popUntil(SelectExamActivity.class);
						overridePendingTransition(0, R.anim.anim_right_in);
					} else {
						Intent intent = new Intent(StartExamActivity.this,
								AnswerResultActivity.class);
						intent.putExtra("result", result);
						intent.putExtra("questions", currentQuestions);
						intent.putExtra("ExamPaper", examPaper);
						// Request code 0 is not handled in onActivityResult.
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.anim_left_in,
								R.anim.anim_left_out);
						// 点击退出按钮
						backButtonView
								.setBackgroundResource(R.drawable.home_btn);

					}
				} else {
					// On failure the timer keeps running, and progress is saved so the exam can be
					// continued later.
					examFinished = false;
					ToastUtil.show(mContext, "网络中断了，提交考试结果失败！");
					saveProgress();
				}
			}
		});
		recorder.submit();
	}

	/**
	 * Counts questions with select status 2 as answered. For example, statuses 2, 0, 2 give 2. It
	 * needs a non-null question list.
	 */
	public void updateDoneCount() {
		int count = 0;
		for (Question q : questions) {
			if (q.getSelectStatus() == 2) {
				count++;
			}
		}
		doneCount = count;
		doneNumView.setText(count + "");
	}

	protected void showLoading(String tip) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setMessage(tip);
		}
	}

	protected void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Time-up takes priority, then finished, then the stop prompt. Returning true consumes the
		// back key, so the activity is not finished by the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timeUp) {
				showTimeUpDialog();
			} else if (examFinished) {
				app.appServices.finishActivity(mContext);
			} else {
				showStopDialog();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
