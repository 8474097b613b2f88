/*
 * Shows the entry screen for one exam paper passed in the intent, works out how many attempts
 * remain, and gets the paper's questions ready before the user can start. findViews reads the
 * intent and either blocks starting or calls downloadQuestions. That method checks a time-stamped
 * cache entry: when it has expired, the questions are fetched over the network and parsed from
 * XML; otherwise a saved in-progress attempt or locally stored questions are used, falling back to
 * the network when none are found. The flags downloading, isDownLoadSueecess and canSave are
 * shared between these paths and the click handler, which opens StartExamActivity with either the
 * saved progress or the loaded question list.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamParams;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamProgress;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionData;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.GetExamTikuRequest;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.QuestionLoader;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.cache.CacheUtil;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExamBaseCenterActivity extends BaseActivity implements View.OnClickListener {

	private TextView backButton; // 返回键
	private TextView titleText; // 标题
	private TextView actionButton; // 考试说明
	private ModelApplication app;
	private ExamInfo examPaper;// 试卷信息
	private RelativeLayout container;

	private TextView limitTimeText;// 考试限时
	private TextView descriptionText;// 剩余考试机会
	private TextView startButton;// 考试状态

	private String uid;
	private List<Question> questions;
	private boolean hasPaper = true;
	/**
	 * True once questions are available from the network, the local store or a saved attempt;
	 * startExam opens the exam only when it is set.
	 */
	private boolean isDownLoadSueecess = false;
	/**
	 * Set while a load is running, so a start tap only shows a wait toast; every finishing branch
	 * of the load paths clears it.
	 */
	private boolean downloading = false;
	/**
	 * Maximum attempts minus attempts used, both parsed from string fields of the exam info; it
	 * can be zero or negative.
	 */
	private int remainingTimes;
	private TextView noExamText;

	private boolean hasDoneExam = false;
	/**
	 * Set only when a saved attempt exists, so startExam resumes it instead of starting with a
	 * fresh question list.
	 */
	private boolean canSave = false;
	/**
	 * Saved in-progress attempt filled by hasCachedQuestions; it stays null when nothing is saved.
	 */
	private ExamProgress questionCache;
	private String sid;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exam_center);
	}

	@Override
	protected void init() {
		app = (ModelApplication) this.getApplication();
		app.appServices.pushActivity(this);
		uid = AppPrefs.getUid();
	}

	@Override
	protected void findViews() {
		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);

		actionButton
				.setBackgroundResource(R.drawable.kaoshitixing_nav_icon_normal);
		limitTimeText = (TextView) findViewById(R.id.tv_limit_time);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		startButton = (TextView) findViewById(R.id.tv_start);
		noExamText = (TextView) findViewById(R.id.tv_no_exam);
		container = (RelativeLayout) findViewById(R.id.rl_container);
		container.setVisibility(hasPaper ? View.VISIBLE : View.GONE);
		noExamText.setVisibility(hasPaper ? View.GONE : View.VISIBLE);

		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		// The exam info must be present in the intent, because the title, time limit and chance
		// count below read it without a check.
		examPaper = (ExamInfo) intent.getSerializableExtra("ExamPaper");
		titleText.setText(examPaper.getTitle());
		// The time limit is shown with a prime mark appended, e.g. 90 becomes 90′.
		limitTimeText.setText(examPaper.getExamTotalTime() + "′");

		// Checked before any loading, so loadLocalOrRequest can prefer resuming a saved attempt
		// over loading questions.
		hasDoneExam = hasCachedQuestions();
		Logger.info(TAG, "hasDoneExam" + hasDoneExam);
		// Example: a maximum of 3 with 1 used leaves 2 chances.
		remainingTimes = Integer.parseInt(examPaper.getExamMaxNum())
				- Integer.parseInt(examPaper.getUserExamNum());
		// Only the formal exam type shows the remaining-chance count; any other type gets the mock
		// hint and a different button background.
		if ("正式考试".equals(examPaper.getExamType())) {
			showRemainingTimes(remainingTimes);
		} else {
			showMockExamHint();
		}

		// Starting is blocked only when no chances remain and the maximum is 500 or less; with a
		// higher maximum the questions load whatever the count is. The same test guards the start
		// tap in onClick.
		if (remainingTimes <= 0
				&& Integer.parseInt(examPaper.getExamMaxNum()) <= 500) {
			startButton.setText("你已经没有考试机会了");
		} else {
			downloadQuestions();
		}

	}

	/**
	 * Loads the saved progress for this user and exam into questionCache and reports whether it
	 * holds a question list.
	 */
	private boolean hasCachedQuestions() {
		ExamCache mQuestionProgressCache = new ExamCache(uid,
				examPaper.getExamID(), mContext);
		questionCache = mQuestionProgressCache.load();
		return questionCache != null && questionCache.getQuestions() != null;
	}

	/**
	 * Marks the load as busy, then uses the network when the cache entry for this user and exam
	 * has expired, and otherwise tries a saved attempt or local questions first.
	 */
	private void downloadQuestions() {
		startButton.setText("试题下载中...");
		downloading = true;
		// 判断题目缓存是否过期
		if (CacheUtil.isExpired(1,
				"http://exam.example/mobileApi/JxjyExam/GetExamTikuContent" + uid + examPaper.getExamID())) {
			requestQuestions();
		} else {
			loadLocalOrRequest();
		}
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backButton:
			app.appServices.finishActivity(this);
			overridePendingTransition(0, R.anim.anim_right_in);
			break;

		case R.id.tv_start:// 开始答题
			if (remainingTimes <= 0
					&& Integer.parseInt(examPaper.getExamMaxNum()) <= 500) {
				return;
			} else if (downloading) {// 试题下载中
				ToastUtil.show(mContext, "试题正在加载中,请耐心等待！");
			} else {
				startExam();
			}
			break;

		case R.id.actionButton:// 考试说明
			intent = new Intent(this, ExamDecriptionActivity.class);
			intent.putExtra("ExamPaper", examPaper);
			startActivity(intent);
			this.overridePendingTransition(R.anim.anim_left_in,
					R.anim.anim_left_out);

			break;

		default:
			break;
		}
		// The base class click handling runs after every case except the out-of-chances start tap,
		// which returns before reaching it.
		super.onClick(v);
	}

	/**
	 * A connection is required even when the questions came from local storage. Without loaded
	 * questions it starts another load, so after a failed download the same button retries.
	 */
	private void startExam() {
		if (!NetUtil.isConnected(this)) {
			ToastUtil.show(mContext, "需要联网后才能使用");
		} else if (isDownLoadSueecess) { // 如果请求数据是成功的跳转到考试开始页
			if (canSave) {
				// 有缓存数据，跳到开始考试
				Intent intent = getIntent();
				intent.setClass(this, StartExamActivity.class);
				intent.putExtra("QuestionBeanCache", questionCache);
				intent.putExtra("ExamPaper", examPaper);
				intent.putExtra("sid", sid);
				startActivity(intent);
				this.overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_left_out);
			} else {
				goToStartExam();
			}
		} else {
			downloadQuestions();
		}
	}

	@Override
	protected void handleMessage() {

	}

	/**
	 * Renders the count in red through HTML, e.g. 2 gives 您还有 2 次考试机会 with the 2 in red; the line
	 * is hidden when the maximum exceeds 500.
	 */
	private void showRemainingTimes(int times) {
		startButton.setBackgroundResource(R.drawable.exam_btn);
		String text = "您还有 <font color=red>" + times + "</font> 次考试机会";
		descriptionText.setText(Html.fromHtml(text));
		if (Integer.parseInt(examPaper.getExamMaxNum()) > 500) {
			descriptionText.setVisibility(View.GONE);
		}
	}

	private void showMockExamHint() {
		startButton.setBackgroundResource(R.drawable.formalexamination__button);
		descriptionText.setText("模考为了更好的通过正式考试");
	}

	/**
	 * 下载试题
	 */
	private void requestQuestions() {
		String agentId = AppPrefs.getAgentId();
		Date now = new Date();
		String ptime = DateUtil.format(now);
		// The signature is the MD5 of a fixed key followed by the agent ID, uid and formatted
		// request time; Ptime sends the same formatted time that went into it.
		String signature = Md5Utils.md5("YOUR_SIGN_KEY" + agentId + uid + ptime);
		Map<String, String> params = ExamParams.createParams(null);
		params.put("Pkey", signature);
		params.put("Ptime", ptime);
		params.put("agentID", agentId);
		params.put("uid", uid);
		params.put("examID", examPaper.getExamID());
		GetExamTikuRequest request = new GetExamTikuRequest(
				new ResponseListener(), new ErrorListener(), params);
		// The request is queued under TAG, and ResponseListener or ErrorListener finishes the
		// load.
		app.addToRequestQueue(request, TAG);
	}

	/**
	 * 本地或网络加载题目
	 */
	private void loadLocalOrRequest() {
		Logger.info(TAG, "hasDoneExam --------" + hasDoneExam);
		// A saved attempt takes priority: the button offers to continue, and canSave makes
		// startExam resume it without loading any questions.
		if (hasDoneExam) {
			// 已有答题缓存，可继续考试
			isDownLoadSueecess = true;
			canSave = true;
			startButton.setText("继续考试");
			downloading = false;
		} else {
			// Otherwise the questions are rebuilt from the IDs stored for this exam; a null or
			// empty result falls through to the network request.
			questions = QuestionLoader.loadQuestions(this,
					ExamDao.listQuestionIds(examPaper.getExamID()), uid);
			if (questions != null
					&& !(questions.size() < 1)) {
				isDownLoadSueecess = true;
			}else{
				isDownLoadSueecess = false;
			}

			if (isDownLoadSueecess) {
				Logger.info(TAG, "本地加载成功");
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

	class ResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Logger.info(TAG, "response=" + response);

			parseQuestions(response);
			// A download counts as successful only when the list is non-empty and its first item
			// is non-null, and only then is the cache time refreshed.
			if (questions != null && questions.size() > 0
					&& questions.get(0) != null) {
				// record time if downloading success
				CacheUtil.markUpdated("http://exam.example/mobileApi/JxjyExam/GetExamTikuContent"
						+ uid + examPaper.getExamID());
				isDownLoadSueecess = true;
			} else {
				isDownLoadSueecess = false;
			}
			if (isDownLoadSueecess) {
				if ("正式考试".equals(examPaper.getExamType())) {
					startButton.setText("点击开始考试");
				} else {
					startButton.setText("点击开始模考");
				}
			} else {
				startButton.setText("下载试题失败  点击重试");
			}
			Logger.info(TAG, "isDownLoadSueecess=" + isDownLoadSueecess);
			downloading = false;
		}
	}

	/**
	 * After any network failure the user can retry by tapping start, which reaches
	 * downloadQuestions through startExam.
	 */
	class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.info(TAG, "onErrorResponse");
			isDownLoadSueecess = false;
			startButton.setText("下载试题失败  点击重试");
			downloading = false;
		}
	}

	/**
	 * Reads the XML response with a pull parser. A Question start tag opens a new QuestionData
	 * tagged with the exam ID, and child tags fill its fields through nextText. The Question end
	 * tag stores it through ExamDao and appends a built Question. Any exception discards the whole
	 * list by setting questions to null.
	 */
	private void parseQuestions(String result) {
		XmlPullParser xmlPullParser;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(result
					.getBytes());
			XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
			xmlPullParser = mFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "utf-8");
			questions = new ArrayList<Question>();
			QuestionData questItem = null;
			int tempNum = 0;
			int eventType = xmlPullParser.getEventType();// 触发第一个事件
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("Question".equals(nodeName)) {
						questItem = new QuestionData();
						questItem.setTag(examPaper.getExamID());
					} else if ("QID".equals(nodeName)) {
						questItem.setQuestionId(xmlPullParser.nextText());
					} else if ("QType".equals(nodeName)) {
						// A non-numeric QType throws, and the catch below then ends the parse.
						questItem.setQuesType(Integer
								.parseInt(xmlPullParser.nextText()));
					} else if ("QScore".equals(nodeName)) {
						// The score may be integer or fractional text, such as "2" or "2.5".
						questItem.setScore(Float.parseFloat(xmlPullParser.nextText()));
					} else if ("QContent".equals(nodeName)) {
						questItem.setContent(xmlPullParser.nextText());
					} else if ("OptionNum".equals(nodeName)) {
						questItem.setOptionNum(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Question".equals(nodeName)) {
						ExamDao.saveQuestion(questItem);
						Question question = new Question.QuestionBuilder()
								.fromQuestionItem(questItem, uid).build();
						// Positions follow document order starting at 0, e.g. the third Question
						// gets 2.
						question.setPosition(tempNum++);
						questions.add(question);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			questions = null;
			isDownLoadSueecess = false;
		}
	}

	private void goToStartExam() {
		Intent intent = getIntent();
		intent.setClass(this, StartExamActivity.class);
		// Copied into an ArrayList so the list can go into the intent as a Serializable extra.
		intent.putExtra("questions", new ArrayList<Question>(questions));
		intent.putExtra("ExamPaper", examPaper);
		intent.putExtra("sid", sid);
		startActivity(intent);
		this.overridePendingTransition(R.anim.anim_left_in,
				R.anim.anim_left_out);
	}

	/**
	 * A right swipe anywhere closes the screen like the back button and consumes the event; all
	 * other events go through normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (SwipeDetector.isRightSwipe(ev, true)) {
			app.appServices.finishActivity(this);
			overridePendingTransition(0, R.anim.anim_right_in);
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	protected void release() {

	}

}
