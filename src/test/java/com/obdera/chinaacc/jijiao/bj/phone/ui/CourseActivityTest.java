/*
 * Tests the paid course list CourseActivity and the trial list CourseFreeActivity against
 * TestServer: what each shows online, what comes back from the cache offline, what tapping a
 * courseware starts, subject switching and pull refresh. shown flattens a list's adapter into
 * class names each followed by its courseware names, and tap finds a courseware by name, expands
 * its class, clicks it and returns the intent started, or null. The trial tests take their region
 * from LoginActivityTest and pull to refresh through HistoryActivityTest.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static com.obdera.chinaacc.jijiao.bj.phone.TestServer.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The course lists: a paid subject's courses (CourseActivity) and a region's trial courses (CourseFreeActivity). */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Package-private and static so other tests can build the subject passed as the "subject"
	 * extra.
	 */
	static StudyRecord subject(String studyId, String name) {
		StudyRecord subject = new StudyRecord();
		subject.setStudyId(studyId);
		subject.setStudyName(name);
		return subject;
	}

	/** As SubjectActivity opens the course list of its chosen subject. */
	private static CourseActivity courses(StudyRecord subject) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class);
		if (subject != null) {
			intent.putExtra("subject", subject);
		}
		return Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
	}

	/** Class names, each followed by its coursewares' names. */
	static List<String> shown(ExpandableListView list) {
		// A null adapter yields an empty list, so this can be called before the data arrives.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			rows.add(((ClassInfo) adapter.getGroup(g)).getClassName());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(((CwareInfo) adapter.getChild(g, c)).getCwareName());
			}
		}
		return rows;
	}

	/** Opens the class and taps the courseware named name; returns the screen started then, or null. */
	static Intent tap(Activity screen, String name) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cwareListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(((CwareInfo) adapter.getChild(g, c)).getCwareName())) {
					list.expandGroup(g);
					// The flat position is computed after expanding, since children of collapsed
					// classes have no position in the list.
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					return shadowOf(screen).getNextStartedActivity();
				}
			}
		}
		// A name missing from every class fails the test.
		throw new AssertionError("no courseware " + name);
	}

	@Test
	public void paidCoursesComeFromTheServerAreCachedAndOpenTheirLessons() {
		CourseActivity screen = courses(subject("2001", "2024年度会计人员继续教育"));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cwareListView);
		// Courses arrive asynchronously, so the test waits for the adapter.
		TestServer.idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(List.of("会计实务", "企业会计准则解读", "收入准则专题", "职业道德", "会计职业道德规范", "诚信建设案例"), shown(list));
		// Two classes were cached for user 100001 and study 2001, each with two coursewares,
		// matching the six rows shown.
		List<ClassInfo> cached = CourseDao.loadCourses("100001", "2001");
		assertEquals(2, cached.size());
		assertEquals(2, cached.get(0).getCwares().size());

		Intent lessons = tap(screen, "企业会计准则解读");
		assertEquals(VideoActivity.class.getName(), lessons.getComponent().getClassName());
		assertEquals("jx-3101", ((CwareInfo) lessons.getSerializableExtra("cware")).getCwId());
		assertEquals("2001", ((StudyRecord) lessons.getSerializableExtra("subject")).getStudyId());
		// Expanding class 1 collapses class 0: only one class is open at a time.
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		// This courseware starts nothing and shows the toast checked below.
		assertNull(tap(screen, "诚信建设案例"));
		assertEquals("课程暂未开通,请时常关注", ShadowToast.getTextOfLatestToast());

		// offline the cache is shown; a subject never fetched asks for the network
		network(null);
		CourseActivity offline = courses(subject("2001", "2024年度会计人员继续教育"));
		// Offline, the cached two classes come back as the same six rows.
		assertEquals(6, shown((ExpandableListView) offline.findViewById(R.id.cwareListView)).size());
		assertEquals("jx-3101", ((CwareInfo) tap(offline, "企业会计准则解读").getSerializableExtra("cware")).getCwId());
		// Subject 2002 was never fetched, so with no cache and no network only the toast appears.
		courses(subject("2002", "2023年度会计人员继续教育"));
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAChosenSubjectTheCourseListCloses() {
		Intent intent = new Intent(context, CourseActivity.class);
		// create() alone is enough: the screen finishes at once without a subject.
		CourseActivity screen = Robolectric.buildActivity(CourseActivity.class, intent).create().get();
		assertTrue(screen.isFinishing());
		assertEquals("请先选择科目", ShadowToast.getTextOfLatestToast());
	}

	/** As LoginActivity's trial button opens the trial courses of its region. */
	private static CourseFreeActivity trial() {
		// The region comes from LoginActivityTest, as the login screen passes it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseFreeActivity.class)
				.putExtra("region", LoginActivityTest.beijing());
		return Robolectric.buildActivity(CourseFreeActivity.class, intent).setup().get();
	}

	@Test
	public void trialCoursesOfTheRegionSwitchSubjectOpenLessonsInTrialModeAndRefreshToTheFirst() {
		CourseFreeActivity screen = trial();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.cwareListView);
		TextView title = (TextView) screen.findViewById(R.id.titlebarTextView);
		TestServer.idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals("2024年度会计人员继续教育", title.getText().toString());
		List<String> online = shown(list);
		assertEquals(List.of("会计实务", "企业会计准则解读", "收入准则专题", "职业道德", "会计职业道德规范", "诚信建设案例"), online);

		// Tapping the title opens a popup list of the region's three subjects; item 1 is the
		// second, 2023.
		title.performClick();
		ListView subjects = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.subject_choose_list);
		assertEquals(3, subjects.getAdapter().getCount());
		subjects.performItemClick(null, 1, 1);
		assertEquals("2023年度会计人员继续教育", title.getText().toString());
		TestServer.idleUntil(() -> shown(list).contains("营运资金管理"));
		assertEquals(List.of("财务管理", "营运资金管理", "税收法规", "增值税政策解读"), shown(list));

		Intent lessons = tap(screen, "营运资金管理");
		assertEquals(VideoActivity.class.getName(), lessons.getComponent().getClassName());
		// Trial lessons open with isFree true and the chosen subject 2002.
		assertTrue(lessons.getBooleanExtra("isFree", false));
		assertEquals("2002", ((StudyRecord) lessons.getSerializableExtra("subject")).getStudyId());
		// The application records this screen as its current activity.
		assertEquals(screen, ((ModelApplication) screen.getApplication()).currentActivity);
		// a pull refresh goes back to the first subject
		HistoryActivityTest.pull(list);
		// Waits for the refresh to end before checking it returned to the first subject.
		TestServer.idleUntil(() -> !HistoryActivityTest.refreshing(list));
		assertEquals("2024年度会计人员继续教育", title.getText().toString());
		assertEquals(online, shown(list));

		// offline the cached subjects and their courses come back in the order they were shown online
		network(null);
		CourseFreeActivity offline = trial();
		TextView offlineTitle = (TextView) offline.findViewById(R.id.titlebarTextView);
		assertEquals("2024年度会计人员继续教育", offlineTitle.getText().toString());
		assertEquals(online, shown((ExpandableListView) offline.findViewById(R.id.cwareListView)));
		// Offline the subject popup still works from the cache.
		offlineTitle.performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.subject_choose_list)).performItemClick(null, 1, 1);
		assertEquals("2023年度会计人员继续教育", offlineTitle.getText().toString());
		assertEquals(List.of("财务管理", "营运资金管理", "税收法规", "增值税政策解读"),
				shown((ExpandableListView) offline.findViewById(R.id.cwareListView)));
	}

	@Test
	public void trialWithoutNetworkOrCacheAsksForTheNetworkAndTheTitleDoesNothing() {
		network(null);
		CourseFreeActivity screen = trial();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.titlebarTextView).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
