/*
 * Robolectric tests of HistoryDetailActivity, built by start with the courseware and subject
 * extras it reads. setUp brings the application up as after privacy acceptance, prepares the
 * database and logs in through TestServer. The chapter load is asynchronous, so each test waits
 * with TestServer.idleUntil on shown, which needs the chapter list visible and holding an adapter.
 * The cases cover a fetch that stores chapters through CourseDao, a failed fetch with its retry,
 * and offline starts with and without stored chapters.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.ui.HistoryActivityTest;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The history detail of one courseware: its chapters and lessons from getCourseDetail, stored, then shown. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** As the app runs after the privacy dialog was accepted and the user logged in. */
	@Before
	public void setUp() {
		AppConfig.getInstance().setPrivacyAccepted(true);
		((ModelApplication) RuntimeEnvironment.getApplication()).onCreate();
		// Runs before any activity is built, as the tests read chapters back through CourseDao.
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
	}

	/** With the extras the code reads: the courseware (study time in seconds) and the subject. */
	private HistoryDetailActivity start(String studySeconds) {
		// The cwId is the key the stored chapters are read back under at the CourseDao check;
		// study time is passed as a string of seconds.
		CwareInfo cware = new CwareInfo();
		cware.setCwId("jx-3101");
		cware.setCwareId("3101");
		cware.setCwareName("企业会计准则解读");
		cware.setStudyTime(studySeconds);
		StudyRecord subject = new StudyRecord();
		subject.setStudyId("2001");
		Intent intent = new Intent(context, HistoryDetailActivity.class).putExtra("cware", cware)
				.putExtra("subjects", subject);
		// setup() returns once the activity is resumed, before the chapter fetch ends, which is
		// why the loading view can still be seen as visible.
		return Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
	}

	private static ExpandableListView list(HistoryDetailActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.chapterListView);
	}

	/**
	 * Used as the wait condition: chapters count as shown only with the list visible and its
	 * adapter set.
	 */
	private static boolean shown(HistoryDetailActivity activity) {
		return list(activity).getVisibility() == View.VISIBLE && list(activity).getExpandableListAdapter() != null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void chaptersAreFetchedStoredAndShown() {
		HistoryDetailActivity activity = start("630");
		assertEquals("企业会计准则解读【记录详情】", text(activity.getWindow().getDecorView(), R.id.titlebarTextView));
		// 630 s is 10.5 minutes and is expected to show as 11, not truncated to 10.
		assertEquals("学习时长：11分钟", text(activity.getWindow().getDecorView(), R.id.studyTimeText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
		TestServer.idleUntil(() -> shown(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
		// Two chapters were written under the cwId, and the list shows the same two groups.
		assertEquals(2, CourseDao.loadChaptersWithVideos(context, "jx-3101").size());
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("第一章 会计要素", text(adapter.getGroupView(0, true, null, list(activity)), android.R.id.text1));
		assertEquals(2, adapter.getChildrenCount(0));
		View lesson = adapter.getChildView(0, 0, false, null, list(activity));
		assertEquals("第一讲 会计要素", text(lesson, android.R.id.text1));
		// Lesson progress reads watched time over lesson length, both as mm:ss.
		assertEquals("已学：00:00 / 25:00", text(lesson, android.R.id.text2));
	}

	@Test
	public void whenTheServerFailsTheLoadingEndsWithARetryAndStoredChaptersAreStillShown() {
		// The server is down from the start, so the first fetch fails; the finally block restarts
		// it for later tests.
		StubServer.stop();
		try {
			HistoryDetailActivity activity = start("630");
			View error = activity.findViewById(R.id.loaderrView);
			TestServer.idleUntil(() -> error.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
			StubServer.start();
			((ViewGroup) error).getChildAt(1).performClick();
			TestServer.idleUntil(() -> shown(activity));
			// With the server down again, a new activity still shows the chapters the retry
			// stored.
			StubServer.stop();
			HistoryDetailActivity again = start("630");
			TestServer.idleUntil(() -> shown(again));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void offlineWithoutStoredChaptersItOffersARetry() {
		HistoryActivityTest.setNetwork(false);
		HistoryDetailActivity activity = start("45");
		// 45 s is under a minute, so the text says less than one minute rather than a minute
		// count.
		assertEquals("学习时长：不足1分钟", text(activity.getWindow().getDecorView(), R.id.studyTimeText));
		// Nothing is stored and there is no network, so a toast reports lost local data and the
		// error view stays up.
		assertEquals("本地数据丢失，请连接网络", ShadowToast.getTextOfLatestToast());
		View error = activity.findViewById(R.id.loaderrView);
		assertEquals(View.VISIBLE, error.getVisibility());

		HistoryActivityTest.setNetwork(true);
		((ViewGroup) error).getChildAt(1).performClick();
		// The error view hides at once on click, before any idling.
		assertEquals(View.GONE, error.getVisibility());
		TestServer.idleUntil(() -> shown(activity));

		// Offline again, the stored chapters are shown without fresh study times.
		HistoryActivityTest.setNetwork(false);
		HistoryDetailActivity again = start("45");
		// With chapters stored but no network, the toast only asks to connect for fresh study
		// times, and the two stored groups are still listed.
		assertEquals("请连接网络,获取最新的学习时长记录", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(again).getExpandableListAdapter().getGroupCount());
	}
}
