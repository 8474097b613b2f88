/*
 * Shows the exam papers for one subject and reloads them from the server each time the screen
 * resumes. loadExamList builds signed request parameters and queues a GetExamRequest. The success
 * listener parses the XML reply into ExamInfo objects, saving each through ExamDao, and groupExams
 * splits them into official and mock lists; refreshExamList then decides which list the single
 * adapter shows and whether the bottom tab bar appears. The tab bar switches lists only once an
 * adapter exists, and the item click handler relies on examTypeName matching the list last given
 * to the adapter. Tapping a paper either shows its moreInfo text or stores attempt counts in
 * Session and opens the exam screen.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.Session;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.exam.adapter.ExamSelectAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.cache.ExamParams;
import com.obdera.chinaacc.jijiao.bj.phone.exam.request.GetExamRequest;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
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

/**
 * 选择考试试卷界面
 */

public class SelectExamActivity extends BaseActivity {
	// 返回按钮
	private TextView backButton;
	// 右边按钮
	private TextView actionButton;
	// 标题
	private TextView titleView;
	// 试券列表
	private ListView listView;
	/**
	 * Bottom tab bar for switching between mock and official lists; refreshExamList makes it
	 * visible only when both lists are non-empty.
	 */
	private RadioGroup menuGroup;
	/**
	 * Created on the first load that yields any papers; while it is null no list is shown and the
	 * tab listener refuses to switch.
	 */
	private ExamSelectAdapter adapter;

	private String agentId;
	private String userId;

	private String subjectId;
	/**
	 * groupExams clears and refills these lists in place and they are never reassigned, so the
	 * null checks on them elsewhere never see null.
	 */
	private List<ExamInfo> mockExams = new ArrayList<ExamInfo>();
	private List<ExamInfo> officialExams = new ArrayList<ExamInfo>();
	/**
	 * The item click handler picks officialExams only when this equals "正式考试"; any other value,
	 * including the initial empty string, picks mockExams.
	 */
	private String examTypeName = "";

	/**
	 * On reloads after the first, refreshExamList reads this to keep the tab the user last chose.
	 */
	private int examMode = 0;
	protected ModelApplication application;
	private LoadingView loadingView;
	private LoadError errorView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_select_exam);
	}

	@Override
	protected void init() {

		// The "subject" extra must be a StudyRecord; its study id becomes the sid sent to the
		// server and passed on to the record and exam screens.
		subjectId = ((StudyRecord)getIntent().getSerializableExtra("subject")).getStudyId();
		userId = Session.getUid();
		agentId = Session.getAgentId();
		application = (ModelApplication) getApplication();
		// Registering here lets appServices.finishActivity close this screen from the back button
		// and swipe handlers.
		application.appServices.pushActivity(this);
		

	}

	/**
	 * 
	 * 控件绑定
	 */
	@Override
	protected void findViews() {
		backButton = (TextView) this.findViewById(R.id.backButton);
		// Enlarges the back button's touch area by 80 on each side.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleView = (TextView) this.findViewById(R.id.titlebarTextView);
		titleView.setText("选择考试试卷");
		actionButton = (TextView) this.findViewById(R.id.actionButton);
		actionButton.setBackgroundResource(R.drawable.exam_history);
		listView = (ListView) this.findViewById(R.id.lv_select);
		menuGroup = (RadioGroup) this.findViewById(R.id.rg_bottom_menu);
		loadingView = (LoadingView) this.findViewById(R.id.loadingView);
		errorView = (LoadError) this.findViewById(R.id.loaderrView);
		// Retry simply repeats the whole load, which hides this error view again.
		errorView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadExamList();
			}
		});
	}

	/**
	 * 控件的事件监听绑定
	 */
	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.appServices.finishActivity(mContext);
				SelectExamActivity.this.overridePendingTransition(0,
						R.anim.anim_right_in);

			}
		});

		// 进入考试记录界面
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ExamRecordActivity.class);
				intent.putExtra("sid", subjectId);
				startActivity(intent);
				SelectExamActivity.this.overridePendingTransition(
						R.anim.anim_left_in, R.anim.anim_left_out);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is looked up in the list named by examTypeName; this matches the
				// adapter's rows because examTypeName and the adapter's list are always set
				// together.
				ExamInfo examInfo = null;
				if ("正式考试".equals(examTypeName)) {
					examInfo = officialExams.get(position);
				} else {
					examInfo = mockExams.get(position);
				}
				// 不能考试
				if ("0".equals(examInfo.getIsCanExam())) {
					ToastUtil.show(mContext, examInfo.getMoreInfo());
				} else {// 可以考试
					Intent intent = new Intent(SelectExamActivity.this,
							ExamBaseCenterActivity.class);
					// Allowed and used attempt counts arrive as strings and are parsed into
					// Session before the exam screen starts; the paper itself travels in the
					// "ExamPaper" extra.
					Session.setExamMaxNum(Integer.parseInt(examInfo
							.getExamMaxNum()));
					Session.setUserExamNum(Integer.parseInt(examInfo
							.getUserExamNum()));

					intent.putExtra("ExamPaper", examInfo);
					intent.putExtra("sid", subjectId);
					startActivity(intent);

					SelectExamActivity.this.overridePendingTransition(
							R.anim.anim_left_in, R.anim.anim_left_out);

				}

			}

		});

		// 底部的按钮事件
		menuGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Network is checked before the adapter, so offline users see the network
						// message even when no list has loaded.
						if (!NetUtil.isConnected(SelectExamActivity.this)) {
							ToastUtil.show(mContext, "请连接网络");
						} else if (adapter == null) {
							ToastUtil.show(mContext, "暂无考试列表");
						} else {
							switch (checkedId) {
							case R.id.rb_virtual_exam:
								showMockExam();
								break;
							case R.id.rb_official_exam:
								showOfficialExam();
								break;
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume refreshes attempt counts and availability after returning from
		// an exam.
		loadExamList();
	}

	/**
	 * 显示正式考试
	 */
	private void showOfficialExam() {
		// Mode, type name, title and adapter list change together, keeping the item click lookup
		// consistent with the visible rows.
		examMode = 1;
		examTypeName = "正式考试";
		titleView.setText("选择正式考试试卷");
		adapter.setSummaries(officialExams);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示模拟考试
	 */
	private void showMockExam() {
		examMode = 0;
		examTypeName = "模拟考试";
		titleView.setText("选择模考试卷");
		adapter.setSummaries(mockExams);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void handleMessage() {
		// 没有网络
		if (!(NetUtil.isConnected(SelectExamActivity.this))) {
			ToastUtil.show(mContext, "请连接网络");
		}
	}

	/**
	 * 刷新试卷列表
	 */
	private void refreshExamList() {
		// First successful load: the mode comes from which lists have papers, mock winning when
		// both do; if both are empty the adapter stays null.
		if (adapter == null) {
			// 如果正式考试和模拟考试都有值，默认显示模拟考试
			if (officialExams != null && officialExams.size() > 0
					&& mockExams != null && mockExams.size() > 0) {
				examMode = 0;
				menuGroup.setVisibility(View.VISIBLE);
				adapter = new ExamSelectAdapter(SelectExamActivity.this,
						mockExams);
				listView.setAdapter(adapter);
				examTypeName = "模拟考试";
				titleView.setText("选择模考试卷");
			} else if (mockExams != null
					&& mockExams.size() > 0
					&& (officialExams == null || officialExams
							.size() < 1)) {
				examMode = 0;
				menuGroup.setVisibility(View.GONE);
				adapter = new ExamSelectAdapter(SelectExamActivity.this,
						mockExams);
				listView.setAdapter(adapter);
				examTypeName = "模拟考试";
				titleView.setText("选择模考试卷");

			} else if (officialExams != null
					&& officialExams.size() > 0
					&& (mockExams == null || mockExams
							.size() < 1)) {
				examMode = 1;
				menuGroup.setVisibility(View.GONE);
				adapter = new ExamSelectAdapter(SelectExamActivity.this,
						officialExams);
				listView.setAdapter(adapter);
				examTypeName = "正式考试";
				titleView.setText("选择正式考试试卷");

			}

		} else {
			// Later loads keep the mode the user chose, unless only the other kind is left, and swap
			// in the fresh list. The tab bar shows when both kinds exist. examMode 0 is mock and 1 is
			// official.
			menuGroup.setVisibility(officialExams.size() > 0
					&& mockExams.size() > 0 ? View.VISIBLE : View.GONE);
			// Example: on the official tab (examMode 1) with 2 official and 3 mock papers the
			// official list stays; if official drops to 0 the mock list shows; with examMode 0,
			// mock empty and 4 official papers, the official list shows.
			if ((examMode == 0 && mockExams.size() > 0) || officialExams.size() < 1) {
				showMockExam();
			} else {
				showOfficialExam();
			}
		}
	}
	/**
	 * 解析试卷列表XML
	 */
	private List<ExamInfo> parseExams(String examList) {
		// Returns null if the input is null or the parser cannot be set up. On any later error the
		// exception is swallowed and null is returned.
		List<ExamInfo> exams = null;
		ExamInfo exam = null;
		try {
			ByteArrayInputStream bs = new ByteArrayInputStream(
					examList.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(bs, "utf-8");
			int eventType = parser.getEventType();
			exams = new ArrayList<ExamInfo>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; the switch only acts on start and end tags.
				String name = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("exam".equals(name)) {
						// Each exam tag starts a fresh ExamInfo with isContinue "0"; the child
						// tags that follow fill it through nextText.
						exam = new ExamInfo();
						exam.setIsContinue("0");
					}
					if ("title".equals(name))
						exam.setTitle(parser.nextText());
					if ("examID".equals(name))
						exam.setExamID(parser.nextText());
					if ("isCanExam".equals(name))
						exam.setIsCanExam(parser.nextText());
					if ("examTotalTime".equals(name))
						exam.setExamTotalTime(parser.nextText());
					if ("moreInfo".equals(name)) {
						// An empty moreInfo element leaves the paper's moreInfo unset instead of
						// overwriting it with an empty string.
						String moreInfo = parser.nextText();
						if (!(TextUtils.isEmpty(moreInfo))) {
							exam.setMoreInfo(moreInfo);
						}
					}
					if ("examType".equals(name))
						exam.setExamType(parser.nextText());
					if ("ExamMaxNum".equals(name))
						exam.setExamMaxNum(parser.nextText());
					if ("UserExamNum".equals(name))
						exam.setUserExamNum(parser.nextText());
					if ("ExamShuoming".equals(name))
						exam.setExamShuoming(parser.nextText());
					break;
				case XmlPullParser.END_TAG:
					if ("exam".equals(name)) {
						// Each paper is saved when its closing tag is reached, so papers parsed
						// before a later exception stay saved even though the method then returns
						// null.
						ExamDao.savePaper(exam);
						exams.add(exam);

					}
					break;

				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards the partly built list, so callers see null rather than a
			// partial result.
			exams = null;
		}
		return exams;
	}
	private void loadExamList() {
		showLoading();
		errorView.setVisibility(View.GONE);
		// Pkey is the MD5 of a fixed prefix followed by agentId, userId and Ptime in that order;
		// Ptime is also sent as its own parameter alongside the signature.
		String Ptime = DateUtil.format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append("YOUR_PKEY_SECRET").append(agentId).append(userId).append(Ptime);
		String Pkey = Md5Utils.md5(sb.toString());
		// Starts from the base map returned by ExamParams.createParams and adds the signature,
		// time, agent, user and subject fields.
		Map<String, String> params = ExamParams.createParams(null);
		params.put("Pkey", Pkey);
		params.put("Ptime", Ptime);
		params.put("agentID", agentId);
		params.put("uid", userId);
		params.put("sid", subjectId);
		GetExamRequest examsRequest = new GetExamRequest(
				new ExamLoadResponseListener(), new ExamLoadErrorListener(),
				params);
		// The request is tagged with this screen's name in the shared request queue.
		BaseApplication.getInstance().addToRequestQueue(examsRequest,
				"SelectExamActivity");
	}

	// 获取试卷列表成功
	class ExamLoadResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handleResponse(response);
		}

		public void handleResponse(String response) {
			hideLoading();
			Logger.info("SelectExamActivity", "response :"+ response);
			List<ExamInfo> list = parseExams(response);
			// The cache entry keyed by the exam URL plus userId and agentId is marked updated even
			// when parsing fails or returns no papers.
			CacheUtil.markUpdated("http://exam.example/mobileApi/JxjyExam/GetExam" + userId + agentId);
			// A null or empty parse keeps the previous lists and the current display.
			if ((list != null) && (list.size() > 0)) {
				groupExams(list);
				refreshExamList();
			}
			// The error view appears only when neither list holds anything, so a good earlier load
			// keeps showing after a reply with no papers.
			if (((officialExams == null) || (officialExams.isEmpty()))
					&& ((mockExams == null) || (mockExams.isEmpty()))) {
				errorView.setVisibility(View.VISIBLE);
				errorView.setErrMessage("暂无考试列表");
			}
		}
	}

	// 获取试卷列表失败回调
	class ExamLoadErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoading();
			// As in the success path, a failed refresh leaves an already loaded list on screen and
			// only shows the error when nothing was loaded.
			if (((officialExams == null) || (officialExams.isEmpty()))
					&& ((mockExams == null) || (mockExams.isEmpty()))) {
				// 组织隐藏listview 显示error
				errorView.setVisibility(View.VISIBLE);
				errorView.setErrMessage("获取考试列表失败，请重试");
			}
			Logger.info("SelectExamActivity", "onErrorResponse ");
		}
	}

	/**
	 * 将返回的试卷分类
	 * 
	 */
	private void groupExams(List<ExamInfo> exams) {
		// Returning before clearing keeps the old lists when the new result is empty.
		if (exams == null || exams.size() == 0) {
			return;
		}
		officialExams.clear();
		mockExams.clear();
		for (ExamInfo exam : exams) {
			// Only an examType of exactly "正式考试" counts as official; any other value, including
			// null, goes to the mock list.
			if ("正式考试".equals(exam.getExamType())) {
				officialExams.add(exam);
			} else {
				mockExams.add(exam);

			}
		}
	}

	protected void showLoading() {
		// Null checks let these run even if the loading view was not found in the layout.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void release() {
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 识别到返回手势时关闭界面
		if (SwipeDetector.isRightSwipe(event, true)) {
			application.appServices.finishActivity(this);
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
