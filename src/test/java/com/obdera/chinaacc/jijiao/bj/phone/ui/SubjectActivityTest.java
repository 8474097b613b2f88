/*
 * Drives the subject screen, opened with the Beijing region as the main tabs would open it,
 * against the logged-in user's subjects from StubServer on a wifi network. The first test stores a
 * courseware, a chapter, a video and a study record, then checks the summary texts, the stored
 * subjects, continuing into PlayController and the empty sync result. The second test works the
 * subject chooser popup, the refusal of an ended subject, the prompt after a choice and the bottom
 * tabs. The third reopens offline and checks the stored subjects and the sync refusal. open
 * returns only once the subject name text is non-empty, the point at which the tests treat the
 * subjects as loaded.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static com.obdera.chinaacc.jijiao.bj.phone.TestServer.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.view.MessageDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.ResultDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** The subject screen, the first tab after a login: GetUserStudy's subjects, the chooser, continuing, the prompt and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.start();
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		// A wifi connection is set for every test; the offline test clears it itself afterwards.
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The screen as the main tabs open it, once its subjects are shown. */
	static SubjectActivity open() {
		// The region extra is the one LoginActivityTest.beijing builds, as the main tabs pass it.
		SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class,
				new Intent().putExtra("region", LoginActivityTest.beijing())).setup().get();
		TextView name = subject.findViewById(R.id.course_new_study_name);
		// The subject name is filled in only after the subjects are loaded, so a non-empty text
		// marks the screen as ready.
		TestServer.idleUntil(() -> name.getText().length() > 0);
		return subject;
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void subjectsAreShownAndContinuingPlaysTheLastLesson() throws Exception {
		CwareInfo cware = new CwareInfo();
		// The cwId "jx-3101" links the courseware, its chapter c1 and video 310101, and the study
		// record is also for that video and cwId, so continuing can find the last lesson.
		cware.setCwId("jx-3101");
		cware.setCwareId("3101");
		cware.setCwareName("企业会计准则解读");
		CourseDao.saveCware("100001", "2001", "501", cware);
		Chapter chapter = new Chapter();
		chapter.setCwId("jx-3101");
		chapter.setChapterID("c1");
		chapter.setChapterName("第一章");
		CourseDao.saveChapter(chapter);
		VideoItem video = new VideoItem();
		video.setCwId("jx-3101");
		video.setChapterID("c1");
		video.setVideoID("310101");
		video.setTitle("第一讲");
		video.setVideoUrl("http://v.video-host.example/sec/jx-3101/310101.mp4");
		CourseDao.saveVideo(context, video);
		// A record of 600 for video 310101 under user 100001 and subject 2001 makes this video the
		// most recent lesson.
		CourseRecordDao.insertResultAll("310101", "jx-3101", 600, "100001", "2001");

		SubjectActivity subject = open();
		// The test expects the stored name "2024年度会计人员继续教育" to appear as its first six characters
		// followed by "...".
		assertEquals("2024年度...", text(subject, R.id.course_new_study_name));
		assertEquals("24", text(subject, R.id.course_new_study_need_info));
		assertEquals("2.0", text(subject, R.id.course_new_timecount));
		// The latest lesson is shown as the courseware name followed by the video title.
		assertEquals("企业会计准则解读第一讲", text(subject, R.id.course_new_near));
		assertEquals("继续学习", text(subject, R.id.course_new_contiue));
		assertEquals("2001", AppPrefs.getSubjectId());
		assertEquals(3, CourseDao.loadSubjects("100001").size());
		// Loading the subjects stores three of them, and subject 2001's end date as the server
		// gave it.
		assertEquals("2099/12/31", CourseDao.loadSubjectEndDate("100001", "2001"));

		subject.findViewById(R.id.course_new_contiue).performClick();
		// The player is started only after the lesson data has been gathered, so the test peeks
		// until an intent is queued.
		TestServer.idleUntil(() -> shadowOf(subject).peekNextStartedActivity() != null);
		Intent player = shadowOf(subject).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), player.getComponent().getClassName());
		assertEquals("310101", player.getStringExtra("videoID"));
		assertEquals("2001", player.getStringExtra("studyID"));
		// The player gets the video id, the subject id and a chapter list holding the one stored
		// chapter.
		assertEquals(1, ((List<?>) player.getSerializableExtra("videoChapters")).size());

		subject.findViewById(R.id.actionButton).performClick();
		ResultDialog sync = (ResultDialog) ShadowDialog.getLatestDialog();
		// With nothing to sync, the sync button answers with a result dialog.
		assertEquals("没有可同步学时哦", sync.getHolder().message.getText().toString());
	}

	@Test
	public void theChooserGreysAndRefusesEndedSubjectsAndAChosenOneShowsItsPrompt() {
		SubjectActivity subject = open();
		subject.findViewById(R.id.course_new_study_name).performClick();
		ListView years = null;
		// The chooser is a window added directly to the WindowManager rather than a dialog, so its
		// list is found by scanning the shadow's views for subject_choose_list.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(subject.getWindowManager())).getViews()) {
			if (window.findViewById(R.id.subject_choose_list) != null) {
				years = window.findViewById(R.id.subject_choose_list);
			}
		}
		assertEquals(3, years.getAdapter().getCount());
		View ended = years.getAdapter().getView(2, null, years);
		// Item 2 is an ended subject: it is drawn in grey, and clicking it shows a toast and
		// leaves subject 2001 selected.
		assertEquals(Color.GRAY, ((TextView) ended.findViewById(R.id.titleTextView)).getCurrentTextColor());
		years.performItemClick(ended, 2, 2);
		assertEquals("该课程已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("2001", AppPrefs.getSubjectId());

		subject.findViewById(R.id.course_new_study_name).performClick();
		// The list found above is used again after reopening, and item 1 selects subject 2002 and
		// updates the name shown.
		years.performItemClick(years.getAdapter().getView(1, null, years), 1, 1);
		assertEquals("2002", AppPrefs.getSubjectId());
		assertEquals("2023年度...", text(subject, R.id.course_new_study_name));
		// The start prompt for the chosen subject appears after a request, so the test waits for
		// the MessageDialog.
		TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("开始学习", ((TextView) prompt.findViewById(R.id.message_title)).getText().toString());
		prompt.findViewById(R.id.message_exam).performClick();
		Intent exam = shadowOf(subject).getNextStartedActivity();
		assertEquals(SelectExamActivity.class.getName(), exam.getComponent().getClassName());
		// The prompt's exam button starts SelectExamActivity carrying the newly chosen subject
		// 2002.
		assertEquals("2002", ((StudyRecord) exam.getSerializableExtra("subject")).getStudyId());

		ViewGroup tabs = subject.findViewById(R.id.subject_bottom);
		assertEquals(3, tabs.getChildCount());
		tabs.getChildAt(0).performClick();
		Intent courses = shadowOf(subject).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), courses.getComponent().getClassName());
		// Tab 0 opens the courses of the current subject, 2002; tab 2 opens the training
		// instructions.
		assertEquals("2002", ((StudyRecord) courses.getSerializableExtra("subject")).getStudyId());
		tabs.getChildAt(2).performClick();
		assertEquals(InstrutionActivity.class.getName(), shadowOf(subject).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineTheStoredSubjectsAreShownAndSyncAsksForANetwork() {
		// The first, online open stores the subjects so that the offline open that follows can
		// show them.
		open();
		network(null);
		SubjectActivity offline = open();
		assertEquals("2024年度...", text(offline, R.id.course_new_study_name));
		offline.findViewById(R.id.actionButton).performClick();
		// Offline, pressing sync only asks for a network.
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}
}
