/*
 * Prepares one exam paper before the user starts it, taking the paper from the launching intent
 * under "ExamPaper". handleMessage picks the source: if the cache entry keyed by the question URL
 * plus userId and examId has expired, the question XML is fetched and parsed; otherwise questions
 * come from local storage. Both paths set canStartExam and then call notifyLoadResult, which posts
 * a delayed message to the handler. The start button opens StartExamActivity only when
 * canStartExam is true. init must run before findViews, because findViews reads examPaper.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionData;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamProgress;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.QuestionLoader;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.GetExamTikuRequest;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamCache;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamParams;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.StartExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.MyProgressBar;
import com.obdera.frame.cache.CacheUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrepareExamActivity extends TitleBarActivity {

	/**
	 * Replaced in init by the id of the paper from the intent.
	 */
	private String examId = "2695";

	private String userId;

	private boolean canStartExam = false;

	private List<Question> questionList;

	MyProgressBar progressBar;
	Button startButton;

	private ExamInfo examPaper;

	private TextView limitTimeText;

	@Override
	protected void init() {
		super.init();
		setContentView(R.layout.activity_prepare_exam);
		// The intent must carry this extra: a missing one leaves examPaper null, and init,
		// findViews and both load paths dereference it.
		examPaper = (ExamInfo) getIntent().getSerializableExtra("ExamPaper");
		examId = examPaper.getExamID();
		app.appServices.pushActivity(this);
		userId = AppPrefs.getUid();

	}

	@Override
	protected void findViews() {
		super.findViews();
		titleBar.hideRightButton();
		startButton = (Button) findViewById(R.id.btn_start);
		progressBar = (MyProgressBar) findViewById(R.id.myProgressBar1);
		progressBar.setDraggable(false);
		titleBar.setMiddleText(examPaper.getExamType());
		limitTimeText = (TextView) findViewById(R.id.tv_limit_time);
		limitTimeText.setText(examPaper.getExamTotalTime() + "′");
	}

	@Override
	protected void setListeners() {
		startButton.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		// The key is the URL with userId and examId appended. onResponse marks the same key after
		// a successful parse, so a visit before it expires loads questions locally.
		if (CacheUtil.isExpired(1, "http://exam.example/mobileApi/JxjyExam/GetExamTikuContent"
				+ userId + examId)) {
			requestExamFromNet();
			Log.e(TAG,
					"-------------getDataFromNet----------------");
		} else {
			loadExamFromLocal();
			Log.e(TAG,
					"-------------getDataFromLocal---------------");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			if (canStartExam) {
				// Reuses the launching intent, so its "ExamPaper" extra and any
				// "QuestionBeanCache" extra set by loadExamFromLocal go along to
				// StartExamActivity.
				Intent intent = getIntent();
				intent.setClass(PrepareExamActivity.this,
						StartExamActivity.class);
				if (questionList != null) {
					// Wrapping the list in an ArrayList makes putExtra pick its Serializable
					// overload.
					intent.putExtra("questions", new ArrayList(questionList));
				}
				startActivityWithAnim(intent);
			} else {
				showToast("试题加载未成功");
			}

			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onLeftClick() {
		app.appServices.finishActivity(this);
	}

	/**
	 * 请求数据,获取试题
	 */
	private void requestExamFromNet() {
		startButton.setText("试题下载中...");
		String ptime = DateUtil.format(new Date());
		String agentID = AppPrefs.getAgentId();
		// The digest covers agentID, userId and the formatted time, and that same time string is
		// sent as Ptime.
		String encryptString = "YOUR_PKEY_SALT" + agentID + userId + ptime;
		String pkey = Md5Utils.md5(encryptString);
		Map<String, String> map = ExamParams.createParams(null);
		map.put("Pkey", pkey);
		map.put("Ptime", ptime);
		map.put("agentID", agentID);
		map.put("uid", userId);
		map.put("examID", examId);
		GetExamTikuRequest request = new GetExamTikuRequest(
				new PrepareExamResponseListener(), new PrepareExamErrorListener(),
				map);
		app.addToRequestQueue(request);

	}

	class PrepareExamErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.info(TAG, "onErrorResponse");
			// A network failure leaves the button text unchanged but still reports a failed load.
			canStartExam = false;
			notifyLoadResult();
		}

	}

	class PrepareExamResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Logger.info(TAG, "response=" + response);
			// Replaces questionList, or sets it to null if parsing throws.
			parseQuestionXml(response);
			// Success needs at least one parsed question, and the first one must be non-null.
			if (questionList != null && questionList.size() > 0
					&& questionList.get(0) != null) {
				startButton.setText("开始考试");
				CacheUtil.markUpdated("http://exam.example/mobileApi/JxjyExam/GetExamTikuContent"
								+ userId + examId);
				canStartExam = true;
			} else {
				startButton.setText("试题下载失败");
				canStartExam = false;
			}
			notifyLoadResult();
		}
	};

	/**
	 * 加载本地试题
	 */
	private void loadExamFromLocal() {
		// When getIsContinue is "1", a saved ExamProgress is put into the intent instead and
		// questionList stays unset. A null or empty snapshot blocks the start.
		if ("1".equals(examPaper.getIsContinue())) {
			ExamCache store = new ExamCache(userId, examId,
					this);
			ExamProgress cache = store.load();
			getIntent().putExtra("QuestionBeanCache", cache);
			if (cache != null && cache.getQuestions().size() >= 1) {
				canStartExam = true;
			} else {
				canStartExam = false;
			}
		} else {
			// Otherwise the questions are rebuilt from the ids that ExamDao lists for this exam.
			questionList = QuestionLoader.loadQuestions(this,
					ExamDao.listQuestionIds(examPaper.getExamID()), userId);
			if (questionList != null && questionList.size() >= 1) {
				canStartExam = true;
			} else {
				canStartExam = false;
			}
		}
		notifyLoadResult();
	}

	/**
	 * 解析试题数据
	 */
	private void parseQuestionXml(String response) {

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(
					response.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(bais, "utf-8");
			// A fresh list is built on every parse, so questions from an earlier response never
			// mix in.
			questionList = new ArrayList<Question>();
			int eventType = parser.getEventType();
			QuestionData bean = null;
			// 试题序号，按解析顺序递增
			int realQuestionNum = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Each Question start tag begins a new bean tagged with the exam id. The child
					// tags below fill that bean until the matching end tag.
					if ("Question".equals(nodeName)) {
						bean = new QuestionData();
						bean.setTag(examPaper.getExamID());
					} else if ("QID".equals(nodeName)) {
						// nextText consumes the element text through its end tag, so the following
						// parser.next moves past the element.
						String id = parser.nextText();
						bean.setQuestionId(id);
					} else if ("QType".equals(nodeName)) {
						// Non-numeric type text throws NumberFormatException, which the catch
						// below turns into a failed load.
						int type = Integer
								.parseInt(parser.nextText());
						bean.setQuesType(type);
					} else if ("QScore".equals(nodeName)) {
						// The score may be integer or fractional text, such as "2" or "2.5".
						float score = Float.parseFloat(parser.nextText());
						bean.setScore(score);
					} else if ("QContent".equals(nodeName)) {
						String content = parser.nextText();
						bean.setContent(content);
					} else if ("OptionNum".equals(nodeName)) {
						String answerNum = parser.nextText();
						bean.setOptionNum(answerNum);
					}
					break;

				case XmlPullParser.END_TAG:

					if ("Question".equals(nodeName)) {
						// Each question is stored through ExamDao as soon as its element closes,
						// before the list is complete.
						ExamDao.saveQuestion(bean);
						Question question = new Question.QuestionBuilder()
								.fromQuestionItem(bean, userId).build();
						// Positions follow document order: three Question elements get positions
						// 0, 1 and 2.
						question.setPosition(realQuestionNum);
						questionList.add(question);
						realQuestionNum++;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Any exception discards the whole list. For example, a bad QType in the third
			// question drops the two already parsed, although ExamDao has already stored them.
			e.printStackTrace();
			canStartExam = false;
			questionList = null;
		}
	}
	
	/**
	 * 通知加载试题的结果
	 */
	private void notifyLoadResult() {
		// Both outcomes reach the handler after 500 ms: obj is 100 when the exam can start and 0
		// otherwise.
		if (canStartExam) {
			Message msg = handler.obtainMessage();
			msg.obj = 100;
			handler.sendMessageDelayed(msg, 500);
		} else {
			Message msg = handler.obtainMessage();
			msg.obj = 0;
			handler.sendMessageDelayed(msg, 500);
		}

	}
	
	/**
	 * Created when the activity is constructed and given this activity, so it exists before
	 * handleMessage can trigger notifyLoadResult.
	 */
	Handler handler = new PrepareExamHandler(this);

}
