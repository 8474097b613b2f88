/*
 * Prepares one exam paper for the user before they enter it. initViews reads the ExamPaper and sid
 * from the launching Intent and works out the remaining attempts. Unless attempts are exhausted,
 * it calls downloadQuestions, which either asks the server (answered by ResponseListener or
 * ErrorListener) or falls back to prepareExam for saved answers or locally stored questions. These
 * paths share the canStartExam, canContinueExam and downloading flags, the questions list and
 * questionCache, and each one ends by setting the start button's text. A tap on that button
 * reaches startExam, which opens StartExamActivity with either the saved answer cache or the
 * question list.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.db.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.db.ExamQuestionParser;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.ExamQuestionCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.ExamQuestionRequest;
import com.obdera.chinaacc.jijiao.bj.phone.exam.service.ExamQuestionAnswerDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.service.ExamRequestParams;
import com.obdera.chinaacc.jijiao.bj.phone.ui.TouchEventUtil;
import com.obdera.frame.cache.CacheUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.lib.crypto.MD5Util;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 考试中心
 * 
 * 
 */
public class ExamBaseCenterActivity extends TitleBarActivity {

	private RelativeLayout contentContainer;
	private TextView limitTimeView;
	private TextView descriptionView;
	private TextView noExamView;
	private TextView subjectNameView;
	/**
	 * Total attempts minus used attempts, both parsed from the paper's strings: totalTimes "3" and
	 * usedTimes "1" give 2, and the value goes negative when used exceeds total.
	 */
	private int remainingChances;// 剩余的考试机会
	private String sid;
	/**
	 * Never assigned in this class, so initViews always shows the content container and hides the
	 * no-exam text.
	 */
	private boolean containerVisible = true;
	private RadioGroup bottomMenu;
	private TextView startButton;
	private String uid;
	private ExamPaper examPaper;
	/**
	 * canStartExam means questions or saved answers are ready. downloading is set by
	 * downloadQuestions and cleared by the response, the error, or a local load, except when
	 * prepareExam falls back to the network. hasDoneExam means saved answers exist for this user
	 * and exam. canContinueExam is set only when prepareExam resumes those answers.
	 */
	private boolean canStartExam = false, downloading = false,
			hasDoneExam = false, canContinueExam = false;
	/**
	 * Filled either from the local ExamDao or by parseQuestionXml, and null after a failed parse.
	 */
	private List<ExamQuestion> questions;
	/**
	 * Saved answers for this uid and exam, loaded by hasDoneExam and handed to StartExamActivity
	 * when resuming.
	 */
	private ExamQuestionCache questionCache;


	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_exam_center);
		app.activityManager.addActivity(this);
		uid = app.getUid();
	}

	@Override
	protected void initViews() {
		super.initViews();

		// 修改标题栏样式
		titleBar.setRightButtonBackground(R.drawable.selector_list_btn);
		titleBar.showLeftButton();
		titleBar.showRightButton();
		titleBar.hideMiddleText();
		bottomMenu = (RadioGroup) findViewById(R.id.rg_bottom_menu);
		limitTimeView = (TextView) findViewById(R.id.tv_limit_time);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		startButton = (TextView) findViewById(R.id.tv_start);
		noExamView = (TextView) findViewById(R.id.tv_no_exam);
		subjectNameView = (TextView) findViewById(R.id.tv_subject_name);
		contentContainer = (RelativeLayout) findViewById(R.id.rl_container);
		contentContainer.setVisibility(containerVisible ? View.VISIBLE
				: View.GONE);
		noExamView.setVisibility(!containerVisible ? View.VISIBLE : View.GONE);

		// The ExamPaper extra is cast and dereferenced at once, so the caller must put one under
		// "ExamPaper".
		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		examPaper = (ExamPaper) intent
				.getSerializableExtra("ExamPaper");
		subjectNameView.setText(examPaper.getSubjectName());
		limitTimeView.setText(examPaper.getLimitTime() + "′");

		// 添加判断是否做过
		hasDoneExam = hasDoneExam();
		// hasDoneExam has to be computed before downloadQuestions runs below, because prepareExam
		// reads the flag. It also relies on uid being set in initLayout.
		LogUtil.debug(tag, "hasDoneExam" + hasDoneExam);

		// parseInt throws on non-numeric text, so both counts must be integer strings.
		remainingChances = Integer.parseInt(examPaper.getTotalTimes())
				- Integer.parseInt(examPaper.getUsedTimes());
		// Only the exact text "正式考试" counts as a formal exam; any other value, null included, gets
		// the mock-exam styling.
		if ("正式考试".equals(examPaper.getExamType())) {
			showRemainingChances(remainingChances);
		} else {
			showMockExamHint();
		}

		// Attempts are blocked only when none remain and totalTimes is at most 500. With
		// totalTimes "600" and usedTimes "600", remaining is 0 but questions still download.
		// onClick repeats this test, so the two must change together.
		if ((remainingChances <= 0)
				&& (Integer.parseInt(examPaper.getTotalTimes()) <= 500)) {
			startButton.setText("你已经没有考试机会了");
		} else {
			downloadQuestions();
		}
	}

	/**
	 * Returns true only when the answer DAO yields a cache with a non-null answers list; as a side
	 * effect it keeps that cache in questionCache.
	 */
	private boolean hasDoneExam() {
		ExamQuestionAnswerDao dao = new ExamQuestionAnswerDao(uid,
				examPaper.getExamId(), context);
		questionCache = dao.getQuestionCache();
		return (questionCache != null && questionCache.getAnswers() != null);
	}

	/**
	 * Marks a load as in progress and picks the source. startExam also uses it as the retry path
	 * after a failed load.
	 */
	private void downloadQuestions() {
		startButton.setText("试题下载中...");
		downloading = true;
		/** 缓存键为 questionUrl + uid + examId */
		final String md5 = "http://exam.example/mobileApi/JxjyExam/GetExamTikuContent" + uid + examPaper.getExamId();
		// ResponseListener saves the same key string, so the two expressions must stay identical.
		// When needsUpdate returns true the server is asked; otherwise prepareExam tries local
		// data.
		boolean exist = CacheUtil.needsUpdate(1, md5);
		if (exist) {
			requestQuestions();
		} else {
			prepareExam();
		}
	}

	@Override
	protected void bindListeners() {
		startButton.setOnClickListener(this);
	}

	/**
	 * When attempts are exhausted, the click returns before super.onClick. While loading it shows
	 * a toast, and otherwise it calls startExam. All clicks except the exhausted case reach
	 * super.onClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_start :
				if ((remainingChances <= 0)
						&& (Integer.parseInt(examPaper.getTotalTimes()) <= 500)) {
					return;
				} else if (downloading) {
					showToast("试题正在加载中,请耐心等待！");
				} else {
					// 开始考试
					startExam();
				}
				break;
		}
		super.onClick(v);
	}

	@Override
	protected void onRightTextClick() {
		super.onRightTextClick();
		// 考试说明
		Intent i = new Intent(this, ExamDecriptionActivity.class);
		i.putExtra("ExamPaper", examPaper);
		startActivityWithAnim(i);
	}

	@Override
	protected void onLeftClick() {
		finishWithAnim (this);
	}

	/**
	 * A connection is required even to resume. With content ready, resuming passes questionCache
	 * and otherwise the question list is passed. With nothing ready, for example after a failed
	 * download, it starts another download.
	 */
	private void startExam() {
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, "需要联网后才能使用", Toast.LENGTH_SHORT).show();
		} else if (canStartExam) {
			if (canContinueExam) {
				// This reuses the launching Intent, so its original extras travel along with the
				// ones added here.
				Intent intent = getIntent();
				intent.setClass(this, StartExamActivity.class);
				intent.putExtra("QuestionBeanCache", questionCache);
				intent.putExtra("ExamPaper", examPaper);
				intent.putExtra("sid", sid);
				startActivityWithAnim (intent);
			} else {
				startExamWithQuestions();
			}
		} else {
			downloadQuestions();
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * 显示剩余的考试机会
	 * 
	 * @param chances
	 */
	private void showRemainingChances(int chances) {
		// Used for formal exams. The count is shown in red via Html.fromHtml, and the line is
		// hidden when totalTimes exceeds 500, the same case in which attempts are never blocked.
		startButton.setBackgroundResource(R.drawable.exam_btn);
		titleBar.setRightText("考试说明");
		String remainingChances = "您还有 <font color=red>" + chances
				+ "</font> 次考试机会";
		descriptionView.setText(Html.fromHtml(remainingChances));
		if (Integer.parseInt(examPaper.getTotalTimes()) > 500) {
			descriptionView.setVisibility(View.GONE);
		}
	}

	private void showMockExamHint() {
		startButton.setBackgroundResource(R.drawable.formalexamination__button);
		descriptionView.setText("模考为了更好的通过正式考试");
		titleBar.setRightText("模考说明");
	}

	/**
	 * Pkey is the MD5 of a fixed prefix followed by agentId, uid and the formatted current time.
	 * The same ptime string is sent as Ptime, so both must come from this one format call. The
	 * reply arrives asynchronously on ResponseListener or ErrorListener.
	 */
	private void requestQuestions() {
		final String agentId = app.getAgentId();
		final String ptime = DateUtil.format(new Date());
		final String pkey = MD5Util.getMD5("PKEY_SALT_PLACEHOLDER" + agentId + uid + ptime);
		Map<String, String> params = ExamRequestParams.getParams(null);
		params.put("Pkey", pkey);
		params.put("Ptime", ptime);
		params.put("agentID", agentId);
		params.put("uid", uid);
		params.put("examID", examPaper.getExamId());
		ExamQuestionRequest request = new ExamQuestionRequest(new ResponseListener(), new ErrorListener(), params);
		app.addToRequestQueue(request);
	}

	/**
	 * Success requires a non-empty list whose first element is non-null; only then is the cache
	 * key saved and the start text shown. Any other outcome, a parse exception included, leaves
	 * canStartExam false and offers a retry. downloading is cleared either way.
	 */
	class ResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			LogUtil.debug(tag, "response=" + response);
			// This replaces questions. After a parse exception, the list is discarded.
			parseQuestionXml(response);
			boolean isDowloadSucess = false;
			if ((questions != null) && (questions.size() > 0)
					&& (questions.get(0) != null)) {
				final String md5 = "http://exam.example/mobileApi/JxjyExam/GetExamTikuContent" + uid + examPaper.getExamId();
				CacheUtil.save(md5);
				isDowloadSucess = true;
				canStartExam = true;
			} else {
				isDowloadSucess = false;
				canStartExam = false;
			}
			if (isDowloadSucess) {
				if ("正式考试".equals(examPaper.getExamType()))
					startButton.setText("点击开始考试");
				else
					startButton.setText("点击开始模考");
			} else {
				startButton.setText("下载试题失败  点击重试");
			}
			LogUtil.debug(tag, "isDownLoadSueecess=" + isDowloadSucess);
			downloading = false;
		}
	}

	/**
	 * A request failure ends in the same state as a failed parse, so the next tap on the button
	 * retries through startExam.
	 */
	class ErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.debug(tag, "onErrorResponse");
			canStartExam = false;
			startButton.setText("下载试题失败  点击重试");
			downloading = false;
		}
	}

	/**
	 * Resuming takes priority: saved answers turn the button into "continue" without reading the
	 * question tables. Otherwise the questions for this exam come from ExamDao via
	 * ExamQuestionParser. A null or empty result falls through to requestQuestions, leaving
	 * downloading true until that request ends.
	 */
	private void prepareExam() {
		LogUtil.debug(tag, "hasDoneExam --------" + hasDoneExam);
		if (hasDoneExam) {
			canStartExam = true;
			canContinueExam = true;
			startButton.setText("继续考试");
			downloading = false;
		} else {
			ExamDao questionDao = new ExamDao(this);
			questions = ExamQuestionParser.parse(this, questionDao.queryQuestions(examPaper.getExamId()), uid);
			if ((questions == null) || (questions.size() < 1)) {
				canStartExam = false;
			} else {
				canStartExam = true;
			}
			if (canStartExam) {
				LogUtil.debug(tag, "本地加载成功");
				downloading = false;
				if ("正式考试".equals(examPaper.getExamType())) {
					startButton.setText("点击开始考试");
				} else {
					startButton.setText("点击开始模考");
				}
			} else {
				requestQuestions();
			}
		}
	}

	/**
	 * A Question start tag opens a QuestionInfo for this exam, and the QID, QType, QScore,
	 * QContent and OptionNum tags fill it. The Question end tag stores it in the database and
	 * appends an ExamQuestion, indexed 0, 1, 2 in document order. Any exception, such as a
	 * non-numeric QType or a field tag before the first Question, leaves questions null; rows
	 * inserted before the failure stay in the database.
	 */
	private void parseQuestionXml(String response) {
		try {
			InputStream inputSteam = new ByteArrayInputStream(
					response.getBytes());
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(inputSteam, "utf-8");
			questions = new ArrayList<ExamQuestion>();
			ExamDao questionDao = new ExamDao(this);
			QuestionInfo question = null;
			int eventType = parser.getEventType();
			int index = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; the literal-first equals calls below simply
				// never match it.
				String name = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG :
						if ("Question".equals(name)) {
							question = new QuestionInfo();
							question.setExamId(examPaper.getExamId());
						} else if ("QID".equals(name)) {
							question.setQuestionId(parser.nextText());
						} else if ("QType".equals(name)) {
							question.setType(Integer.parseInt(parser.nextText()));
						} else if ("QScore".equals(name)) {
							// The score may be integer or fractional text, such as "2" or "2.5".
							question
									.setScore(Float.parseFloat(parser.nextText()));// 将String转化为float
						} else if ("QContent".equals(name)) {
							question.setContent(parser.nextText());
						} else if ("OptionNum".equals(name)) {
							question.setOptionNum(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG :
						if ("Question".equals(name)) {
							// 提交数据库
							questionDao.insertQuestion(question);
							// 生成考题并加入到questions
							ExamQuestion examQuestion = new ExamQuestion.Builder()
									.from(question, questionDao, uid).build();
							examQuestion.setIndex(index++);
							questions.add(examQuestion);
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			questions = null;
			canStartExam = false;
		}
	}

	private void startExamWithQuestions() {
		// Passes a new ArrayList holding the current questions, along with the paper and sid.
		Intent intent = getIntent();
		intent.setClass(this, StartExamActivity.class);
		intent.putExtra("questions",
				new ArrayList<ExamQuestion>(questions));
		intent.putExtra("ExamPaper", examPaper);
		intent.putExtra("sid", sid);
		startActivityWithAnim(intent);
	}

	/**
	 * Each touch is checked before normal dispatch. When TouchEventUtil.shouldFinish returns true,
	 * the screen closes and the event is consumed, so no view receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (TouchEventUtil.shouldFinish(ev, true)) {
			this.finishWithAnim (this);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
