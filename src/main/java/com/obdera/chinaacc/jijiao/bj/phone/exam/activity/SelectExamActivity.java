/*
 * Lists the exam papers for one subject, split into mock and official groups. Each onResume
 * requests the list with a signed parameter map. The XML response is parsed into ExamPaper
 * objects, each also saved through ExamDataStore, then split by examType and shown through a
 * single adapter. That adapter's data is swapped between the groups, and the radio group appears
 * only when both groups have papers. examTypeIndex (0 for mock, 1 for official) remembers which
 * group is shown across refreshes.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.entity.ExamRegion;
import com.obdera.chinaacc.jijiao.bj.phone.entity.ExamSubject;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.ExamPaperAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.bj.phone.exam.db.ExamDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.ExamPaperRequest;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamRequestParams;
import com.obdera.chinaacc.jijiao.bj.phone.ui.RegionActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.TouchEventUtil;
import com.obdera.frame.cache.CacheTimer;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelectExamActivity extends TitleBarActivity {


	private ListView examListView;
	ExamPaperAdapter examAdapter;
	private RadioGroup examTypeGroup;
	private RadioButton virtualExamRadio;
	private RadioButton officialExamRadio;

	String subjectId;
	/**
	 * Never reassigned: splitExamsByType clears and refills these lists in place, so they are
	 * never null.
	 */
	List<ExamPaper> mockExams = new ArrayList<ExamPaper>();
	List<ExamPaper> officialExams = new ArrayList<ExamPaper>();
	String examTypeName = "";
	/**
	 * 0 while mock papers are shown, 1 while official papers are shown.
	 */
	private int examTypeIndex=0;
	private String userId;
	private String agentId;

	@Override
	protected void init() {
		super.init();
		setContentView(R.layout.activity_select_exam);
		Intent intent = getIntent();
		ExamRegion examRegion = (ExamRegion) intent
				.getSerializableExtra(RegionActivity.EXTRA_REGION);
		ExamSubject examSubject = (ExamSubject) intent
				.getSerializableExtra("subjects");
		// The intent must carry a "subjects" extra, or this line throws.
		subjectId = examSubject.getSubjectId();
		userId = ExamSessionHelper.getUserId();
		agentId = ExamSessionHelper.getAgentId();
		
		ExamSessionHelper.activityManager.addActivity(this);
	}

	@Override
	protected void findViews() {
		super.findViews();
		titleBar.setRightButtonBackground(R.drawable.sign_button);
		titleBar.setMiddleText("");
		examListView = (ListView) findViewById(R.id.lv_select);
		examTypeGroup = (RadioGroup) findViewById(R.id.rg_bottom_menu);
		virtualExamRadio = (RadioButton) findViewById(R.id.rb_virtual_exam);
		officialExamRadio = (RadioButton) findViewById(R.id.rb_official_exam);

	}

	@Override
	protected void setListeners() {
		examListView.setOnItemClickListener(new ExamItemClickListener(this));

		examTypeGroup.setOnCheckedChangeListener(new ExamTypeCheckListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the list on every resume, including each return from a paper or record screen.
		requestExamList();
	}

	@Override
	protected void onRightClick() {
		Intent intent = new Intent(SelectExamActivity.this,
				ExamRecordActivity.class);
		intent.putExtra("sid", subjectId);
		startActivityWithAnim(intent);
	}

	@Override
	protected void onLeftClick() {
		finishWithAnim(this);
	}

	@Override
	protected void loadData() {
		// Only warns when offline; onResume still issues the request, which then reaches the error
		// listener.
		if (!NetUtil.isConnected(this)) {
			showToast("请连接网络");
		} 
	}
	

	/**
	 * @Description: 切换显示正式考试
	 */
	final void showOfficialExam() {
		// Requires examAdapter to exist, which happens only after refreshExamView has handled a
		// first non-empty response.
		examTypeIndex = 1;
		examTypeName = "正式考试";
		titleBar.setMiddleText("选择正式考试试卷");
		examAdapter.setData(officialExams);
		examAdapter.notifyDataSetChanged();
	}

	/**
	 * @Description: 切换显示模拟考试
	 */
	final void showMockExam() {
		examTypeIndex = 0;
		examTypeName = "模拟考试";
		titleBar.setMiddleText("选择模考试卷");
		examAdapter.setData(mockExams);
		examAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据网络请求得到的数据计算视图显示
	 */
	private void refreshExamView() {
		
		// The first non-empty response creates the adapter. Only non-empty results reach this
		// method, so at least one group has papers and one of the three branches below always
		// matches.
		if (examAdapter == null) {
			if (officialExams != null && officialExams.size() > 0
					&& mockExams != null && mockExams.size() > 0) {
				// 都有
				examTypeIndex = 0;
				examTypeGroup.setVisibility(View.VISIBLE);
				examAdapter = new ExamPaperAdapter(this, mockExams);
				examListView.setAdapter(examAdapter);
				examTypeName = "模拟考试";
				titleBar.setMiddleText("选择模考试卷");
			} else if (mockExams != null && mockExams.size() > 0
					&& (officialExams == null || officialExams.size() < 1)) {
				// 只有模拟考试
				examTypeIndex = 0;
				examTypeGroup.setVisibility(View.GONE);
				examAdapter = new ExamPaperAdapter(this, mockExams);
				examListView.setAdapter(examAdapter);
				examTypeName = "模拟考试";
				titleBar.setMiddleText("选择模考试卷");
			} else if (officialExams != null && officialExams.size() > 0
					&& (mockExams == null || mockExams.size() < 1)) {
				// 只有正式考试
				examTypeIndex = 1;
				examTypeGroup.setVisibility(View.GONE);
				examAdapter = new ExamPaperAdapter(this, officialExams);
				examListView.setAdapter(examAdapter);
				examTypeName = "正式考试";
				titleBar.setMiddleText("选择正式考试试卷");
			}
		} else {
			// 将Adapter中的数据替换
			examTypeGroup.setVisibility(mockExams.size() > 0 && officialExams.size() > 0
					? View.VISIBLE : View.GONE);
			// Later responses keep the mock group if it was shown and still has papers, or if no
			// official papers exist. For example, index 0 with 0 mock papers and 2 official papers
			// switches to official. Index 1 with 0 official papers falls back to mock.
			if ((examTypeIndex==0 && mockExams.size() > 0) || officialExams.size() < 1) {
				showMockExam();
			}else {
				showOfficialExam();
			}	
		}
		
	}
	
	/**
	 * 解析试卷
	 */
	private List<ExamPaper> parseExamXml(String response) {

		// The result is null if parsing fails at any point.
		List<ExamPaper> examList = null;

		try {
			ExamDataStore store = new ExamDataStore(this);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					response.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(bais, "utf-8");
			examList = new ArrayList<ExamPaper>();
			int eventType = parser.getEventType();
			ExamPaper exam = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Each exam start tag begins a new paper with resume flag "0". The tags that
					// follow fill it until the element closes.
					if ("exam".equals(nodeName)) {
						exam = new ExamPaper();
						exam.setResumeFlag("0");
					} else if ("title".equals(nodeName)) {
						String title = parser.nextText();
						exam.setTitle(title);

					} else if ("examID".equals(nodeName)) {
						String id = parser.nextText();
						exam.setExamId(id);
					} else if ("isCanExam".equals(nodeName)) {
						String isCan = parser.nextText();
						exam.setCanExam(isCan);
					} else if ("examTotalTime".equals(nodeName)) {
						String time = parser.nextText();
						exam.setExamTotalTime(time);
					} else if ("moreInfo".equals(nodeName)) {
						String url = parser.nextText();
						// An empty moreInfo element leaves the field at whatever ExamPaper holds
						// by default.
						if (!TextUtils.isEmpty(url)) {
							exam.setMoreInfo(url);
						}

					} else if ("examType".equals(nodeName)) {
						String type = parser.nextText();
						exam.setExamType(type);

					} else if ("ExamMaxNum".equals(nodeName)) {
						String maxNum = parser.nextText();
						exam.setExamMaxNum(maxNum);
					} else if ("UserExamNum".equals(nodeName)) {
						String userNum = parser.nextText();
						exam.setUserExamNum(userNum);
					} else if ("ExamShuoming".equals(nodeName)) {
						String describe = parser.nextText();
						exam.setDescription(describe);
					}

					break;

				case XmlPullParser.END_TAG:
					if ("exam".equals(nodeName)) {
						// Papers are stored one by one as they close, so a later parse failure
						// leaves earlier papers saved while the method returns null.
						store.savePaper(exam);
						examList.add(exam);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			examList = null;
		}
		return examList;
	}

	/**
	 * 获取考试列表
	 */
	private void requestExamList() {
		showLoading();
		String ptime = DateUtil.format(new Date());
		// Same signing scheme as the question request: a digest of agentId, userId and the time,
		// with the time also sent as Ptime.
		String encryptStr = "YOUR_PKEY_SALT" + agentId + userId + ptime;
		String pkey = DigestUtil.hash(encryptStr);

		Map<String, String> map = ExamRequestParams.create(null);
		map.put("Pkey", pkey);
		map.put("Ptime", ptime);
		map.put("agentID", agentId);
		map.put("uid", userId);
		map.put("sid", subjectId);
		ExamPaperRequest paperRequest = new ExamPaperRequest(
				new SelectExamResponseListener(), new SelectExamErrorListener(), map);
		app.addToRequestQueue(paperRequest);
	}

	class SelectExamErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the loading indicator is dismissed, but the lists and the screen keep
			// their previous content.
			dismissProgress();
			Logger.info("SelectExamActivity", "onErrorResponse ");
		}

	}

	class SelectExamResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			dismissProgress();
			Logger.info("SelectExamActivity", "response :" + response);

			List<ExamPaper> paperList = parseExamXml(response);
			// The timestamp is marked even when parsing returned null or nothing. Its key is the
			// URL with userId and agentId appended.
			CacheTimer.markUpdated("http://exam.example/mobileApi/JxjyExam/GetExam"
							+ userId + agentId);
			// A null or empty result leaves the previous lists and view untouched.
			if (paperList != null && paperList.size() > 0) {
				splitExamsByType(paperList);
				refreshExamView();
			} 
		}

	}

	/**
	 * 拆分考试类型
	 */
	private void splitExamsByType(List<ExamPaper> paperList) {
		// This guard also stops an empty result from clearing the groups already shown.
		if (paperList == null || paperList.size() == 0)
			return;

		officialExams.clear();
		mockExams.clear();
		for (ExamPaper examPaper : paperList) {
			// Only an exact match on the official type string goes to officialExams. Any other
			// value, including null, counts as a mock paper.
			if ("正式考试".equals(examPaper.getExamType())) {
				officialExams.add(examPaper);
			} else {
				mockExams.add(examPaper);
			}
		}

	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// A recognized back gesture finishes the activity and consumes the event without passing
		// it to the views.
		if (TouchEventUtil.isBackGesture(ev, true)) {
			finishWithAnim(this);
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

}
