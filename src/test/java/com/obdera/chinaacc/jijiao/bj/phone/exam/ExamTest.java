/*
 * Robolectric tests that walk the exam screens in the order the app opens them: paper list, exam
 * centre, the exam itself, then result, answer card, explanations and records, plus the separate
 * prepare screen. select, center and exam each build on the one before, using OldScreensTest.next
 * to build the activity the previous screen started, and wait on TestServer.idleUntil where a
 * screen loads asynchronously. answer taps options on the current ViewFlow page and advances the
 * main looper so the slide to the next question runs; confirm checks and accepts the latest
 * DeleteConfirmDialogCopy. Uploaded sheets are read from StubServer.uploaded("SetExamData"), the
 * last entry being the newest.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam;

import static com.obdera.chinaacc.jijiao.bj.phone.ui.OldScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.activity.PrepareExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.AnswerCardActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.AnswerResultActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.AnswerResultDescriptionActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.ExamRecordActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.ExamDecriptionActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.StartExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.util.ExamDao;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.ViewFlow;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.ExamBaseCenterActivity;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The exam screens, each started as the screen before starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	@Before
	public void setUp() {
		AppConfig.getInstance().setPrivacyAccepted(true);
		((ModelApplication) RuntimeEnvironment.getApplication()).initServices();
		TestServer.logIn();
		// timeUp is static, so it is cleared here; otherwise a test that ran out the clock would
		// leave it set for the next one.
		StartExamActivity.timeUp = false;
	}

	/** SelectExamActivity as SubjectActivity opens it, after its paper list came. */
	private SelectExamActivity select(String studyId) {
		StudyRecord subject = new StudyRecord();
		subject.setStudyId(studyId);
		Bundle b = new Bundle();
		// SelectExamActivity reads both region and subject from the extras; an empty Region is
		// passed.
		b.putSerializable("region", new Region());
		b.putSerializable("subject", subject);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectExamActivity.class).putExtras(b);
		SelectExamActivity a = Robolectric.buildActivity(SelectExamActivity.class, i).setup().get();
		// The loading view goes away once the paper list has come, so callers can read the list
		// straight after.
		TestServer.idleUntil(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return a;
	}

	/** The exam centre of a paper chosen on the list (tab: the radio button, or 0), its questions loaded. */
	private ExamBaseCenterActivity center(String studyId, int tab, int position) {
		SelectExamActivity s = select(studyId);
		// tab 0 keeps the default mock tab; any other value is a radio button id clicked first.
		if (tab != 0) {
			s.findViewById(tab).performClick();
		}
		clickItem(s, R.id.lv_select, position);
		ExamBaseCenterActivity c = next(s, ExamBaseCenterActivity.class);
		// The prefix covers both start labels seen in these tests, for the formal and the mock
		// paper; the continue label appears when an unsent sheet is waiting to be resumed.
		TestServer.idleUntil(() -> text(c, R.id.tv_start).startsWith("点击开始") || text(c, R.id.tv_start).equals("继续考试"));
		return c;
	}

	private StartExamActivity exam(String studyId) {
		// First paper of the default tab, so exam opens the subject's first mock paper.
		ExamBaseCenterActivity c = center(studyId, 0, 0);
		c.findViewById(R.id.tv_start).performClick();
		return next(c, StartExamActivity.class);
	}

	/** Taps the options of the question on screen, then lets the slide to the next one run. */
	private static void answer(Activity a, int... options) {
		// The option rows are the children of tv_options on the page ViewFlow currently shows, and
		// each row's first child is the control that is tapped.
		ViewGroup box = ((ViewFlow) a.findViewById(R.id.viewFlow)).getSelectedView().findViewById(R.id.tv_options);
		for (int o : options) {
			((ViewGroup) box.getChildAt(o)).getChildAt(0).performClick();
		}
		// Advances the main looper clock by 500 ms so the delayed slide to the next page runs; a
		// multiple-choice answer stays on its page, as takeMockExam checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static int page(Activity a) {
		return ((ViewFlow) a.findViewById(R.id.viewFlow)).getSelectedItemPosition();
	}

	private static void confirm(String message) {
		// Takes the newest dialog, checks its message and taps deleteView, which accepts it.
		DeleteConfirmDialogCopy d = (DeleteConfirmDialogCopy) ShadowDialog.getLatestDialog();
		assertEquals(message, d.getConfirmView().messageView.getText().toString());
		d.getConfirmView().deleteView.performClick();
	}

	/** Takes the mock paper: 1 right, 1 wrong single choice, 1 right multiple, 1 skipped, 1 right, 1 wrong judgement. */
	private StartExamActivity takeMockExam() {
		StartExamActivity a = exam("2001");
		answer(a, 0);
		answer(a, 1);
		// Three taps select A, B and C of the multiple-choice question, which does not advance, so
		// the page is still 2 and three questions count as done.
		answer(a, 0, 1, 2);
		assertEquals(2, page(a));
		assertEquals("3", text(a, R.id.tv_have_do_num));
		((ViewFlow) a.findViewById(R.id.viewFlow)).setSelection(4);
		answer(a, 0);
		assertEquals(5, page(a));
		// The last answer leaves the submit dialog open for the caller to confirm.
		answer(a, 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickItem(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// The row is built from the adapter and passed with id 0, so the list's click listener
		// runs as on a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void choosePaperShowsMockAndFormalTabsAndALockedPapersMessage() {
		SelectExamActivity a = select("2001");
		ListView list = a.findViewById(R.id.lv_select);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rg_bottom_menu).getVisibility());
		assertEquals("选择模考试卷", text(a, R.id.titlebarTextView));
		// The mock tab lists one paper and the formal tab two.
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.rb_official_exam).performClick();
		assertEquals("选择正式考试试卷", text(a, R.id.titlebarTextView));
		assertEquals(2, list.getAdapter().getCount());
		clickItem(a, R.id.lv_select, 1);
		// The second formal paper is locked: a toast says make-up exams need 100% study progress,
		// and no screen starts.
		assertEquals("学习进度达到100%后方可参加补考", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		clickItem(a, R.id.lv_select, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExamBaseCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5002", ((ExamInfo) next.getSerializableExtra("ExamPaper")).getExamID());
		assertEquals("2001", next.getStringExtra("sid"));
		// Opening the formal paper stores its limit of 3 attempts and the 1 already used.
		assertEquals(3, AppPrefs.getExamMaxNum());
		assertEquals(1, AppPrefs.getUserExamNum());
	}

	@Test
	public void examCentreShowsChancesAndDownloadsTheQuestionsOnceThenReadsThemFromTheDatabase() {
		ExamBaseCenterActivity c = center("2001", R.id.rb_official_exam, 0);
		assertEquals("2024年度正式考试", text(c, R.id.titlebarTextView));
		assertEquals("60′", text(c, R.id.tv_limit_time));
		// 3 allowed attempts minus 1 used leaves 2, matching what the list screen stored.
		assertEquals("您还有 2 次考试机会", text(c, R.id.tv_description));
		assertEquals("点击开始考试", text(c, R.id.tv_start));
		// The paper's 3 questions are now in the database under paper id 5002.
		assertEquals(3, ExamDao.listQuestionIds("5002").size());
		ExamInfo paper = (ExamInfo) c.getIntent().getSerializableExtra("ExamPaper");
		Intent again = new Intent(c, ExamBaseCenterActivity.class).putExtra("ExamPaper", paper).putExtra("sid", "2001");
		// A second centre with the same extras is checked without idling, so its start label and
		// questions come from the database, not a new download.
		ExamBaseCenterActivity local = Robolectric.buildActivity(ExamBaseCenterActivity.class, again).setup().get();
		assertEquals("点击开始考试", text(local, R.id.tv_start));
		local.findViewById(R.id.tv_start).performClick();
		List<Question> questions = (List<Question>) shadowOf(local).getNextStartedActivity().getSerializableExtra("questions");
		assertEquals(3, questions.size());
		// Questions reach the exam screen in the questions extra; the third is a judgement
		// question.
		assertEquals("判断题", questions.get(2).questionType);
	}

	@Test
	public void examCentreWithNoChancesLeftLoadsNoQuestions() {
		SelectExamActivity s = select("2002");
		s.findViewById(R.id.rb_official_exam).performClick();
		clickItem(s, R.id.lv_select, 0);
		ExamBaseCenterActivity c = next(s, ExamBaseCenterActivity.class);
		// Subject 2002 has no formal attempts left, so the label says so and tapping it starts
		// nothing.
		assertEquals("您还有 0 次考试机会", text(c, R.id.tv_description));
		assertEquals("你已经没有考试机会了", text(c, R.id.tv_start));
		c.findViewById(R.id.tv_start).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void examDescriptionShowsThePapersText() {
		ExamBaseCenterActivity c = center("2001", R.id.rb_official_exam, 0);
		c.findViewById(R.id.actionButton).performClick();
		ExamDecriptionActivity d = next(c, ExamDecriptionActivity.class);
		assertEquals("考试说明", text(d, R.id.titlebarTextView));
		// The description is compared after trim, so surrounding whitespace is ignored.
		assertEquals("正式考试共3次机会，60分及格。", text(d, R.id.descrition_content).trim());
	}

	@Test
	public void takingTheExamPagesThroughTheQuestionsAndSubmitsTheSheetForItsScore() {
		StartExamActivity a = takeMockExam();
		// The title shows the time left; within the seconds idled by the answers it must still
		// read 29:5x.
		assertTrue(text(a, R.id.titlebarTextView).matches("29:5\\d"));
		confirm("已经最后一题了，是否交卷？");
		TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Map<String, String> sheet = StubServer.uploaded("SetExamData").get(StubServer.uploaded("SetExamData").size() - 1);
		// The sheet is questionId,answer pairs joined by $ in page order; the skipped question has
		// an empty answer and judgement option 0 is sent as Y.
		assertEquals("9101,A$9102,B$9103,ABC$9104,$9105,Y$9106,Y", sheet.get("answers"));
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerResultActivity.class.getName(), result.getComponent().getClassName());
		ExamScore score = (ExamScore) result.getSerializableExtra("result");
		// Three of six answers are right (9101, 9103, 9105), so score and rate are 50, with one
		// question undone.
		assertEquals(50f, score.getScore(), 0);
		assertEquals("50.0", score.getCorrectRate());
		assertEquals(1, score.getUnDoNum());
	}

	@Test
	public void aSheetThatFailedToGoUpIsResumedAfterStoppingAndNotOfferedAgainOnceSubmitted() {
		StartExamActivity a = exam("2001");
		answer(a, 0);
		// With no network the submission fails and the answered sheet is kept.
		TestServer.network(null);
		((ViewFlow) a.findViewById(R.id.viewFlow)).setSelection(5);
		// Option 1 of the last judgement question; after resuming it is changed to option 0.
		answer(a, 1);
		confirm("已经最后一题了，是否交卷？");
		assertEquals("网络中断了，提交考试结果失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.backButton).performClick();
		// Leaving the exam is confirmed; the unsent sheet survives, so the centre offers to
		// continue.
		confirm("真的要停止做题吗？");
		TestServer.network(ConnectivityManager.TYPE_WIFI);
		ExamBaseCenterActivity c = center("2001", 0, 0);
		assertEquals("继续考试", text(c, R.id.tv_start));
		c.findViewById(R.id.tv_start).performClick();
		StartExamActivity again = next(c, StartExamActivity.class);
		// The resumed exam opens on the last answered page, with 2 questions counted as done.
		assertEquals(5, page(again));
		assertEquals("2", text(again, R.id.tv_have_do_num));
		answer(again, 0);
		confirm("已经最后一题了，是否交卷？");
		TestServer.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		List<Map<String, String>> sheets = StubServer.uploaded("SetExamData");
		// Only the two answered questions carry answers, and the last now holds Y from the resumed
		// answer.
		assertEquals("9101,A$9102,$9103,$9104,$9105,$9106,Y", sheets.get(sheets.size() - 1).get("answers"));
		// After a successful submit the centre offers a new mock exam instead of continuing.
		assertEquals("点击开始模考", text(center("2001", 0, 0), R.id.tv_start));
	}

	/** The mock exam taken and submitted: the result screen it opened. */
	private AnswerResultActivity submitted() {
		StartExamActivity a = takeMockExam();
		confirm("已经最后一题了，是否交卷？");
		TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a, AnswerResultActivity.class);
	}

	@Test
	public void whenTimeIsUpTheExamAsksForTheSheet() {
		StartExamActivity a = exam("2002");
		// The title shows under two minutes left, and 61 s of idled time is expected to run the
		// clock out.
		assertTrue(text(a, R.id.titlebarTextView).matches("0[01]:\\d\\d"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(StartExamActivity.timeUp);
		// Running out of time raises a dialog asking for the sheet; with nothing answered the
		// score is 0.
		confirm("考试时间已经结束，请交卷！");
		TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(0f, ((ExamScore) shadowOf(a).getNextStartedActivity().getSerializableExtra("result")).getScore(), 0);
	}

	@Test
	public void theClockRunsOnAfterASheetFailedToGoUp() {
		StartExamActivity a = exam("2002");
		TestServer.network(null);
		answer(a, 0);
		confirm("已经最后一题了，是否交卷？");
		assertEquals("网络中断了，提交考试结果失败！", ShadowToast.getTextOfLatestToast());
		// The failed upload does not stop the clock: 61 s later timeUp is set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(StartExamActivity.timeUp);
	}

	@Test
	public void answerCardJumpsToAQuestionAndShowsDoneThenRightAndWrong() {
		StartExamActivity a = exam("2001");
		answer(a, 0);
		a.findViewById(R.id.actionButton).performClick();
		Intent toCard = shadowOf(a).getNextStartedActivity();
		AnswerCardActivity card = Robolectric.buildActivity(AnswerCardActivity.class, toCard).setup().get();
		// One answer so far: 1 done and 5 to do out of 6.
		assertEquals("已做 : 1", text(card, R.id.tv_already_do_num));
		assertEquals("未做 : 5", text(card, R.id.tv_no_do_num));
		ListView sections = card.findViewById(R.id.lv_answercard);
		assertEquals(3, sections.getAdapter().getCount());
		android.widget.GridView grid = sections.getAdapter().getView(1, null, sections).findViewById(R.id.gv_question_index);
		// Item 1 of section 1 maps to page 3, section 0 holding pages 0 and 1.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// The card's result is delivered to the exam by hand, which then moves to page 3.
		shadowOf(a).receiveResult(toCard, Activity.RESULT_OK, shadowOf(card).getResultIntent());
		assertEquals(3, page(a));

		AnswerResultActivity result = submitted();
		result.findViewById(R.id.actionButton).performClick();
		AnswerCardActivity after = next(result, AnswerCardActivity.class);
		// After submission the same labels show the wrong (2) and right (3) counts; the skipped
		// question is in neither.
		assertEquals("错误: 2", text(after, R.id.tv_already_do_num));
		assertEquals("正确 : 3", text(after, R.id.tv_no_do_num));
	}

	@Test
	public void resultShowsScoreAndRateAndExplanationsPageByPage() {
		AnswerResultActivity result = submitted();
		// exam_right_count shows the 50.0 rate and exam_do_count the 5 answered questions; 50 is a
		// fail.
		assertEquals("50.0", text(result, R.id.exam_right_count));
		assertEquals("5", text(result, R.id.exam_do_count));
		assertEquals("很遗憾，未通过考试！继续加油", text(result, R.id.tv_result_desc));
		result.findViewById(R.id.actionButton).performClick();
		AnswerCardActivity card = next(result, AnswerCardActivity.class);
		// btn_commit on the card opens the explanations, starting on question 1.
		card.findViewById(R.id.btn_commit).performClick();
		AnswerResultDescriptionActivity d = next(card, AnswerResultDescriptionActivity.class);
		View page = ((ViewFlow) d.findViewById(R.id.viewFlow)).getSelectedView();
		assertEquals("你回答正确", ((TextView) page.findViewById(R.id.answer_result)).getText().toString());
		((ViewFlow) d.findViewById(R.id.viewFlow)).setSelection(1);
		page = ((ViewFlow) d.findViewById(R.id.viewFlow)).getSelectedView();
		assertEquals("2", text(d, R.id.tv_question_index));
		assertEquals("单项选择题", text(d, R.id.tv_ques_type));
		assertEquals("你回答错误", ((TextView) page.findViewById(R.id.answer_result)).getText().toString());
		// Question 2 was answered B, while D is correct.
		assertEquals("D", ((TextView) page.findViewById(R.id.correct_answer)).getText().toString());
	}

	@Test
	public void recordsListTheSubmittedExams() {
		submitted();
		SelectExamActivity s = select("2001");
		s.findViewById(R.id.actionButton).performClick();
		ExamRecordActivity r = next(s, ExamRecordActivity.class);
		ListView list = r.findViewById(R.id.lv_record);
		TestServer.idleUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// One mock attempt is counted, and the formal section stays hidden with no formal record.
		assertEquals("1", text(r, R.id.tv_virtual_times));
		assertEquals(View.GONE, r.findViewById(R.id.tv_offical_lay).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("模考", ((TextView) row.findViewById(R.id.tv_exam_type)).getText().toString());
		assertEquals("50.0", ((TextView) row.findViewById(R.id.tv_score)).getText().toString());
		// A record submitted moments ago is dated as just now.
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.tv_time_point)).getText().toString());
	}

	@Test
	public void prepareScreenDownloadsThePaperAndStartsTheExam() {
		ExamInfo paper = new ExamInfo();
		paper.setExamID("5001");
		paper.setExamType("模拟考试");
		paper.setExamTotalTime("30");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PrepareExamActivity.class).putExtra("ExamPaper", paper);
		PrepareExamActivity p = Robolectric.buildActivity(PrepareExamActivity.class, i).setup().get();
		// The limit text is the total time followed by a ′ mark.
		assertEquals("30′", text(p, R.id.tv_limit_time));
		assertEquals("模拟考试", text(p, R.id.middleText));
		assertEquals(View.GONE, p.findViewById(R.id.rightButton).getVisibility());
		// The start button reads start exam once the paper's questions are downloaded.
		TestServer.idleUntil(() -> text(p, R.id.btn_start).equals("开始考试"));
		p.findViewById(R.id.btn_start).performClick();
		Intent start = shadowOf(p).getNextStartedActivity();
		assertEquals(StartExamActivity.class.getName(), start.getComponent().getClassName());
		// All six questions of paper 5001 are handed on.
		assertEquals(6, ((List<?>) start.getSerializableExtra("questions")).size());
	}
}
