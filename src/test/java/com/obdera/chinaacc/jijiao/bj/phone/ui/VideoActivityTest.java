/*
 * Drives VideoActivity through the same intent extras the course lists send: a paid courseware
 * online and then offline, a trial courseware, and the return from the player. Static helpers find
 * lessons and rows in the mixed list and tap them, and the other tests in the package reuse them.
 * Each test first waits on the stub server until the list is filled, because lessons load
 * asynchronously. The setUp order matters: the database exists before login, and Wi-Fi and storage
 * permissions are set so that downloads and playback are allowed.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static com.obdera.chinaacc.jijiao.bj.phone.TestServer.network;
import static com.obdera.chinaacc.jijiao.bj.phone.ui.CourseActivityTest.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseSyncManager;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.chinaacc.jijiao.bj.phone.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lesson list of a courseware (VideoActivity), opened from the course lists. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The tables must exist before login and before any DAO call in the tests.
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		// Wi-Fi is the only network type under which the paid test expects playback to start.
		network(ConnectivityManager.TYPE_WIFI);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static CwareInfo cware(String cwId, String name) {
		CwareInfo cware = new CwareInfo();
		cware.setCwId(cwId);
		cware.setCwareId(cwId.substring(3));
		cware.setCwareName(name);
		cware.setCwareUrl("http://courses.example/cware/" + cwId.substring(3) + "/");
		cware.setIsOpen("1");
		return cware;
	}

	/** As the course lists open a courseware (isFree: from the trial courses). */
	static ActivityController<VideoActivity> lessons(CwareInfo cware, StudyRecord subject, boolean isFree) {
		// The intent carries the same three extras the course lists send.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("cware", cware)
				.putExtra("subject", subject).putExtra("isFree", isFree);
		// setup() runs create, start and resume, so loading has begun when the controller returns.
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	static ActivityController<VideoActivity> paid() {
		return lessons(cware("jx-3101", "企业会计准则解读"), subject("2001", "2024年度会计人员继续教育"), false);
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.videoListView);
	}

	/** The lesson of a video id as the list holds it, or null. */
	static VideoItem lesson(Activity screen, String videoId) {
		// The list mixes chapter names (Strings) with VideoItems, so each item is type-checked
		// before its id is compared.
		ListView list = list(screen);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof VideoItem && videoId.equals(((VideoItem) list.getItemAtPosition(i)).getVideoId())) {
				return (VideoItem) list.getItemAtPosition(i);
			}
		}
		return null;
	}

	/** The row of a video id, as the list draws it. */
	static View row(Activity screen, String videoId) {
		ListView list = list(screen);
		for (int i = 0; i < list.getCount(); i++) {
			// Compares by identity with the item lesson() found, so a match is the very row that
			// holds that lesson.
			if (list.getItemAtPosition(i) == lesson(screen, videoId)) {
				// A null convertView makes the adapter build a fresh row, so the texts reflect the
				// item's current state.
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + videoId);
	}

	static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// A hidden view counts as "", so a test can tell a hidden label from one that is shown.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Taps the row of a video id; returns the screen started then, or null. */
	static Intent tap(Activity screen, String videoId) {
		ListView list = list(screen);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == lesson(screen, videoId)) {
				// The click goes through the list's item listener with no view, using the position
				// as the id.
				list.performItemClick(null, i, i);
				// Gives null when the tap started no activity, which is how the tests detect a
				// refused tap.
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + videoId);
	}

	/** Chapter names and lesson titles in list order. */
	static List<String> shown(Activity screen) {
		ListView list = list(screen);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Items that are neither chapter names nor lessons are skipped.
			if (item instanceof String || item instanceof VideoItem) {
				rows.add(item instanceof String ? (String) item : ((VideoItem) item).getTitle());
			}
		}
		return rows;
	}

	@Test
	public void lessonsWithPointsAndStudiedLengthsPlayWhenTheNetworkAllows() throws Exception {
		// Stores an unsent record of 150 seconds studied on 310102; the sync manager uploads it,
		// and the wait ends once user 100001 has no pending results.
		CourseRecordDao.insertResultNew("310102", "jx-3101", 150, "100001", "2001", "0");
		new CourseSyncManager(context).start();
		TestServer.idleUntil(() -> !CourseRecordDao.hasResults("100001"));

		VideoActivity screen = paid().get();
		// The list is filled before the server's study lengths arrive, so the wait checks both.
		TestServer.idleUntil(() -> lesson(screen, "310102") != null && lesson(screen, "310102").getStudyLength() >= 150);
		assertEquals("企业会计准则解读", ((TextView) screen.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals(List.of("第一章 会计要素", "第一讲 会计要素", "第二讲 资产与负债", "第二章 收入确认", "第三讲 收入确认", "第四讲 收入计量"),
				shown(screen));
		int studied = lesson(screen, "310102").getStudyLength();
		// With studied = 150 the expected text is "已学：02:30 / 20:00", minutes and seconds each
		// padded to two digits.
		assertEquals(String.format("已学：%02d:%02d / 20:00", studied / 60, studied % 60), text(row(screen, "310102"), R.id.studyTime));
		assertTrue(ExerciseDao.hasKnowledge("jx-3101", "7002"));

		Intent play = tap(screen, "310102");
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals("310102", play.getStringExtra("videoID"));
		assertEquals("jx-3101", play.getStringExtra("cwID"));
		assertEquals("2001", play.getStringExtra("studyID"));
		assertFalse(play.getBooleanExtra("isFree", true));
		// The player receives all chapters of the courseware, which is two here.
		assertEquals(2, ((List<Chapter>) play.getSerializableExtra("videoChapters")).size());

		// On a mobile network the tap starts nothing and a toast points to the playback network
		// setting.
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(tap(screen, "310101"));
		assertEquals("修改网络播放设置", ShadowToast.getTextOfLatestToast());
		// null means no network at all, which gets a different toast.
		network(null);
		assertNull(tap(screen, "310101"));
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

		// offline the stored lessons come back in the same order (a lesson without an address is not stored)
		VideoActivity offline = paid().get();
		// Reopened without a network, the list comes from storage: the same order, with the fourth
		// lesson missing.
		assertEquals(List.of("第一章 会计要素", "第一讲 会计要素", "第二讲 资产与负债", "第二章 收入确认", "第三讲 收入确认"), shown(offline));
		assertNull(lesson(offline, "310104"));
		// The study length saved while online is kept offline.
		assertEquals(studied, lesson(offline, "310102").getStudyLength());
		// A courseware that was never loaded online cannot be shown offline, so only the toast
		// appears.
		lessons(cware("jx-3105", "营运资金管理"), subject("2002", "2023年度会计人员继续教育"), false);
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trialModePlaysOnlyDemoLessonsAndOffersNoDownloads() {
		StudyRecord subject = subject("2001", "2024年度会计人员继续教育");
		com.obdera.frame.activity.BaseActivity courses = Robolectric.buildActivity(com.obdera.frame.activity.BaseActivity.class).setup().get();
		((ModelApplication) context).currentActivity = courses;
		VideoActivity screen = lessons(cware("jx-3101", "企业会计准则解读"), subject, true).get();
		TestServer.idleUntil(() -> lesson(screen, "310104") != null);
		// In trial mode the row shows the lesson's duration instead of the studied time.
		assertEquals("时长：25:00", text(row(screen, "310101"), R.id.studyTime));

		Intent play = tap(screen, "310101");
		assertEquals("310101", play.getStringExtra("videoID"));
		assertTrue(play.getBooleanExtra("isFree", false));
		// A lesson that is not a demo starts nothing; a confirm dialog explains that instead.
		assertNull(tap(screen, "310102"));
		DeleteConfirmDialogCopy dialog = (DeleteConfirmDialogCopy) ShadowDialog.getLatestDialog();
		assertEquals("该章节不提供试听，已购买用户请登录后使用!", dialog.getConfirmView().messageView.getText().toString());
		// Cancel only closes the dialog; the screens stay open.
		dialog.getConfirmView().cancelView.performClick();

		// In trial mode the row's progress area opens a second refusal dialog instead of a
		// download.
		row(screen, "310101").findViewById(R.id.progressLayout).performClick();
		dialog = (DeleteConfirmDialogCopy) ShadowDialog.getLatestDialog();
		assertEquals("该功能不提供试用，已购买用户请登录后使用!", dialog.getConfirmView().messageView.getText().toString());
		dialog.getConfirmView().deleteView.performClick();
		assertTrue(courses.isFinishing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backFromThePlayerTheStudyPromptOffersTheExam() {
		StudyRecord subject = subject("2003", "2022年度会计人员继续教育");
		ActivityController<VideoActivity> controller = lessons(cware("jx-3107", "内部控制基本规范"), subject, false);
		VideoActivity screen = controller.get();
		TestServer.idleUntil(() -> lesson(screen, "310701") != null);
		assertEquals(PlayController.class.getName(), tap(screen, "310701").getComponent().getClassName());
		// pause() then resume() imitates coming back from the player, which is what triggers the
		// study prompt.
		controller.pause().resume();
		// The prompt appears asynchronously, so the test waits for it to become the latest dialog.
		TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals("学习完成", ((TextView) prompt.findViewById(R.id.message_title)).getText().toString());
		// The exam button starts SelectExamActivity with the same subject the screen received.
		prompt.getExamView().performClick();
		Intent exam = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectExamActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("2003", ((StudyRecord) exam.getSerializableExtra("subject")).getStudyId());
	}
}
