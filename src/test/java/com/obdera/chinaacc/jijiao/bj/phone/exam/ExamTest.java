package com.obdera.chinaacc.jijiao.bj.phone.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;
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
import org.robolectric.shadows.ShadowToast;

/** The exam screens, each started as the screen before starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	@Before
	public void setUp() {
		AppConfig.getInstance().setPrivacyAccepted(true);
		((ModelApplication) RuntimeEnvironment.getApplication()).initServices();
		TestServer.logIn();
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
}
