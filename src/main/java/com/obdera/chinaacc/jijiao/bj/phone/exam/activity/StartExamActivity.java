/*
 * Runs a timed exam screen. init reads the paper, the session id, and either a saved
 * QuestionBeanCache or a fresh question list from the launching intent. findViews then builds the
 * adapter, places the ViewFlow at the start question and starts an ExamTimer on the remaining
 * milliseconds. Each tick redraws the title-bar clock. Going past the last question, the dialog
 * commit button, or running out of time all lead to submitExam, which hands the questions to
 * ExamSubmitTask. The static timer, timeUp and submitted flags are shared state, reset in init and
 * onDestroy.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.QuestionAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.exam.bean.QuestionBean;
import com.obdera.chinaacc.jijiao.bj.phone.exam.bean.QuestionBeanCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.db.ExamPaperDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.task.ExamSubmitTask;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamProgressStore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamTimer;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ConfirmDialog;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ViewFlow;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;

public class StartExamActivity extends TitleBarActivity {
	//对应activity_start_exam中的ViewFlow
	private ViewFlow viewFlow;
	//显示到 AnswerCardActivity
	ArrayList<QuestionBean> questions;
	private QuestionAdapter adapter;
	private TextView totalNumView;
	TextView haveDoNumView;
	private TextView questionStateView;
	private String sessionId;
	TextView quesTypeView;
	/**
	 * Whole exam length in milliseconds, derived from the paper's minutes.
	 */
	private long totalTime;
	/**
	 * Time left when this screen opened (total minus earlier sessions' cost); it stays fixed while
	 * the timer tracks this session's cost separately.
	 */
	private long remainingTime;
	int currentPosition=0;
	/**
	 * 1 when the paper's type name is the formal-exam label, else 0; passed to ExamSubmitTask.
	 */
	private int examType=1;
	/**
	 * Static, so it outlives this instance until releaseTimer nulls it in onDestroy.
	 */
	public static ExamTimer timer;
	private int answeredCount=0;//当前已经答的题目数量
	
	/**
	 * Set by the tick listener and read in onResume and onKeyDown to re-show the time-up dialog.
	 */
	public static boolean timeUp = false;
	Dialog timeUpDialog;
	Dialog lastQuestionDialog;
	Dialog stopDialog;
	/**
	 * Cleared in init and onDestroy; read to choose title-bar, label and back-key behaviour.
	 */
	public static boolean submitted=false;
	
	ExamPaper examPaper;
	/**
	 * Replaced by the application's user id in init.
	 */
	private String userId = "10086";//用户userId

	@Override
	protected void init() {
		super.init();
		app.activityManager.addActivity(this);
		userId=app.getUserId();
		submitted=false;
		setContentView(R.layout.activity_start_exam);
		Intent intent = getIntent();
		sessionId=intent.getStringExtra("sid");
		examPaper=(ExamPaper)intent.getSerializableExtra("ExamPaper");
		// The intent must carry an ExamPaper, since its type name is read without a check.
		if("正式考试".equals(examPaper.getTypeName())){
			examType=1;
		}else{
			examType=0;
		}
		// Exam time is a minutes string; for example "60" gives 60*60*1000 = 3,600,000 ms. A
		// non-numeric value throws NumberFormatException.
		totalTime=Integer.parseInt(examPaper.getExamTime())*60*1000;
		ExamProgressStore progressStore=new ExamProgressStore(userId, examPaper.getPaperId(),this);
		//每道题视一个分页，viewFlow控制题目的切换
		//如果第一次做题，需要获取intent中传入的questions

		QuestionBeanCache cache = (QuestionBeanCache)intent.getSerializableExtra("QuestionBeanCache");
		// A cache in the intent means a resumed attempt.
		if(cache!=null){
			//非第一次做题，需要获取上次的进度	
			questions=(ArrayList<QuestionBean>)cache.getQuestions();
			currentPosition=cache.getCurrentPosition();
			long costTime=cache.getCostTime();
			// For example, with a total of 3,600,000 and a cost of 600,000, the timer starts at
			// 3,000,000.
			remainingTime=totalTime-costTime;
			Logger.i(tag,"上次做题开始...currentPosition:"+currentPosition+"已经花费时间:"+costTime);
			// Saved progress is cleared once loaded, so only a later saveProgress can restore this
			// attempt again.
			progressStore.clear();
		}else{
			//第一次做题			
			questions=(ArrayList<QuestionBean>)intent.getSerializableExtra("questions");
			remainingTime=totalTime;
			Logger.i(tag,"第一次做题...");
		}
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		viewFlow=(ViewFlow) findViewById(R.id.viewFlow);
		quesTypeView=(TextView) findViewById(R.id.tv_ques_type);
		haveDoNumView=(TextView) findViewById(R.id.tv_have_do_num);
		questionStateView=(TextView) findViewById(R.id.tv_question_state);
		totalNumView=(TextView) findViewById(R.id.tv_total_num);
		//答题卡按钮显示
		titleBar.setRightButtonBackground(R.drawable.exam_note_button);//设置答题卡按钮样式
		// With a null or empty list no adapter or timer is created, so later calls that use them
		// assume questions exist.
		if(hasQuestions()){
			//启动倒计时
			adapter=new QuestionAdapter(this, questions);
			// The count must be known before deciding whether paging starts disabled.
			updateAnsweredCount();
			// Scrolling starts disabled only when no question is answered yet.
			if(answeredCount<1){adapter.setScrollEnabled(false);}
			viewFlow.setAdapter(adapter,currentPosition);
			timer=new ExamTimer(remainingTime);
			timer.setOnTimeChangeListener(new TimerTickListener());
			timer.start();
			totalNumView.setText(" / "+questions.size());
		}
	}
	
	@Override
    protected void setListeners() {
		//ViewFlow监听
		viewFlow.setOnViewSwitchListener(new ViewSwitchListener2(this));
	}
	
	@Override
	protected void processLogic() {
		
	}
	
	//切换到下一道题
	public void nextQuestion() {
		animateToQuestion(currentPosition+1);
	}
	

	//切换到指定题目
	private void goToQuestion(int position){		
		//超出最后一题时提示交卷
		if(position>=0&&position<=questions.size()-1){
			viewFlow.setSelection(position);
			currentPosition=position;
		}else if(position==questions.size()){
			showLastQuestionDialog();
		}
	}
	
	//动画切换到指定题目
	private void animateToQuestion(int position){
		// Past the end, no animation runs; hasQuestion shows the submit prompt instead.
		if(hasQuestion(position)){
			// Slides the flow one full width to the left over 200 ms.
			TranslateAnimation animation = new TranslateAnimation(viewFlow.getLeft(), viewFlow.getLeft()-viewFlow.getWidth(),0, 0);
			animation.setDuration(200); 
			animation.setAnimationListener(new SlideAnimationListener(this));
			viewFlow.startAnimation(animation);
		}
	}
	
	//判断是否还有该题，没有时更新已做题数并提示交卷
	private boolean hasQuestion(int position) {
		// Before prompting, the answered count and views are refreshed so the prompt reflects the
		// latest answers.
		if(position>=questions.size()){
			updateAnsweredCount();
			adapter.notifyDataSetChanged();
			showLastQuestionDialog();
			return false;
		}else{
			return true;
		}
	}

	@Override
	protected void onLeftClick() {
		if(submitted){
			finishWithAnim(this);
		}else{
			showStopDialog();			
		}
	}
	
	@Override
	protected void onRightClick() {
		QuestionBeanCache editCache=new QuestionBeanCache();
		editCache.setCurrentPosition(currentPosition);
		editCache.setQuestions(questions);
		// Cost is earlier sessions plus this one; for example, 3,600,000 - 3,000,000 + 120,000 =
		// 720,000 ms.
		editCache.setCostTime(totalTime-remainingTime+(timer!=null?timer.getCostTime():0));
		Intent intent = getIntent();
		intent.setClass(this, AnswerCardActivity.class);
		// Reuses the launching intent, so its other extras (such as ExamPaper) travel along.
		intent.putExtra("questions",questions);					
		intent.putExtra("questionsCache",editCache);
		intent.putExtra("sid",sessionId);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_no_anima);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the answer-card launch. Re-setting the adapter jumps to the
		// chosen question.
		if(requestCode==1&&resultCode==RESULT_OK){
			currentPosition = data.getIntExtra("currentPosition", 0);
			viewFlow.setAdapter(adapter,currentPosition);
		}
		if(submitted){
			questionStateView.setText("题号 : ");
		}else{
			questionStateView.setText("已做 : ");			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean hasQuestions() {
		return questions!= null && questions.size() != 0;
	}

	private String formatTime(long remainingTimeTemp) {
		//先转换成秒
		int hs=(int)(remainingTimeTemp/1000/3600);
		int ms=(int)(remainingTimeTemp/1000/60%60);
		int ss=(int)(remainingTimeTemp/1000%60);
		String hsStr="";
		String msStr="";
		String ssStr="";
		String result="";
		if(hs<10){
			hsStr="0"+hs;
		}else{
			hsStr=String.valueOf(hs);
		}
		if(ms<10){
			msStr="0"+ms;
		}else{
			msStr=String.valueOf(ms);
		}
		if(ss<10){
			ssStr="0"+ss;
		}else{
			ssStr=String.valueOf(ss);
		}
		if ("00".equals(hsStr)) {
			result = "" + msStr + ":" + ssStr;
		} else {
			result = hsStr + ":" + msStr + ":" + ssStr;
		}
		return result;
	}
	
	private void releaseTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}
	
	class TimerTickListener implements ExamTimer.OnTimeChangeListener {

		@Override
		public void onTimeChanged(long millisUntilFinished) {
			Logger.i(tag, "millisUntilFinished -- " + millisUntilFinished);
			titleBar.setMiddleText(formatTime(millisUntilFinished));
			// Under 900 ms counts as zero, so the last sub-second tick ends the exam.
			if (millisUntilFinished < 900L) {
				timeUp=true;
				showTimeUpDialog();				
				timer.stop();
			} 
		}
	}
	
	@Override
	protected void onResume() {
		// If time ran out while the screen was away, the blocking dialog is shown again on return.
		if(timeUp){
			showTimeUpDialog();	
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();			
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		releaseTimer();
		// Clears the list instance itself, not just this reference, before resetting the static
		// flags for the next instance.
		if(questions!=null){
			questions.clear();
		}
		questions=null;
		submitted=false;
		timeUp = false;
		super.onDestroy();
	}

	private void showTimeUpDialog() {
		// Built lazily once and reused. It is not cancelable, so only its commit button closes it.
		if (timeUpDialog == null) {

			timeUpDialog = ConfirmDialog.create(this,
					new ConfirmDialog.ConfirmDialogBuilder().setTitle("交卷提醒")
							.setMessage("考试时间已经结束，请交卷！")
							.setSingleButton(true)
							.setCommitText("交卷").setCommitListener(new TimeUpCommitListener(this)));

			timeUpDialog.setCancelable(false);
		}
		timeUpDialog.show();
	}
	
	final void showLastQuestionDialog() {
		// Both buttons route to this activity's onClick by id.
		if (lastQuestionDialog == null) {
			lastQuestionDialog = ConfirmDialog.create(this, new ConfirmDialog.ConfirmDialogBuilder().setTitle("交卷提醒").setMessage("已经最后一题了，是否交卷？").setCancelText("取消").setCancelListener(this).setCommitText("交卷")
					.setCommitListener(this));
		}
		lastQuestionDialog.show();
	}

	private void showStopDialog() {
		if (stopDialog== null) {
			stopDialog= ConfirmDialog.create(this,
					new ConfirmDialog.ConfirmDialogBuilder().setTitle("提醒")
							.setMessage("真的要停止做题吗？")
							.setCancelText("不")
							.setCancelListener(new StopCancelListener(this))
							.setCommitText("停止")
							.setCommitListener(new StopConfirmListener(this)));
		}
		stopDialog.show();
	}

	/**
	 * Back is consumed in onKeyDown instead.
	 */
	@Override
	public void onBackPressed() {
	}

	
	public void saveProgress() {
		// Requires a running timer, because getCostTime is called without a null check. Stores
		// position, questions and total cost, then updates the paper's state through ExamPaperDao.
		ExamProgressStore progressStore=new ExamProgressStore(userId, examPaper.getPaperId(),context);
		QuestionBeanCache cache = new QuestionBeanCache();
		cache.setCurrentPosition(currentPosition);
		cache.setQuestions(questions);
		long costTime=timer.getCostTime();
		
		cache.setCostTime(totalTime-remainingTime+costTime);
		progressStore.save(cache);
		ExamPaperDao dataStore=new ExamPaperDao(context);
		examPaper.setState("1");
		dataStore.update(examPaper);
		Logger.i(tag, "储存本次做题记录....position:"+currentPosition+"  costTime:"+costTime);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			// super.onClick still runs afterwards, so title-bar buttons keep working.
			lastQuestionDialog.dismiss();
			break;
		case R.id.btn_dialog_commit:
			submitExam();
			break;
		}
		super.onClick(v);
	}
	//交卷
	public void submitExam() {
		// Runs only with questions present and before any submission.
		if(hasQuestions()&&!submitted){
			//上传试卷
			uploadAnswers(questions);				
			questionStateView.setText("已做 : ");
		}
	}
	
	private void uploadAnswers(final ArrayList<QuestionBean> questions) {
		showProgress("正在上传考试结果...");
		String userName = app.getUserName();
		examPaper.getPaperId();
		// Time info is read before the timer is stopped below.
		String timeInfo=timer.getTimeInfo();
		ExamSubmitTask task = new ExamSubmitTask(this, userId,sessionId, userName
				, examPaper, questions,timeInfo,examType);
		UploadCallback callback = new UploadCallback(this, questions);
		task.setCallback(callback);
		task.submit();
		timer.stop();
	}
	
	//统计已经做了的题数
	public void updateAnsweredCount() {
		int newCount = 0;
		for (QuestionBean bean : questions) {
			// Only questions whose answer state equals 2 are counted.
			newCount += bean.getAnswerState() == 2 ? 1 : 0;
		}
		answeredCount = newCount;
		haveDoNumView.setText(String.valueOf(newCount));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		// Back is consumed in every case, replacing the parent's finish-with-animation.
		if (keyCode  == KeyEvent.KEYCODE_BACK) {
			if(timeUp){
				showTimeUpDialog();
			}else if(submitted){
				exitApp();
			}else{
				showStopDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
