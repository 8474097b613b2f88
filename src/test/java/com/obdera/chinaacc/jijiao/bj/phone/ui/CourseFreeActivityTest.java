package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The trial courses the login screen opens: GetAreaStudy's subjects, their courses, and a courseware's lessons in trial mode. */
@RunWith(RobolectricTestRunner.class)
public class CourseFreeActivityTest {

	@Test
	public void freeSubjectsAndCoursesThenTheLessonsWhereOnlyTrialLessonsPlay() {
		StubServer.start();
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		CourseFreeActivity free = Robolectric.buildActivity(CourseFreeActivity.class,
				new Intent().putExtra("region", LoginActivityTest.beijing())).setup().get();
		ExpandableListView courses = free.findViewById(R.id.cwareListView);
		TestServer.idleUntil(() -> courses.getExpandableListAdapter() != null);
		assertEquals("2024年度会计人员继续教育", ((TextView) free.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals(3, CourseDao.loadFreeSubjects("11").size());
		assertEquals(2, courses.getExpandableListAdapter().getGroupCount());
		CwareInfo cware = (CwareInfo) courses.getExpandableListAdapter().getChild(0, 0);
		courses.expandGroup(0);
		courses.performItemClick(null, courses.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent lessons = shadowOf(free).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), lessons.getComponent().getClassName());
		assertTrue(lessons.getBooleanExtra("isFree", false));

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, lessons).setup().get();
		assertEquals(cware.getCwareName(), ((TextView) video.findViewById(R.id.titlebarTextView)).getText().toString());
		ListView list = video.findViewById(R.id.videoListView);
		TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		int notTrial = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (notTrial < 0 && row instanceof VideoItem && !"1".equals(((VideoItem) row).getDemotype())) {
				notTrial = i;
			}
		}
		list.performItemClick(null, notTrial, 0);
		DeleteConfirmDialogCopy trial = (DeleteConfirmDialogCopy) ShadowDialog.getLatestDialog();
		assertEquals("该章节不提供试听，已购买用户请登录后使用!", trial.getConfirmView().messageView.getText().toString());
	}
}
