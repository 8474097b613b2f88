/*
 * Robolectric tests of DownloadService fed through the application's download queue. queued
 * creates a download record with status 0 in a fresh temporary directory, then appends a VideoInfo
 * to the queue; the service is expected to take videos one at a time, write videofile.mp4 under
 * the record's local path, set the record's status, broadcast downloadUpdate intents carrying a
 * cmd extra, and stop itself once the queue is empty. The second test restarts an already stopped
 * service through startCommand.
 */
package com.obdera.chinaacc.jijiao.bj.phone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.entity.VideoInfo;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's own DownloadService, fed as its (older) download list would feed it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	static VideoInfo queued(String vid, int index, String url) throws Exception {
		VideoInfo video = new VideoInfo();
		video.setCwareID("3101");
		video.setVideoID(vid);
		video.setTitle("lesson " + vid);
		video.setVideoIndex(index);
		video.setVideoUrl(url);
		// A new directory per call, so two queued videos never share a file.
		String dir = Files.createTempDirectory("download").toString();
		// The record is inserted before the video joins the queue, so its local path exists
		// whenever the service reaches that video.
		CourseStatusUtil.insertDownloadRecord("3101", "3101", vid, 0, "100001", dir);
		((ModelApplication) RuntimeEnvironment.getApplication()).getDownloadQueue().add(video);
		return video;
	}

	@Test
	public void queuedVideosAreDownloadedOneByOneRecordedAndTheServiceStopsWhenDone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new DatabaseUpgrader(app).run();
		TestServer.logIn();
		queued("310101", 0, "http://v.video-host.example/sec/jx-3101/310101.mp4");
		// The second video is the one this test expects to fail.
		queued("310199", 1, "http://v.video-host.example/sec/jx-3101/310199.mp4");
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		TestServer.idleUntil(() -> ((ModelApplication) app).getDownloadQueue().isEmpty() && shadowOf(service).isStoppedBySelf());
		TestServer.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

		// Status 1 marks the finished video; the failed one keeps the 0 it was inserted with.
		assertEquals(1, CourseStatusUtil.getStatus("3101", "310101"));
		assertEquals(0, CourseStatusUtil.getStatus("3101", "310199"));
		String file = new String(Files.readAllBytes(new File(CourseStatusUtil.getLocalPath("3101", "310101"),
				"videofile.mp4").toPath()), StandardCharsets.UTF_8);
		assertTrue(file.startsWith("OBDERA-LESSON jx-3101/310101"));
		int[] cmds = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "downloadUpdate".equals(i.getAction())).mapToInt(i -> i.getIntExtra("cmd", 0)).toArray();
		// Broadcasts with cmd 5 are filtered out, so their number does not matter; the others must
		// come in exactly the order 3, 4, 3, -1.
		assertEquals("[3, 4, 3, -1]", java.util.Arrays.toString(java.util.Arrays.stream(cmds).filter(c -> c != 5).toArray()));
		Intent failed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra("cmd", 0) == -1).findFirst().get();
		// The -1 broadcast names videoIndex 1, the second queued video.
		assertEquals(1, failed.getIntExtra("videoIndex", -1));
	}

	@Test
	public void aVideoQueuedAfterTheQueueRanDryIsFetchedWholeOverItsPartFileWhenTheServiceStartsAgain() throws Exception {
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		TestServer.logIn();
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
		// With an empty queue, the freshly created service stops itself before anything is queued.
		TestServer.idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
		queued("310101", 0, "http://v.video-host.example/sec/jx-3101/310101.mp4");
		File file = new File(CourseStatusUtil.getLocalPath("3101", "310101"), "videofile.mp4");
		// Four bytes of a partial file; the later check that the file starts with the served
		// header shows it was rewritten from the start, not appended to.
		Files.write(file.toPath(), "part".getBytes(StandardCharsets.UTF_8));
		controller.startCommand(0, 1);
		TestServer.idleUntil(() -> CourseStatusUtil.getStatus("3101", "310101") == 1);
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("OBDERA-LESSON jx-3101/310101"));
	}
}
