/*
 * Drives PlayController under Robolectric and checks streamed playback, lesson stepping,
 * study-time upload, local playback of an encrypted download, handout sync, checkpoint questions,
 * the inactivity dialog and the exit popup. Each test begins in setUp, which upgrades the
 * database, logs in through TestServer, reports Wi-Fi and makes every new ShadowMediaPlayer land
 * in the media field. play builds the intent, brings the activity up, raises surfaceCreated by
 * hand and idles, and assertPlaying then polls until media plays the expected URL. Outcomes are
 * read from media's state and position, toasts, dialogs and StubServer's uploaded records.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player;

import static com.obdera.chinaacc.jijiao.bj.phone.TestServer.network;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.BookInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.model.SubjectInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.util.PlayLauncher;
import com.obdera.classroom.cdelplayer.paper.PaperCache;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cwarepackage.download.DownloadPath;
import com.obdera.encode.Encode;
import com.obdera.frame.constant.Constants;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.KeyUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The player, started as the lesson lists start it, against the stand-in server and Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by the create listener, so it always holds the most recently created player; after a
	 * lesson step it refers to the new one, and it is null until the first player exists.
	 */
	private ShadowMediaPlayer media;

	@Before
	public void setUp() {
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		network(ConnectivityManager.TYPE_WIFI);
		// Every data source reports a 600000 ms duration with no preparation delay, which matches
		// the 600 s length given to each lesson below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Listeners set here are static on ShadowMediaPlayer, so setUp reinstalls them before each
		// test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
	}

	private static VideoItem lesson(String vid) {
		VideoItem video = new VideoItem();
		video.setVideoID(vid);
		video.setCwId("jx-3101");
		video.setCwareID("3101");
		video.setChapterID("c1");
		video.setTitle("lesson " + vid);
		video.setLength(600);
		video.setVideoUrl("http://v.video-host.example/sec/jx-3101/" + vid + ".mp4");
		return video;
	}

	/**
	 * All lessons go into the single chapter c1 in the order given, so previous and next move
	 * through exactly that order.
	 */
	private static ArrayList<Chapter> chapters(VideoItem... lessons) {
		Chapter chapter = new Chapter();
		chapter.setChapterID("c1");
		chapter.setCwId("jx-3101");
		chapter.setVideos(new ArrayList<VideoItem>(Arrays.asList(lessons)));
		return new ArrayList<Chapter>(Arrays.asList(chapter));
	}

	/** Starts the player with VideoActivity's extras. */
	private PlayController play(String vid, VideoItem... lessons) {
		// videoChapterID and videoID choose the starting lesson inside videoChapters; isFree false
		// runs the player in its paid mode.
		return play(new Intent(context, PlayController.class).putExtra("cwID", "jx-3101").putExtra("cwareID", "3101")
				.putExtra("cwareUrl", "http://courses.example/cware/3101/").putExtra("studyID", "2001")
				.putExtra("isFree", false).putExtra("videoChapters", chapters(lessons))
				.putExtra("videoChapterID", "c1").putExtra("videoID", vid));
	}

	/** Starts the player, lets the surface come up and waits until it plays. */
	private PlayController play(Intent intent) {
		// setup() runs the lifecycle through resume, but the surface is never created on its own,
		// hence the callbacks are called below.
		PlayController player = Robolectric.buildActivity(PlayController.class, intent).setup().get();
		SurfaceView surface = player.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Four seconds of looper time covers at least one of the player's 3 s proxy checks before
		// the caller asserts anything.
		idle(4);
		return player;
	}

	/**
	 * Advances the main looper's clock and runs what falls due; no wall-clock time passes.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits (at most 10 s of player time: the player checks for its proxy every 3 s) until url plays. */
	private void assertPlaying(String url) {
		// The proxy starts on a thread of its own: give it real time as well as player time.
		for (int i = 0; i < 20 && (media == null || !DataSource.toDataSource(url).equals(media.getDataSource())); i++) {
			idle(1);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupted sleep fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		assertEquals(DataSource.toDataSource(url), media.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
	}

	/**
	 * The bar's progress is in milliseconds: seek(player, 90000) leaves the raw position at 90000,
	 * as checked at 178. onStopTrackingTouch is called directly as the end of a drag would, and
	 * idle() runs the seek it posts.
	 */
	private void seek(PlayController player, int ms) {
		SeekBar bar = player.findViewById(R.id.trackSeekbar);
		bar.setProgress(ms);
		player.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first, root before children and children in index order, so the last element found is
	 * the deepest last one in layout order; the list passed in is filled and returned.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			views(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void streamedLessonPlaysPausesSeeksStepsAndSendsItsStudyTime() throws Exception {
		// Starting on the middle lesson of three makes one previous and one next step possible
		// before each end is hit.
		PlayController player = play("310102", lesson("310101"), lesson("310102"), lesson("310103"));
		String proxied = "http://127.0.0.1:11211/ssec/jx-3101/310102.mp4";
		assertPlaying(proxied);
		// Reading the proxied URL directly shows the local proxy serves this lesson's body.
		assertTrue(new String(new URL(proxied).openStream().readAllBytes(), UTF_8).startsWith("OBDERA-LESSON jx-3101/310102"));

		// The play button toggles: the first click pauses, the second resumes before the seek.
		player.findViewById(R.id.playButton).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
		player.findViewById(R.id.playButton).performClick();
		seek(player, 90000);
		assertEquals(90000, media.getCurrentPositionRaw());
		// Playback runs on before stepping away; the step then uploads 310102's record to
		// SetHistory, awaited at 184.
		idle(5);

		player.findViewById(R.id.previousButton).performClick();
		idle(3);
		assertPlaying("http://127.0.0.1:11211/ssec/jx-3101/310101.mp4");
		TestServer.idleUntil(() -> StubServer.uploaded("SetHistory").stream().anyMatch(n -> "310102".equals(n.get("VideoID"))));
		// Now on 310101, the first lesson, so previous only shows a toast.
		player.findViewById(R.id.previousButton).performClick();
		assertEquals(context.getString(R.string.player_first_video), toast());

		// Two steps forward: 310101 to 310102 to 310103, each given 3 s to switch.
		player.findViewById(R.id.nextButton).performClick();
		idle(3);
		player.findViewById(R.id.nextButton).performClick();
		idle(3);
		assertPlaying("http://127.0.0.1:11211/ssec/jx-3101/310103.mp4");
		player.findViewById(R.id.nextButton).performClick();
		assertEquals(context.getString(R.string.player_last_video), toast());

		// From 310103 a previous step would be allowed, so the toast here comes from the missing
		// network, not the list's end.
		network(null);
		player.findViewById(R.id.previousButton).performClick();
		assertEquals(context.getString(R.string.global_no_internet), toast());
	}

	@Test
	public void downloadedLessonPlaysFromItsEncryptedFileWithoutNetwork() throws Exception {
		// The download layout is root/cwId/videoID with the file named videofile.mp4 inside
		// savePath.
		File dir = new File(DownloadPath.getRootPath(context), "jx-3101/310101");
		dir.mkdirs();
		File file = new File(dir, "videofile.mp4");
		// 29 bytes per line times 500 gives 14500 bytes, long enough for the range request from
		// byte 1000.
		byte[] plain = "OBDERA-LESSON jx-3101/310101\n".repeat(500).getBytes(UTF_8);
		Files.write(file.toPath(), plain);
		Encode.reEncodefile4self(file.getPath(), KeyUtil.getKey(context));
		VideoItem downloaded = lesson("310101");
		// Download status 1 with a save path makes the player use the file, and network(null)
		// shows no connection is needed.
		downloaded.setDownloadStatus(1);
		downloaded.setSavePath(dir.getPath());
		network(null);

		play("310101", downloaded);
		String local = HttpUtils.getLocalUrl(file.getPath());
		assertPlaying(local);
		// The local URL serves the decrypted bytes, not the encrypted file.
		assertArrayEquals(plain, new URL(local).openStream().readAllBytes());
		assertFalse(Arrays.equals(plain, Files.readAllBytes(file.toPath())));
		java.net.HttpURLConnection part = (java.net.HttpURLConnection) new URL(local).openConnection();
		part.setRequestProperty("Range", "bytes=1000-");
		// bytes=1000- gives 206 Partial Content and the remaining 13500 plain bytes.
		assertEquals(206, part.getResponseCode());
		assertArrayEquals(Arrays.copyOfRange(plain, 1000, plain.length), part.getInputStream().readAllBytes());
	}

	@Test
	public void handoutIsFetchedCachedShownAndKeptInStepWithPlayback() throws Exception {
		PlayController player = play("310101", lesson("310101"), lesson("310102"));
		PaperForClass paper = player.paper;
		// The WebView loads nothing under Robolectric, so page-finished is raised by hand to let
		// the handout load continue.
		shadowOf(paper).getWebViewClient().onPageFinished(paper, "file:///android_asset/blank.html");
		// Waits until the handout is ready and its time list puts d3 at 300 s.
		TestServer.idleUntil(() -> paper.isReady() && paper.getTimelist().getSeconds("d3") == 300);
		String dir = new File(DownloadPath.getRootPath(context), "jx-3101/310101").getPath();
		// The fetched handout is cached in the lesson's download directory.
		assertTrue(PaperCache.loadPaper(dir, Constants.FILE_PATH).contains("<div id=\"d2\">"));

		// 130 s falls before d3's 300 s, so the player highlights d2 through setDIV.
		seek(player, 130000);
		idle(1);
		assertEquals("javascript:setDIV('d2')", shadowOf(paper).getLastLoadedUrl());
		// The page's "js" interface is called reflectively as a click in the handout would;
		// syncPlayer("d3") seeks to d3's 300 s, that is 300000 ms.
		Object js = shadowOf(paper).getJavascriptInterface("js");
		Method syncPlayer = js.getClass().getMethod("syncPlayer", String.class);
		syncPlayer.setAccessible(true);
		syncPlayer.invoke(js, "d3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300000, media.getCurrentPositionRaw());

		network(null);
		// After reset, loadPaper without network must rebuild from the cache at once, with no
		// idling before isReady.
		paper.reset();
		player.loadPaper();
		assertTrue(paper.isReady());

		// the second lesson's handout is only on the old interface
		network(ConnectivityManager.TYPE_WIFI);
		// Stepping to 310102 loads that lesson's handout, whose e2 sits at 60 s.
		player.findViewById(R.id.nextButton).performClick();
		idle(3);
		TestServer.idleUntil(() -> paper.isReady() && paper.getTimelist().getSeconds("e2") == 60);
	}

	@Test
	public void checkpointQuestionOpensAtItsTimeClosingOrAnsweringItGoesOnFromTheBackTime() {
		// Title "120" is the second at which the question opens and content "60" the second
		// playback returns to afterwards; status holds the test id whose questions are fetched.
		BookInfo point = new BookInfo();
		point.setBookId("7001");
		point.setCourseId("310101");
		point.setTypeId("会计要素");
		point.setTitle("120");
		point.setContent("60");
		point.setStatus("8001");
		ExerciseDao.insertKnowledge("jx-3101", point);
		CwareInfo cware = new CwareInfo();
		cware.setCwId("jx-3101");
		// Point mode "1" is saved on the courseware of user 100001 and study 2001.
		cware.setPointOpenMode("1");
		CourseDao.saveCware("100001", "2001", "501", cware);
		PlayController player = play("310101", lesson("310101"));
		// Waits for the questions of test 8001 to be stored before seeking.
		TestServer.idleUntil(() -> ExerciseDao.hasQuestion("9002"));

		// 118.5 s plus 4 s of playback crosses the 120 s mark.
		seek(player, 118500);
		idle(4);
		NotePopup popup = (NotePopup) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
		// closed unanswered: the player goes on, and cancelling "exit" later resumes it
		popup.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_cancel).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

		seek(player, 118500);
		idle(4);
		assertTrue(popup.isShowing());
		View root = popup.getWindow().getDecorView();
		// Ticks only the option labelled A.
		for (CheckBox box : views(root, CheckBox.class, new ArrayList<CheckBox>())) {
			box.setChecked("A".equals(box.getText().toString()));
		}
		List<Button> buttons = views(root, Button.class, new ArrayList<Button>());
		// The last button in layout order is the dialog's action: the first click submits and
		// queues an upload for user 100001, the second closes the dialog.
		Button button = buttons.get(buttons.size() - 1);
		button.performClick();
		assertTrue(ExerciseDao.hasUploads("100001"));
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		// Playback goes on from the back time: 60000 ms divided by 1000 gives 60.
		assertEquals(60, media.getCurrentPositionRaw() / 1000);
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
	}

	@Test
	public void inactivityDialogPausesAfterTheStudyTimeLimit() {
		// With this saved login the player opens a dialog within 4 s of looper time whose title
		// contains 3秒, pausing playback until the positive button is pressed.
		SubjectInfo login = new SubjectInfo();
		login.setSubjectName("1101");
		login.setSubjectId("1");
		login.setSubjectCode("会计人员");
		login.setParentId("3");
		LocalDataStore.saveUserLogin(login);
		play("310101", lesson("310101"));
		idle(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getTitle().toString().contains("3秒"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
	}

	@Test
	public void launcherStartsThePlayerAndBackOffersToLeaveIt() {
		Activity subjects = Robolectric.buildActivity(Activity.class).setup().get();
		CwareInfo cware = new CwareInfo();
		cware.setCwId("jx-3101");
		cware.setCwareId("3101");
		cware.setCwareUrl("http://courses.example/cware/3101/");
		cware.setChapterId("c1");
		cware.setVideoId("310102");
		StudyRecord study = new StudyRecord();
		study.setStudyId("2001");
		network(null);
		// Without network launchPlayer only shows the toast checked below.
		new PlayLauncher(subjects).launchPlayer(cware, study, chapters(lesson("310101"), lesson("310102")));
		assertEquals("请连接网络", toast());
		network(ConnectivityManager.TYPE_WIFI);
		new PlayLauncher(subjects).launchPlayer(cware, study, chapters(lesson("310101"), lesson("310102")));
		// The intent PlayLauncher started is handed to play, so the player runs on the launcher's
		// extras; the courseware's video id 310102 picks the second lesson.
		PlayController player = play(shadowOf(subjects).getNextStartedActivity());
		assertPlaying("http://127.0.0.1:11211/ssec/jx-3101/310102.mp4");

		// Back pauses and opens the exit popup; cancel resumes playback, and a second back
		// followed by exit finishes the activity.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
		View exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		exit.findViewById(R.id.bt_cancel).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_exit).performClick();
		assertTrue(player.isFinishing());
	}
}
