/*
 * Robolectric tests drive the lesson list, the downloads tab and one courseware's download manager
 * against the stub course server. Each checks a lesson's download state on screen, its database
 * record and its file on storage. setUp upgrades the database, logs in on Wi-Fi with external
 * storage mounted and writable, and stores courseware jx-3101 for user 100001 and subject 2001.
 * CourseEndpoints.holdLessons(true) keeps lesson bodies from arriving, so in-progress states (2
 * while downloading, 4 when paused) stay visible; each hold is released in a finally block so a
 * failing assertion cannot leave later downloads stuck. Downloads finish asynchronously, so every
 * wait goes through TestServer.idleUntil.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static com.obdera.chinaacc.jijiao.bj.phone.TestServer.network;
import static com.obdera.chinaacc.jijiao.bj.phone.ui.VideoActivityTest.lesson;
import static com.obdera.chinaacc.jijiao.bj.phone.ui.VideoActivityTest.list;
import static com.obdera.chinaacc.jijiao.bj.phone.ui.VideoActivityTest.row;
import static com.obdera.chinaacc.jijiao.bj.phone.ui.VideoActivityTest.tap;
import static com.obdera.chinaacc.jijiao.bj.phone.ui.VideoActivityTest.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.util.DownloadRecovery;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialogCopy;
import com.obdera.classroom.cdelplayer.paper.PaperCache;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadService;
import com.obdera.encode.Encode;
import com.obdera.frame.constant.Constants;
import com.obdera.frame.core.FrameSession;
import com.obdera.frame.util.HttpUtils;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.CourseEndpoints;

/** Downloading lessons: from the lesson list, the downloaded-courses tab, one courseware's download manager, recovery. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Application context used for the database upgrade, local broadcasts and the intents built
	 * below.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Upgrades the database before any DAO call in setUp or in a test writes to it.
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		network(ConnectivityManager.TYPE_WIFI);
		// Storage permissions and a mounted state are set so downloads can write lesson files to
		// external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stores courseware jx-3101 for user 100001 and subject 2001; every test downloads its
		// lessons 310101 to 310104.
		CourseDao.saveCware("100001", "2001", "501", VideoActivityTest.cware("jx-3101", "企业会计准则解读"));
	}

	/**
	 * Opens the paid lesson list and waits until lesson 310104 is loaded, so row and lesson
	 * lookups find every lesson.
	 */
	private static VideoActivity lessonList() {
		VideoActivity screen = VideoActivityTest.paid().get();
		TestServer.idleUntil(() -> lesson(screen, "310104") != null);
		return screen;
	}

	/** Taps the download icon of a lesson's row. */
	private static void icon(Activity screen, String videoId) {
		// The click goes to the row's progress layout. Tapping the row itself (tap) starts
		// playback instead.
		row(screen, videoId).findViewById(R.id.progressLayout).performClick();
	}

	/** Opens the "more" popup and taps one of its buttons. */
	private static void menu(Activity screen, int button) {
		// The popup window is not part of the activity's view tree, so its button is looked up in
		// the latest popup's content view.
		screen.findViewById(R.id.actionButton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/**
	 * True only when every listed lesson has the given download state. It stops at the first
	 * mismatch and returns true for an empty list, which makes it usable as an idleUntil
	 * condition.
	 */
	private static boolean states(Activity screen, int state, String... videoIds) {
		for (String videoId : videoIds) {
			if (lesson(screen, videoId).getDownloadState() != state) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The video file sits in the lesson's local directory; the first test shows paper.xml and
	 * timelist.xml stored beside it.
	 */
	private static File lessonFile(String cwId, String videoId) {
		return new File(CourseStatusUtil.getLocalPath(cwId, videoId), "videofile.mp4");
	}

	/**
	 * Finds the item's position by identity (==), fires the long-click listener there, then
	 * confirms in the delete dialog. If the item is not in the list, nothing happens and no
	 * assertion fails here.
	 */
	private static void longPress(ListView list, Object item) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == item) {
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
				((DeleteConfirmDialogCopy) ShadowDialog.getLatestDialog()).getConfirmView().deleteView.performClick();
				return;
			}
		}
	}

	/** Starts the player with the intent a lesson list sent and returns the address it plays. */
	static String playing(Intent intent) throws Exception {
		// Collects the shadow of every MediaPlayer created; the last one is the one whose data
		// source is read.
		List<ShadowMediaPlayer> media = new ArrayList<ShadowMediaPlayer>();
		// Every source reports a 600000 ms (ten-minute) duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media.add(shadow));
		PlayController player = Robolectric.buildActivity(PlayController.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		// Robolectric's fake surface holder never creates a surface on its own, so each registered
		// callback is told by hand.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Polls up to 20 times, advancing the main looper one second and sleeping 200 ms of real
		// time each round, until the latest player has a data source. If none arrives, the line
		// below throws and the test fails.
		for (int i = 0; i < 20 && (media.isEmpty() || media.get(media.size() - 1).getDataSource() == null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(200);
		}
		return media.get(media.size() - 1).getDataSource().toString();
	}

	/**
	 * Expected lesson content: one text line repeated 4000 times in UTF-8. For jx-3101/310101 the
	 * line is 29 bytes, so the content is 116000 bytes, which the stored record's size must match.
	 */
	static byte[] lessonBytes(String cwId, String videoId) {
		return ("OBDERA-LESSON " + cwId + "/" + videoId + "\n").repeat(4000).getBytes(UTF_8);
	}

	@Test
	public void aLessonDownloadsPausesResumesIsStoredEncryptedWithItsHandoutPlaysOfflineAndIsDeleted() throws Exception {
		// The holdLessons guard keeps the download unfinished, so start (0%, status 0), pause and
		// resume can each be seen on the row.
		VideoActivity screen = lessonList();
		CourseEndpoints.holdLessons(true);
		try {
			icon(screen, "310101");
			assertEquals("0%", text(row(screen, "310101"), R.id.downloadProgressTextView));
			assertEquals(0, CourseStatusUtil.getStatus("jx-3101", "310101"));
			// A second tap on the same icon pauses the download; a third tap resumes it.
			icon(screen, "310101");
			assertEquals("暂停", text(row(screen, "310101"), R.id.downloadStatusTextView));
			icon(screen, "310101");
			assertEquals("0%", text(row(screen, "310101"), R.id.downloadProgressTextView));
		} finally {
			CourseEndpoints.holdLessons(false);
		}
		// After the hold is released, the download runs to the end (state 1).
		TestServer.idleUntil(() -> lesson(screen, "310101").getDownloadState() == 1);
		assertEquals("已下载", text(row(screen, "310101"), R.id.videoDownloadStatusTextView));
		Map<String, Object> record = CourseStatusUtil.getDownloadRecord("jx-3101", "310101");
		assertEquals(1, record.get("isDownload"));
		assertEquals(lessonBytes("jx-3101", "310101").length, record.get("size"));
		// downloadsize equal to size marks the record as complete.
		assertEquals(record.get("size"), record.get("downloadsize"));
		File file = lessonFile("jx-3101", "310101");
		// The stored video is encrypted (isEncode returns 1), not kept as plain bytes.
		assertEquals(1, Encode.isEncode(file.getPath()));
		// The lesson directory holds exactly these three files, compared in sorted order.
		assertEquals(List.of("paper.xml", "timelist.xml", "videofile.mp4"), java.util.Arrays.stream(file.getParentFile().list()).sorted().toList());
		// The handout and the time list were fetched with the lesson; the time list has 3 entries.
		assertTrue(PaperCache.loadPaper(file.getParent(), Constants.FILE_PATH).contains("<div id=\"d2\">"));
		assertEquals(3, PaperCache.loadTimeList(file.getParent()).size());

		// offline it plays from its file, decrypted by the player's proxy
		network(null);
		// The local URL is the player's proxy address for the encrypted file. It is compared in
		// DataSource string form because that is what the shadow player records.
		String local = HttpUtils.getLocalUrl(file.getPath());
		assertEquals(DataSource.toDataSource(local).toString(), playing(tap(screen, "310101")));
		// Reading through the proxy yields the original plain bytes, so it decrypts on the fly.
		assertArrayEquals(lessonBytes("jx-3101", "310101"), new URL(local).openStream().readAllBytes());

		// Deleting by long press removes the record (status -1) and the whole lesson directory,
		// and the row goes back to state 0.
		longPress(list(screen), lesson(screen, "310101"));
		assertEquals(-1, CourseStatusUtil.getStatus("jx-3101", "310101"));
		assertFalse(file.getParentFile().exists());
		assertEquals(0, lesson(screen, "310101").getDownloadState());
	}

	@Test
	public void downloadAllPauseAllWifiOnlyAndALessonWithoutAddress() {
		VideoActivity screen = lessonList();
		CourseEndpoints.holdLessons(true);
		try {
			// Download-all while held leaves all four lessons in state 2 and shows the toast about
			// a file still in production.
			menu(screen, R.id.download_all_button);
			TestServer.idleUntil(() -> states(screen, 2, "310101", "310102", "310103", "310104")
					&& ShadowToast.showedToast("您要下载的文件正在制作中，暂不提供下载！"));
			menu(screen, R.id.download_pause_button);
			// Pause-all moves every lesson to state 4.
			TestServer.idleUntil(() -> states(screen, 4, "310101", "310102", "310103", "310104"));
			assertEquals("暂停", text(row(screen, "310102"), R.id.downloadStatusTextView));
		} finally {
			CourseEndpoints.holdLessons(false);
		}

		// Wi-Fi only (the default) on mobile data: the download stops at once
		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile data the record stays at status 0 and no file is written.
		icon(screen, "310102");
		TestServer.idleUntil(() -> states(screen, 4, "310102"));
		assertEquals(0, CourseStatusUtil.getStatus("jx-3101", "310102"));
		assertFalse(lessonFile("jx-3101", "310102").exists());
		// and without any network the screen says so
		network(null);
		icon(screen, "310102");
		TestServer.idleUntil(() -> "网络异常，取消全部下载".equals(ShadowToast.getTextOfLatestToast()));
		// a download stopped for lack of space says so while the app is in front
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DownloadManager.ACTION).putExtra("cmd", -1)
				.putExtra("downloadIndex", new DownloadIndex("jx-3101", "310102")).putExtra("errorType", Integer.valueOf(15)));
		// Idles the main looper so the broadcast is delivered before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("默认下载路径所在SD卡空间不足", ShadowToast.getTextOfLatestToast());

		network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi, download-all finishes 310101 to 310103. 310104, which has no download address,
		// ends paused with the empty-address toast and leaves no record (status -1).
		menu(screen, R.id.download_all_button);
		TestServer.idleUntil(() -> states(screen, 1, "310101", "310102", "310103") && states(screen, 4, "310104")
				&& ShadowToast.showedToast("下载地址或存储路径为空"));
		for (String videoId : new String[] { "310101", "310102", "310103" }) {
			assertEquals(1, Encode.isEncode(lessonFile("jx-3101", videoId).getPath()));
		}
		assertEquals(-1, CourseStatusUtil.getStatus("jx-3101", "310104"));
		assertEquals("3", CourseStatusUtil.getCwareStatus("jx-3101"));
	}

	/** As TabMainActivity opens its downloads tab. */
	private DownloadCoursesActivity downloadsTab() {
		DownloadCoursesActivity tab = Robolectric.buildActivity(DownloadCoursesActivity.class,
				new Intent(context, DownloadCoursesActivity.class).putExtra("region", LoginActivityTest.beijing())).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.courseListView);
		TestServer.idleUntil(() -> list.getAdapter() != null || tab.findViewById(R.id.nullPage).getVisibility() == android.view.View.VISIBLE);
		return tab;
	}

	@Test
	public void theDownloadsTabListsCoursewaresWithDownloadedLessonsAndOpensTheirManager() {
		// Courseware jx-3102 is stored but never downloaded; the tab still lists only one
		// courseware, so coursewares without downloads are left out.
		AppPrefs.setSubjectId("2001");
		CourseDao.saveCware("100001", "2001", "501", VideoActivityTest.cware("jx-3102", "收入准则专题"));
		// Before any download the tab shows its empty page.
		assertEquals(android.view.View.VISIBLE, downloadsTab().findViewById(R.id.nullPage).getVisibility());

		VideoActivity lessons = lessonList();
		icon(lessons, "310101");
		// with 音频 chosen in the settings a lesson that has both files comes as audio
		AppConfig.getInstance().setDownloadMode(1);
		icon(lessons, "310103");
		TestServer.idleUntil(() -> states(lessons, 1, "310101", "310103"));
		assertEquals(0, CourseStatusUtil.getDownloadRecord("jx-3101", "310101").get("mediatype"));
		assertEquals(1, CourseStatusUtil.getDownloadRecord("jx-3101", "310103").get("mediatype"));
		assertEquals("http://v.video-host.example/3101/310103.mp3", lesson(lessons, "310103").getDownloadUrl());
		DownloadCoursesActivity tab = downloadsTab();
		ListView list = (ListView) tab.findViewById(R.id.courseListView);
		assertEquals(1, list.getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("企业会计准则解读", text(row, R.id.titleTextView));
		assertEquals("已下载2/3", text(row, R.id.downloadNumTextView));

		// Clicking the row starts the download manager with the same extras that manager() below
		// builds by hand.
		list.performItemClick(row, 0, 0);
		Intent manager = shadowOf(tab).getNextStartedActivity();
		assertEquals(DownloadVideoActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals("jx-3101", manager.getStringExtra("cwID"));
		assertEquals("3101", manager.getStringExtra("cwareID"));
		assertEquals("2001", manager.getStringExtra("studyID"));
		assertEquals("企业会计准则解读", manager.getStringExtra("cwareName"));
		assertEquals("http://courses.example/cware/3101/", manager.getStringExtra("cwareUrl"));
	}

	/** As the downloads tab opens the download manager of courseware jx-3101. */
	private static DownloadVideoActivity manager() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadVideoActivity.class).putExtra("cwID", "jx-3101")
				.putExtra("cwareID", "3101").putExtra("cwareUrl", "http://courses.example/cware/3101/")
				.putExtra("studyID", "2001").putExtra("cwareName", "企业会计准则解读");
		DownloadVideoActivity screen = Robolectric.buildActivity(DownloadVideoActivity.class, intent).setup().get();
		TestServer.idleUntil(() -> lesson(screen, "310103") != null);
		return screen;
	}

	/**
	 * Reads a button's label, which carries the selection count in edit mode.
	 */
	private static String button(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theDownloadManagerEditsInBatchesAndPlaysADownloadedLesson() {
		DownloadVideoActivity screen = manager();
		// The row shows studied time against the lesson length from the stub server, 25 minutes
		// here.
		assertEquals("已学：00:00 / 25:00", text(row(screen, "310101"), R.id.studyTime));
		// The settings button enters edit mode: the edit bar shows and the action button is
		// relabelled as done.
		menu(screen, R.id.download_setting_button);
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.editLayout).getVisibility());
		assertEquals("完成", button(screen, R.id.actionButton));
		CourseEndpoints.holdLessons(true);
		try {
			// The all button selects the four lessons, so the download button counts 4.
			screen.findViewById(R.id.allButton).performClick();
			assertEquals("下载(4)", button(screen, R.id.startDownButton));
			screen.findViewById(R.id.startDownButton).performClick();
			// After starting, every lesson reaches state 2 and the button label loses its count,
			// so the selection has been cleared.
			TestServer.idleUntil(() -> states(screen, 2, "310101", "310102", "310103", "310104") && "下载".equals(button(screen, R.id.startDownButton)));
			// Everything is selected again, then paused, which moves all four lessons to state 4.
			screen.findViewById(R.id.allButton).performClick();
			screen.findViewById(R.id.pauseButton).performClick();
			TestServer.idleUntil(() -> states(screen, 4, "310101", "310102", "310103", "310104") && "暂停".equals(button(screen, R.id.pauseButton)));
			assertEquals("暂停", text(row(screen, "310103"), R.id.downloadStatusTextView));
		} finally {
			CourseEndpoints.holdLessons(false);
		}

		// In edit mode a tap selects a lesson rather than playing it; two selected lessons give a
		// delete count of 2.
		tap(screen, "310101");
		tap(screen, "310102");
		assertEquals("删除(2)", button(screen, R.id.deleteButton));
		screen.findViewById(R.id.startDownButton).performClick();
		TestServer.idleUntil(() -> states(screen, 1, "310101", "310102"));
		assertEquals("已下载", text(row(screen, "310102"), R.id.videoDownloadStatusTextView));
		// The selection was cleared by the start, so these taps select only 310102 (downloaded)
		// and 310103 (paused part-way). Both are deleted, while 310101 keeps status 1.
		tap(screen, "310102");
		tap(screen, "310103");
		screen.findViewById(R.id.deleteButton).performClick();
		TestServer.idleUntil(() -> states(screen, 0, "310102", "310103"));
		assertEquals(-1, CourseStatusUtil.getStatus("jx-3101", "310102"));
		assertEquals(-1, CourseStatusUtil.getStatus("jx-3101", "310103"));
		assertEquals(1, CourseStatusUtil.getStatus("jx-3101", "310101"));

		// out of edit mode, offline, a downloaded lesson plays (not as a trial)
		screen.findViewById(R.id.actionButton).performClick();
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.editLayout).getVisibility());
		network(null);
		Intent play = tap(screen, "310101");
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals("310101", play.getStringExtra("videoID"));
		// No isFree extra, so the downloaded lesson is not started as a trial.
		assertFalse(play.hasExtra("isFree"));
		// offline the stored lessons and their states come back; a new download stops at once
		DownloadVideoActivity offline = manager();
		assertEquals(1, lesson(offline, "310101").getDownloadState());
		tap(offline, "310102");
		TestServer.idleUntil(() -> "网络异常，取消全部下载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, lesson(offline, "310102").getDownloadState());
	}

	@Test
	public void interruptedDownloadsAreFoundAgainAtStart() {
		VideoActivity screen = lessonList();
		CourseEndpoints.holdLessons(true);
		try {
			icon(screen, "310102");
			// the download service stops (as at logout): the download is cut off
			Robolectric.buildService(DownloadService.class).create().destroy();
		} finally {
			CourseEndpoints.holdLessons(false);
		}
		TestServer.idleUntil(() -> states(screen, 4, "310102"));

		// the next start shows it paused, and it resumes to the end
		VideoActivity again = lessonList();
		assertEquals("暂停", text(row(again, "310102"), R.id.downloadStatusTextView));
		icon(again, "310102");
		TestServer.idleUntil(() -> states(again, 1, "310102"));

		// finished lessons on storage whose records are gone are recorded again when the main tabs start, once
		AppPrefs.setSubjectId("2001");
		// With download records cleared and the user id set, starting the main tabs scans storage
		// and records the finished lesson again (status 1).
		CourseStatusUtil.clearDownloadStatus();
		FrameSession.setUid("100001");
		Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("region", LoginActivityTest.beijing())).setup();
		TestServer.idleUntil(() -> CourseStatusUtil.getStatus("jx-3101", "310102") == 1);
		// A second recovery run must not count the lesson twice: the tab still reports one
		// downloaded lesson.
		DownloadRecovery.recoverDownloads(context);
		ListView list = (ListView) downloadsTab().findViewById(R.id.courseListView);
		assertEquals("已下载1/3", text(list.getAdapter().getView(0, null, list), R.id.downloadNumTextView));
		// The recovered record points at the directory that actually holds the file.
		assertEquals(lessonFile("jx-3101", "310102").getParent(), CourseStatusUtil.getLocalPath("jx-3101", "310102"));
	}
}
