/*
 * Drives the older BaseUiActivity screens under Robolectric against the stub server, starting each
 * with the extras its code reads. setUp accepts privacy, starts the services, upgrades the
 * database and logs in, then sets USER as uid, so every screen studies and syncs for 100003.
 * Helpers seed the database as other screens would have (storeSubjects, lastStudy, pointAnswered)
 * and act on dialogs and lists (confirm, tapFolder, tapSubject). next() follows a screen to the
 * one it started by replaying its intent. Tests then check what each screen shows, starts, uploads
 * or clears.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.ScheduleInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.request.UserStudyRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The older screens on BaseUiActivity, each started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	/** The account these tests study and sync with; no other test syncs for it. */
	static final String USER = "100003";

	/**
	 * setUid comes after TestServer.logIn, so USER replaces any uid that login stored.
	 */
	@Before
	public void setUp() {
		AppConfig.getInstance().setPrivacyAccepted(true);
		((ModelApplication) RuntimeEnvironment.getApplication()).initServices();
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		TestServer.logIn();
		AppPrefs.setUid(USER);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// A null intent starts the screen without extras, which several tests use for screens that
		// read none.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Idling the main looper runs the work the button posted before the caller asserts. Returning
	 * the dialog lets the caller read its message after the click.
	 */
	static AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void consultCallsEitherNumberAndOpensTheWebPageWhichLoadsReloadsAndGoesBack() {
		ConsultActivity consult = start(ConsultActivity.class, null);
		// Each phone row asks first; only the positive button starts the dial intent, so confirm()
		// must come before the intent is read.
		consult.findViewById(R.id.phone_layout2).performClick();
		assertEquals("亲，要拨打客服电话吗？", shadowOf(confirm()).getMessage().toString());
		assertEquals("tel:400-000-0000", shadowOf(consult).getNextStartedActivity().getDataString());
		consult.findViewById(R.id.phone_layout1).performClick();
		confirm();
		assertEquals("tel:010-00000000", shadowOf(consult).getNextStartedActivity().getDataString());

		consult.findViewById(R.id.web_layout).performClick();
		Intent open = shadowOf(consult).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric records the started intent but does not launch it, so the test builds
		// WebActivity from that intent.
		WebActivity web = start(WebActivity.class, open);
		WebView page = web.findViewById(R.id.webView);
		assertEquals("http://m.example", shadowOf(page).getLastLoadedUrl());
		page.loadUrl("http://m.example/news");
		// The action button reloads the start address, so after /news the last loaded URL is the
		// start address again.
		web.findViewById(R.id.actionButton).performClick();
		assertEquals("http://m.example", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).setCanGoBack(true);
		// When the page can go back, Back goes one page back instead of closing the screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(web.isFinishing());
		consult.findViewById(R.id.backButton).performClick();
		assertTrue(consult.isFinishing());
	}

	@Test
	public void theWebPageStartedOfflineShowsTheErrorViewUntilAReloadWhenConnected() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored halfway through.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WebActivity web = start(WebActivity.class, null);
		WebView page = web.findViewById(R.id.webView);
		View error = web.findViewById(R.id.loaderrView);
		assertEquals(View.VISIBLE, error.getVisibility());
		// While offline, tapping the error view loads nothing, so the last loaded URL stays null.
		error.performClick();
		assertEquals(null, shadowOf(page).getLastLoadedUrl());
		shadowOf(cm).setActiveNetworkInfo(online);
		web.findViewById(R.id.titlebarTextView).performClick();
		assertEquals("http://m.example", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, error.getVisibility());
		// Here the page has no history, so Back finishes the screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	/** Taps the folder row of path in PathActivity's list. */
	static void tapFolder(PathActivity screen, String path) {
		ListView list = screen.findViewById(R.id.folder_list);
		// Each row is a Map whose "info" entry holds a folder path. The click passes a view built
		// by the adapter so the listener gets a real row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (path.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("info"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Fails the test rather than silently tapping nothing.
		throw new AssertionError("no row for " + path);
	}

	@Test
	public void pathChooserOpensFoldersChecksTheChoiceAndSavesIt() throws Exception {
		// A fresh folder gives a known path. It is reached in two taps, its parent first and then
		// the folder, because tapping a folder lists the folders inside it.
		File dir = Files.createTempDirectory("lessons").toFile();
		PathActivity chooser = start(PathActivity.class, new Intent().putExtra("actionType", "download"));
		// Pressing the action button before any folder is chosen only shows a toast.
		chooser.findViewById(R.id.actionButton).performClick();
		assertEquals("请选择路径", ShadowToast.getTextOfLatestToast());
		tapFolder(chooser, dir.getParent());
		tapFolder(chooser, dir.getPath());
		assertEquals("当前路径：" + dir.getPath(), ((TextView) chooser.findViewById(R.id.path_text)).getText().toString());
		chooser.findViewById(R.id.actionButton).performClick();
		assertEquals(dir.getPath(), DownloadConfig.getDownloadPath());
		assertTrue(chooser.isFinishing());

		PathActivity importer = start(PathActivity.class, new Intent().putExtra("actionType", "import"));
		tapFolder(importer, dir.getParent());
		tapFolder(importer, dir.getPath());
		// Deleting the chosen folder before confirming makes the import screen refuse it. Its
		// still-existing parent is then accepted with result code 1.
		assertTrue(dir.delete());
		importer.findViewById(R.id.actionButton).performClick();
		assertEquals("该路径不可用，请重新选择", ShadowToast.getTextOfLatestToast());
		tapFolder(importer, dir.getParent());
		importer.findViewById(R.id.actionButton).performClick();
		assertEquals(1, shadowOf(importer).getResultCode());
	}

	@Test
	public void defaultSplashStartsAndStaysWithoutOpeningAnything() {
		DefaultActivity splash = start(DefaultActivity.class, null);
		// After the pending main-thread work runs, the splash has neither finished nor started
		// another screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * isExam decides the exam button: "1" shows it, as mainShows… checks, and "0" hides it, as
	 * mainOffline… checks. The title 北京 is appended to the subject name in MainActivity's title
	 * bar, giving "2024年度会计人员继续教育北京".
	 */
	static Region region(String isExam) {
		Region region = new Region();
		region.setId("1101");
		region.setTitle("北京");
		region.setIsExam(isExam);
		region.setIsSimulation("0");
		return region;
	}

	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The subject row of studyId in SelectActivity's list, tapped. */
	static void tapSubject(SelectActivity select, String studyId) {
		ListView list = select.findViewById(R.id.subjectListView);
		// The list has header views, so its adapter wraps the subjects. Row i is clicked at
		// position i plus the header count, with id i.
		ListAdapter subjects = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < subjects.getCount(); i++) {
			if (studyId.equals(((StudyRecord) subjects.getItem(i)).getStudyId())) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				return;
			}
		}
		throw new AssertionError("no subject " + studyId);
	}

	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_message)).getText().toString();
	}

	/** Stores the subjects as the subject screen's GetUserStudy stored them, ending in the given number of days. */
	static void storeSubjects(List<StudyRecord> fetched, int days) {
		// The end date is today plus days, written as yyyy/MM/dd. -1 gives yesterday and an
		// expired subject; 15 gives a date 15 days ahead. The old subjects are deleted first, so
		// only the fetched ones remain.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, days);
		CourseDao.deleteSubjects(USER);
		for (StudyRecord subject : fetched) {
			subject.setEndDate(DateUtils.formatDate(end.getTime(), "yyyy/MM/dd"));
			CourseDao.saveSubject(USER, subject);
		}
	}

	@Test
	public void subjectListUploadsLocalTimeShowsStudyTimeAndOpensMainWithExpiryWarnings() throws Exception {
		// The answer is passed both as the request's listener and as its extra argument, and
		// await() returns the fetched subjects. The wait that follows makes sure the request has
		// also stored the one subject.
		TestServer.Answer<List<StudyRecord>> answer = new TestServer.Answer<List<StudyRecord>>();
		BaseApplication.getInstance().addToRequestQueue(new UserStudyRequest(answer,
				RuntimeEnvironment.getApplication(), LoginActivityTest.beijing().getId(), answer), "test");
		List<StudyRecord> fetched = answer.await();
		TestServer.idleUntil(() -> CourseDao.loadSubjects(USER).size() == 1);
		// Unsynced local study of 300 for video 310101. Opening the subject screen uploads it as
		// SetHistory with Time 300 and clears the local results.
		CourseRecordDao.insertResultNew("310101", "jx-3101", 300, USER, "2001", "0");

		SelectActivity select = start(SelectActivity.class, new Intent().putExtra("region", region("1")));
		TextView time = select.findViewById(R.id.studyTimeText);
		TestServer.idleUntil(() -> time.getText().length() > 0);
		assertTrue(time.getText().toString().matches("已学习：[\\d:]+"));
		assertFalse(CourseRecordDao.hasResults(USER));
		assertTrue(StubServer.uploaded("SetHistory").stream().anyMatch(n -> USER.equals(n.get("UID"))
				&& "310101".equals(n.get("VideoID")) && "300".equals(n.get("Time"))));
		// A new unsynced record makes a refresh ask before syncing. Confirming uploads it until no
		// results remain.
		CourseRecordDao.insertResultNew("310102", "jx-3101", 120, USER, "2001", "0");
		select.onRefresh();
		TestServer.idleUntil(() -> "您有未同步的学习时长，是否联网同步？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		TestServer.idleUntil(() -> !CourseRecordDao.hasResults(USER));

		// With the end date the server sent, a tap opens the next screen with the subject at once.
		tapSubject(select, "2001");
		assertEquals("2001", ((StudyRecord) shadowOf(select).getNextStartedActivity().getSerializableExtra("subjects"))
				.getStudyId());
		storeSubjects(fetched, -1);
		tapSubject(select, "2001");
		// The expired message ends in the day count, so storeSubjects(fetched, -1) gives "-1". Its
		// exam button then starts nothing.
		assertEquals("账号已经失效,请联系客服-1", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.message_exam).performClick();
		assertEquals(null, shadowOf(select).getNextStartedActivity());
		storeSubjects(fetched, 15);
		tapSubject(select, "2001");
		// With 15 days left, the warning names 15. Its exam button then opens MainActivity with
		// the subject.
		assertEquals("距离关课还有15天,请加紧考试", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.message_exam).performClick();
		Intent main = shadowOf(select).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("2001", ((StudyRecord) main.getSerializableExtra("subjects")).getStudyId());
	}

	@Test
	public void subjectListOfflineWithNothingStoredShowsTheErrorViewAndBackAsksBeforeExit() {
		offline();
		// The skip extra together with no network and no stored subjects leaves the error view
		// shown.
		SelectActivity select = start(SelectActivity.class, new Intent().putExtra("region", region("1")).putExtra("skip", true));
		assertEquals(View.VISIBLE, select.findViewById(R.id.loaderrView).getVisibility());
		// Back does not finish at once; the screen finishes only after the exit question is
		// confirmed.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(select.isFinishing());
		assertEquals("您真的要退出吗?", shadowOf(confirm()).getMessage().toString());
		assertTrue(select.isFinishing());
	}

	/** The last study of subject 2001 by uid as the player leaves it: courseware jx-3101 (two 10-minute videos), 5 minutes unsynced. */
	static StudyRecord lastStudy(String uid) {
		CwareInfo cware = new CwareInfo();
		cware.setCwId("jx-3101");
		cware.setCwareId("3101");
		cware.setCwareName("企业会计准则解读");
		cware.setCwareUrl("http://courses.example/cware/3101/");
		CourseDao.saveCware(uid, "2001", "501", cware);
		Chapter chapter = new Chapter();
		chapter.setCwId("jx-3101");
		chapter.setChapterID("c1");
		CourseDao.saveChapter(chapter);
		for (String vid : new String[] { "310101", "310102" }) {
			VideoItem video = new VideoItem();
			video.setCwId("jx-3101");
			video.setCwareID("3101");
			video.setChapterID("c1");
			video.setVideoID(vid);
			video.setLength(600);
			video.setVideoUrl("http://v.video-host.example/sec/jx-3101/" + vid + ".mp4");
			CourseDao.saveVideo(RuntimeEnvironment.getApplication(), video);
		}
		try {
			CourseRecordDao.insertResultAll("310101", "jx-3101", 300, uid, "2001");
			CourseRecordDao.insertResultNew("310101", "jx-3101", 300, uid, "2001", "120000");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		StudyRecord subject = new StudyRecord();
		subject.setStudyId("2001");
		subject.setStudyName("2024年度会计人员继续教育");
		return subject;
	}

	static int minutes(TextView status) {
		// Waits until the status reads as a count of minutes, then parses the number before the
		// suffix; for example "12分钟" gives 12.
		TestServer.idleUntil(() -> status.getText().toString().endsWith("分钟"));
		return Integer.parseInt(status.getText().toString().replace("分钟", ""));
	}

	/** A checkpoint answer waiting for the SetPointLogin upload. */
	static void pointAnswered() {
		// Queues one checkpoint answer for USER. MainActivity uploads it as SetPointLogin, sending
		// the status 9001 as TID, and the queue then empties.
		ScheduleInfo answered = new ScheduleInfo();
		answered.setCode("会计要素");
		answered.setStatus("9001");
		answered.setTeacher("A");
		ExerciseDao.insertExamUpload(answered, "M100003", USER, "1", "2024-03-01 10:00:00", "jx-3101", "8001");
	}

	@Test
	public void mainShowsTheLastStudyUploadsPointLoginsAndHistoryAndOpensItsLinks() {
		pointAnswered();
		// The controller is kept so the screen can later be paused, resumed and destroyed.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("region", region("1")).putExtra("subjects", lastStudy(USER))).setup();
		MainActivity main = screen.get();
		assertEquals("2024年度会计人员继续教育北京", ((TextView) main.findViewById(R.id.titlebarTextView)).getText().toString());
		assertEquals("企业会计准则解读", ((TextView) main.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.exam).getVisibility());

		// Two seconds of main-looper time let the screen's delayed start-up work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView status = main.findViewById(R.id.status_text);
		int before = minutes(status);
		TestServer.idleUntil(() -> !ExerciseDao.hasUploads(USER));
		assertTrue(StubServer.uploaded("SetPointLogin").stream().anyMatch(n -> USER.equals(n.get("Uid"))
				&& "9001".equals(n.get("TID"))));

		main.findViewById(R.id.sync_course).performClick();
		// The status changes as soon as sync is pressed, before any upload finishes.
		assertEquals("正在同步", status.getText().toString());
		TestServer.idleUntil(() -> !CourseRecordDao.hasResults(USER));
		TestServer.idleUntil(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
		// The 300 unsynced from lastStudy are 5 minutes, so the total rises by exactly 5.
		assertEquals(before + 5, minutes(status));
		// Clearing the status after pause, resume and start-up work makes minutes() wait for a
		// fresh value. It is still before + 5, so the synced time is not counted twice.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		status.setText("");
		assertEquals(before + 5, minutes(status));

		// Each pair is a clickable view and the screen its click must start.
		Object[][] links = { { R.id.consult, ConsultActivity.class }, { R.id.instrution_layout, InstrutionActivity.class },
				{ R.id.actionButton, SettingActivity.class }, { R.id.courseAndRecord, TabMainActivity.class },
				{ R.id.exam, SelectExamActivity.class } };
		for (Object[] link : links) {
			main.findViewById((Integer) link[0]).performClick();
			assertEquals(((Class<?>) link[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.exam).performClick();
		// The exam screen receives the subject under "subject", not "subjects".
		assertEquals("2001", ((StudyRecord) shadowOf(main).getNextStartedActivity().getSerializableExtra("subject")).getStudyId());

		AppConfig.getInstance().setPlayOnlyWifi(false);
		main.findViewById(R.id.continue_layout).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// Continue opens the courseware and video of the stored study, jx-3101 and 310101.
		assertEquals("jx-3101", play.getStringExtra("cwID"));
		assertEquals("310101", play.getStringExtra("videoID"));
		screen.destroy();
		// Once main is destroyed, the services no longer report it as the top activity.
		assertNotSame(main, ((ModelApplication) main.getApplication()).appServices.getTopActivity());
	}

	@Test
	public void mainOfflineKeepsWhatWaitsForUploadAndHidesExamsTheRegionLacks() {
		pointAnswered();
		offline();
		MainActivity main = start(MainActivity.class, new Intent().putExtra("region", region("0")).putExtra("subjects", lastStudy(USER)));
		assertEquals(View.GONE, main.findViewById(R.id.exam).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// While offline, the checkpoint answer stays queued and the study results stay stored,
		// since no upload can run.
		assertTrue(ExerciseDao.hasUploads(USER));
		main.findViewById(R.id.sync_course).performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.continue_layout).performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		assertTrue(CourseRecordDao.hasResults(USER));
	}

	/** Starts the screen that from started last, as the intent names it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** A new user's way: the regions stored, a trial account, its subject, main, the last lesson played on, the course tabs. */
	@Test
	public void trialEntryLeadsThroughTheSubjectListToMainWhichPlaysTheLastLessonAndOpensTheCourseTabs() throws Exception {
		// Gives the trial request a device id. Without it the trial is refused, as the next test
		// shows.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		start(RegionActivity.class, null);
		// RegionActivity is started only so that it stores the regions; the test waits until
		// region 1101 is there.
		TestServer.idleUntil(() -> AreaDao.loadRegion("1101") != null);
		ExperienceActivity trial = start(ExperienceActivity.class, null);
		assertEquals("试听体验", ((TextView) trial.findViewById(R.id.titlebarTextView)).getText().toString());
		trial.findViewById(R.id.call).performClick();
		confirm();
		assertEquals("tel:400-000-0000", shadowOf(trial).getNextStartedActivity().getDataString());

		trial.findViewById(R.id.startButton).performClick();
		// The trial account arrives before the next screen starts: uid 900001, member T900001.
		TestServer.idleUntil(() -> shadowOf(trial).peekNextStartedActivity() != null);
		assertEquals("900001", AppPrefs.getUid());
		assertEquals("T900001", AppPrefs.getMemberId());
		trial.findViewById(R.id.backButton).performClick();
		assertTrue(trial.isFinishing());
		// the trial user's subject and last lesson, and a courseware the history tab stored
		StudyRecord subject = lastStudy("900001");
		subject.setEndDate("2099/12/31");
		subject.setUserProgress("20");
		CourseDao.saveSubject("900001", subject);
		CwareInfo history = new CwareInfo();
		history.setCwId("jx-3102");
		history.setCwareName("收入准则专题");
		CourseDao.saveHistory("900001", "2001", history);

		SelectActivity select = next(trial, SelectActivity.class);
		assertTrue(select.getIntent().getBooleanExtra("skip", false));
		TestServer.idleUntil(() -> select.subjects.size() == 1);
		tapSubject(select, "2001");
		MainActivity main = next(select, MainActivity.class);
		// The title ends with 北京市 here, not the 北京 of region(), because this region is not built
		// by region().
		assertEquals("2024年度会计人员继续教育北京市", ((TextView) main.findViewById(R.id.titlebarTextView)).getText().toString());
		TestServer.idleUntil(() -> !main.videoList.isEmpty());
		AppConfig.getInstance().setPlayOnlyWifi(false);
		main.findViewById(R.id.continue_layout).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals("2001", play.getStringExtra("studyID"));
		// The player is handed the address that DownloadTest.playing reads from the intent, a
		// local one on port 11211, not the stored video URL.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:11211/ssec/jx-3101/310101.mp4").toString(), DownloadTest.playing(play));

		main.findViewById(R.id.courseAndRecord).performClick();
		TabMainActivity tabs = next(main, TabMainActivity.class);
		assertEquals("课程", tabs.getTabHost().getCurrentTabTag());
		// The current tab's content is an intent, which is replayed as SubjectActivity.
		SubjectActivity courses = start(SubjectActivity.class, shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		assertEquals("北京市", ((TextView) courses.findViewById(R.id.titlebarTextView)).getText().toString());
	}

	@Test
	public void trialEntryRefusedWithoutADeviceIdOrAServerSaysSo() {
		ExperienceActivity trial = start(ExperienceActivity.class, null);
		trial.findViewById(R.id.startButton).performClick();
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// This test sets no device id, so the first press is refused with this toast.
		assertEquals("无法识别设备", ShadowToast.getTextOfLatestToast());
		// With the stub server stopped, the second press fails with the network message. finally
		// restarts the server for later tests.
		StubServer.stop();
		try {
			trial.findViewById(R.id.startButton).performClick();
			TestServer.idleUntil(() -> !"无法识别设备".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
		assertEquals("获取体验账号失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		// No trial account arrived, so the uid set in setUp is unchanged.
		assertEquals(USER, AppPrefs.getUid());
	}
}
