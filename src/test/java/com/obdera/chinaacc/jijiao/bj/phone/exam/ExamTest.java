package com.obdera.chinaacc.jijiao.bj.phone.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamProgress;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamScore;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.AnswerResultActivity;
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
		StartExamActivity.timeUp = false;
	}

	/** SelectExamActivity as SubjectActivity opens it, after its paper list came. */
	private SelectExamActivity select(String studyId) {
		StudyRecord subject = new StudyRecord();
		subject.setStudyId(studyId);
		Bundle b = new Bundle();
		b.putSerializable("region", new Region());
		b.putSerializable("subject", subject);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectExamActivity.class).putExtras(b);
		SelectExamActivity a = Robolectric.buildActivity(SelectExamActivity.class, i).setup().get();
		TestServer.idleUntil(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return a;
	}

	/** The next screen a opened, built from the intent it started. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity a, Class<T> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The exam centre of a paper chosen on the list (tab: the radio button, or 0), its questions loaded. */
	private ExamBaseCenterActivity center(int tab, int position) {
		SelectExamActivity s = select("2001");
		if (tab != 0) {
			s.findViewById(tab).performClick();
		}
		clickItem(s, R.id.lv_select, position);
		ExamBaseCenterActivity c = next(s, ExamBaseCenterActivity.class);
		TestServer.idleUntil(() -> text(c, R.id.tv_start).startsWith("点击开始") || text(c, R.id.tv_start).equals("继续考试"));
		return c;
	}

	private StartExamActivity exam() {
		ExamBaseCenterActivity c = center(0, 0);
		c.findViewById(R.id.tv_start).performClick();
		return next(c, StartExamActivity.class);
	}

	/** Taps the options of the question on screen, then lets the slide to the next one run. */
	private static void answer(Activity a, int... options) {
		ViewGroup box = ((ViewFlow) a.findViewById(R.id.viewFlow)).getSelectedView().findViewById(R.id.tv_options);
		for (int o : options) {
			((ViewGroup) box.getChildAt(o)).getChildAt(0).performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static int page(Activity a) {
		return ((ViewFlow) a.findViewById(R.id.viewFlow)).getSelectedItemPosition();
	}

	private static void confirm(String message) {
		DeleteConfirmDialogCopy d = (DeleteConfirmDialogCopy) ShadowDialog.getLatestDialog();
		assertEquals(message, d.getConfirmView().messageView.getText().toString());
		d.getConfirmView().deleteView.performClick();
	}

	/** Takes the mock paper: 1 right, 1 wrong single choice, 1 right multiple, 1 skipped, 1 right, 1 wrong judgement. */
	private StartExamActivity takeMockExam() {
		StartExamActivity a = exam();
		answer(a, 0);
		answer(a, 1);
		answer(a, 0, 1, 2);
		assertEquals(2, page(a));
		assertEquals("3", text(a, R.id.tv_have_do_num));
		((ViewFlow) a.findViewById(R.id.viewFlow)).setSelection(4);
		answer(a, 0);
		assertEquals(5, page(a));
		answer(a, 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickItem(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void choosePaperShowsMockAndFormalTabsAndALockedPapersMessage() {
		SelectExamActivity a = select("2001");
		ListView list = a.findViewById(R.id.lv_select);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rg_bottom_menu).getVisibility());
		assertEquals("选择模考试卷", text(a, R.id.titlebarTextView));
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.rb_official_exam).performClick();
		assertEquals("选择正式考试试卷", text(a, R.id.titlebarTextView));
		assertEquals(2, list.getAdapter().getCount());
		clickItem(a, R.id.lv_select, 1);
		assertEquals("学习进度达到100%后方可参加补考", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		clickItem(a, R.id.lv_select, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExamBaseCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5002", ((ExamInfo) next.getSerializableExtra("ExamPaper")).getExamID());
		assertEquals("2001", next.getStringExtra("sid"));
		assertEquals(3, AppPrefs.getExamMaxNum());
		assertEquals(1, AppPrefs.getUserExamNum());
	}

	@Test
	public void examCentreShowsChancesAndDownloadsTheQuestionsOnceThenReadsThemFromTheDatabase() {
		ExamBaseCenterActivity c = center(R.id.rb_official_exam, 0);
		assertEquals("2024年度正式考试", text(c, R.id.titlebarTextView));
		assertEquals("60′", text(c, R.id.tv_limit_time));
		assertEquals("您还有 2 次考试机会", text(c, R.id.tv_description));
		assertEquals("点击开始考试", text(c, R.id.tv_start));
		assertEquals(3, ExamDao.listQuestionIds("5002").size());
		ExamInfo paper = (ExamInfo) c.getIntent().getSerializableExtra("ExamPaper");
		Intent again = new Intent(c, ExamBaseCenterActivity.class).putExtra("ExamPaper", paper).putExtra("sid", "2001");
		ExamBaseCenterActivity local = Robolectric.buildActivity(ExamBaseCenterActivity.class, again).setup().get();
		assertEquals("点击开始考试", text(local, R.id.tv_start));
		local.findViewById(R.id.tv_start).performClick();
		List<Question> questions = (List<Question>) shadowOf(local).getNextStartedActivity().getSerializableExtra("questions");
		assertEquals(3, questions.size());
		assertEquals("判断题", questions.get(2).questionType);
	}

	@Test
	public void examDescriptionShowsThePapersText() {
		ExamBaseCenterActivity c = center(R.id.rb_official_exam, 0);
		c.findViewById(R.id.actionButton).performClick();
		ExamDecriptionActivity d = next(c, ExamDecriptionActivity.class);
		assertEquals("考试说明", text(d, R.id.titlebarTextView));
		assertEquals("正式考试共3次机会，60分及格。", text(d, R.id.descrition_content).trim());
	}

	@Test
	public void takingTheExamPagesThroughTheQuestionsAndSubmitsTheSheetForItsScore() {
		StartExamActivity a = takeMockExam();
		assertTrue(text(a, R.id.titlebarTextView).matches("29:5\\d"));
		confirm("已经最后一题了，是否交卷？");
		TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Map<String, String> sheet = StubServer.uploaded("SetExamData").get(StubServer.uploaded("SetExamData").size() - 1);
		assertEquals("9101,A$9102,B$9103,ABC$9104,$9105,Y$9106,Y", sheet.get("answers"));
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerResultActivity.class.getName(), result.getComponent().getClassName());
		ExamScore score = (ExamScore) result.getSerializableExtra("result");
		assertEquals(50f, score.getScore(), 0);
		assertEquals("50.0", score.getCorrectRate());
		assertEquals(1, score.getUnDoNum());
	}

	@Test
	public void stoppingSavesTheProgressAndTheCentreResumesIt() {
		StartExamActivity a = exam();
		answer(a, 0);
		a.findViewById(R.id.backButton).performClick();
		confirm("真的要停止做题吗？");
		ExamBaseCenterActivity c = center(0, 0);
		assertEquals("继续考试", text(c, R.id.tv_start));
		c.findViewById(R.id.tv_start).performClick();
		Intent resume = shadowOf(c).getNextStartedActivity();
		assertEquals(1, ((ExamProgress) resume.getSerializableExtra("QuestionBeanCache")).getPosition());
		StartExamActivity again = Robolectric.buildActivity(StartExamActivity.class, resume).setup().get();
		assertEquals(1, page(again));
		assertEquals("1", text(again, R.id.tv_have_do_num));
	}
}
